/*
 * Clickable text span that shows its stored text as a short centered toast and then redraws the
 * clicked view. The no-argument constructor leaves the text null, and a null view is ignored.
 */
package com.motorola.calendar;

import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class TextSpan extends ClickableSpan {

    private String mText;

    public TextSpan() {
        super();
    }

    public TextSpan(String text) {
        super();
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public void onClick(View widget) {
        if (null == widget) return;
        Toast t = Toast.makeText(widget.getContext(), mText, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
        widget.invalidate();
    }
}
