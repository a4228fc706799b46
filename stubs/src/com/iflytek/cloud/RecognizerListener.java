package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK's RecognizerListener, which is not served. The stand-in recognizer never listens, so
 * nothing is ever reported to it; the code calls none of its callbacks.
 */
public interface RecognizerListener {
}
