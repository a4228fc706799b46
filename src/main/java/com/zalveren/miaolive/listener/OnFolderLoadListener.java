/*
 * Callback that receives a list of ImageFolder objects through onFoldersLoaded.
 */
package com.zalveren.miaolive.listener;

import com.zalveren.miaolive.model.ImageFolder;

import java.util.List;

public interface OnFolderLoadListener {

    void onFoldersLoaded(List<ImageFolder> folders);
}
