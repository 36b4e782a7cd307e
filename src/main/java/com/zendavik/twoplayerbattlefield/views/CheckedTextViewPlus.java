/*
 * A TextView that, from each of its three constructors, swaps in a typeface loaded from the app's
 * assets, skipping this in layout-editor preview.
 */
package com.zendavik.twoplayerbattlefield.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CheckedTextViewPlus extends TextView {

    public CheckedTextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after the base constructor has applied any XML typeface attributes, so the asset
        // font replaces them.
        applyCustomTypeface();
    }

    public CheckedTextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomTypeface();
    }

    public CheckedTextViewPlus(Context context) {
        super(context);
        applyCustomTypeface();
    }

    /**
     * Applies the custom font from the assets to the view, except in the layout editor
     */
    private void applyCustomTypeface() {
        if (!isInEditMode()) {
            // Loads a new Typeface for each view; a missing asset makes this throw.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "augusta.ttf");
            setTypeface(typeface);
        }
    }
}
