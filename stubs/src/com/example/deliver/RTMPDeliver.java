package com.example.deliver;

/**
 * Stand-in for the RTMP deliver module of the camera pusher library, which is not served: holds
 * the address that the push goes to.
 */
public class RTMPDeliver {
    public static String pushUrl;
}
