/*
 * Fresco's SimpleDraweeView with two constructors that pass straight to the parent, so image
 * loading works as in the parent class.
 */
package com.talnodex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

@SuppressLint("AppCompatCustomView")
public class PageImageView  extends SimpleDraweeView {
    private String imagePath;

    public PageImageView(Context context) {
        super(context);
    }

    public PageImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
