/*
 * Plain AppCompatButton subclass with the code and XML constructors; with no overrides, it behaves
 * exactly like its parent.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The button that the app's layouts use.
 */
public class ApplicationButton extends AppCompatButton {

    public ApplicationButton(Context context) {
        super(context);
    }

    public ApplicationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
