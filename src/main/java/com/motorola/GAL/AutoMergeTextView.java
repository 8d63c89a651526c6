package com.motorola.GAL;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The query field of the GAL screen. Text the screen sets itself (the query of a
 * "get more matches" row) is set with the text-change handling switched off.
 */
public class AutoMergeTextView extends EditText {
    private boolean m_bIgnoreTextChange = false;

    public AutoMergeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreTextChange(boolean bIgnore) {
        m_bIgnoreTextChange = bIgnore;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (!m_bIgnoreTextChange) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }
}
