package com.zalveren.miaolive.model;

import java.util.ArrayList;

/**
 * A folder of pictures on the device: cover is its first picture.
 */
public class ImageFolder {
    public String name;
    public ImageItem cover;
    public ArrayList<ImageItem> images;
}
