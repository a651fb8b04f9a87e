/*
 * Adds nothing to AppCompatTextView; both constructors, for code and for layout inflation, pass
 * their arguments straight to the superclass.
 */
package com.talnodex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class PageTextView extends AppCompatTextView {

    public PageTextView(Context context) {
        super(context);
    }

    public PageTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
