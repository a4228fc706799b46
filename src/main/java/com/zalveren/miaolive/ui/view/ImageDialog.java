/*
 * Builds the dialog's whole content in code: build() sets a square picture view as the content of
 * the outer ImageDialog, makes the window full-width with a transparent background and lets a
 * touch outside close it. Builder is an inner class, so it is created from an existing dialog
 * (dialog.new Builder(context)) and configures and returns that same dialog rather than a new one.
 * setButton must come before build(), since build reads the URL and listener when it runs.
 */
package com.zalveren.miaolive.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Full-width dialog showing one picture, as the me tab's large avatar. The Builder sets the
 * picture's URL and the listener that a tap on it calls.
 */
public class ImageDialog extends Dialog {

    public ImageDialog(Context context) {
        super(context);
    }

    public class Builder {

        private Context context;

        private String imageUrl;

        private DialogInterface.OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A tap on the picture calls listener with BUTTON_POSITIVE.
         */
        public Builder setButton(String imageUrl, DialogInterface.OnClickListener listener) {
            this.imageUrl = imageUrl;
            this.clickListener = listener;
            return this;
        }

        public Dialog build() {
            final ImageDialog dialog = ImageDialog.this;
            // Must run before setContentView below, since Android rejects a window feature request
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            // Aspect ratio 1 makes the height follow the matched width, so the picture is square.
            imageView.setAspectRatio(1f);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageView.setImageURI(Uri.parse(imageUrl));
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            dialog.setContentView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent background removes the dialog's default frame so only the
                // picture shows.
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
