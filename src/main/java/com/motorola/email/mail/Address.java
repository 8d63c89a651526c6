package com.motorola.email.mail;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import java.util.ArrayList;

/**
 * An e-mail address with an optional display name, as written in RFC 822 headers.
 */
public class Address {
    private String mAddress;
    private String mPersonal;

    public Address(String address, String personal) {
        mAddress = (address == null) ? "" : address.trim();
        // a display name that is empty or only repeats the address adds nothing to the header
        if (personal == null || personal.trim().length() == 0 || personal.trim().equalsIgnoreCase(mAddress)) {
            mPersonal = null;
        } else {
            mPersonal = personal.trim();
        }
    }

    /**
     * Returns the address as a header value: "Display Name" <user@host>, the name
     * RFC 2047-encoded when it is not plain ASCII.
     */
    public String toHeader() {
        if (mPersonal == null) {
            return mAddress;
        }

        String name;
        if (mPersonal.matches("[\\x20-\\x7e]*")) {
            name = "\"" + mPersonal.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        } else {
            name = MimeUtility.foldAndEncode2(mPersonal, 0);
        }
        return name + " <" + mAddress + ">";
    }

    /**
     * Returns the addresses as one comma-separated header value, or null when there are none.
     */
    public static String toHeader(Address[] addresses) {
        if (addresses == null || addresses.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(addresses[i].toHeader());
        }
        return sb.toString();
    }

    /**
     * Parses an RFC 822 address list; only addresses of the form local@domain are kept.
     * Returns an empty array when there is none.
     */
    public static Address[] parse(String addressList) {
        ArrayList<Address> addresses = new ArrayList<Address>();

        if (addressList != null) {
            for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
                String address = token.getAddress();
                if (address != null) {
                    int at = address.indexOf('@');
                    if (at > 0 && at < address.length() - 1 && address.indexOf('@', at + 1) < 0) {
                        addresses.add(new Address(address, token.getName()));
                    }
                }
            }
        }

        return addresses.toArray(new Address[] {});
    }
}
