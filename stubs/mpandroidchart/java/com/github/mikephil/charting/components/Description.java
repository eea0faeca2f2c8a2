// Stand-in for the MPAndroidChart library: only the members this app calls, written from its callers.
package com.github.mikephil.charting.components;

/** The chart's description text. */
public class Description extends ComponentBase {

    private String mText = "Description Label";

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
