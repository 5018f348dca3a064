/*
 * AppCompatTextView subclass with the code and inflation constructors; ProfileFragment casts its
 * name and mobile views to this type.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view that the app's layouts use.
 */
public class ApplicationTextView extends AppCompatTextView {

    public ApplicationTextView(Context context) {
        super(context);
    }

    public ApplicationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
