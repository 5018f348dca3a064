/*
 * TextInputEditText subclass that offers the constructors used from code and from layout XML; it
 * adds no behaviour of its own, so its look comes from attributes.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The text field that the app's layouts use.
 */
public class ApplicationTextInputEditText extends TextInputEditText {

    public ApplicationTextInputEditText(Context context) {
        super(context);
    }

    public ApplicationTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
