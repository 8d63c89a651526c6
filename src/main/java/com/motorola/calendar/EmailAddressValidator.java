/*
 * Accepts autocomplete text only when Address.parse finds at least one address; fixText replaces
 * rejected text with an empty string.
 */
package com.motorola.calendar;

import android.widget.AutoCompleteTextView;

import com.motorola.email.mail.Address;

public class EmailAddressValidator implements AutoCompleteTextView.Validator {
    public boolean isValid(CharSequence text) {
        Address[] addrs = Address.parse(text.toString());
        return addrs.length > 0;
    }

    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }
}
