/*
 * Singleton that wipes the app's disk cache directory and Fresco's image caches, then shows a
 * toast with the size that was freed. The Context is stored only by the first getInstance call,
 * and the contexts passed to later calls are ignored.
 */
package com.zalveren.miaolive.manager;

import android.content.Context;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zalveren.miaolive.util.FileUtils;
import com.zalveren.miaolivezhibo.R;

public class CacheCleaner {

    private static CacheCleaner instance;

    private static Context context;

    private CacheCleaner(){};

    public static CacheCleaner getInstance(Context context){
        if(instance == null){
            synchronized (CacheCleaner.class){
                if(instance == null){
                    instance = new CacheCleaner();
                    CacheCleaner.context = context;
                }
            }
        }

        return instance;
    }

    public void clearCache() {
        // The size is measured before deletion so the toast reports what was freed. Example: an
        // empty directory gives size 0, which skips the file deletion and the gift version reset,
        // while Fresco caches are still cleared.
        long size = FileUtils.getFolderSize(FileUtils.getDiskCacheDir(context, "/"));
        String sizeStr = FileUtils.formatSize(size);
        if (size > 0) {
            FileUtils.hideAndDelete(FileUtils.getDiskCacheDir(context, "/"));
            GiftConfigManager.getInstance(context).resetVersions();
        }

        clearImagePipeline();

        Toast.makeText(context, context.getString(R.string.clear_success, sizeStr), Toast.LENGTH_SHORT).show();

    }

    /**
     * clear Fresco cache.
     */
    private void clearImagePipeline() {
        Fresco.getImagePipeline().clearCaches();
    }
}
