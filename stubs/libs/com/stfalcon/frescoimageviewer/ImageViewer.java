// Stand-in for the stfalcon FrescoImageViewer library (not served): shows the given images one at
// a time in a full-screen dialog, loaded with Glide; a tap moves to the next image, and a tap on
// the last one (or back) closes the viewer.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageViewer {

    public static class Builder<T> {

        private final Context mContext;
        private final T[] mImages;
        private int mIndex;

        public Builder(Context context, T[] images) {
            mContext = context;
            mImages = images;
        }

        public void show() {
            final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            final ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (++mIndex < mImages.length) {
                        Glide.with(mContext).load(mImages[mIndex]).into(imageView);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.setContentView(imageView);
            Glide.with(mContext).load(mImages[mIndex]).into(imageView);
            dialog.show();
        }
    }
}
