package com.motorola.email.mail;

import java.io.UnsupportedEncodingException;

public class MimeUtility {
    private static final int MAX_CHARACTERS_PER_LINE = 76;
    private static final String ENCODED_WORD_PREFIX = "=?UTF-8?B?";
    private static final String ENCODED_WORD_SUFFIX = "?=";

    /**
     * Makes header text fit for a message: text that is not plain ASCII becomes RFC 2047
     * "B" encoded-words in UTF-8, and the result is folded so that no line, the first one
     * counting usedCharacters already written (e.g. "Subject: "), passes 76 characters.
     */
    public static String foldAndEncode2(String s, int usedCharacters) {
        if (s == null) {
            return "";
        }

        boolean ascii = true;
        for (int i = 0; i < s.length() && ascii; i++) {
            char c = s.charAt(i);
            ascii = (c >= 0x20 && c < 0x7f) || c == '\t';
        }
        if (ascii) {
            return Meeting.fold(s, usedCharacters);
        }

        StringBuilder sb = new StringBuilder();
        int used = usedCharacters;
        int start = 0;
        while (start < s.length()) {
            // base64 of n bytes takes 4 * ceil(n / 3) characters
            int maxBytes = Math.max(3, (MAX_CHARACTERS_PER_LINE - used - ENCODED_WORD_PREFIX.length()
                    - ENCODED_WORD_SUFFIX.length()) / 4 * 3);
            int end = start;
            int bytes = 0;
            while (end < s.length()) {
                int next = s.offsetByCodePoints(end, 1);
                int len = utf8(s.substring(end, next)).length;
                if (bytes + len > maxBytes && end > start) {
                    break;
                }
                bytes += len;
                end = next;
            }

            if (sb.length() > 0) {
                sb.append("\r\n ");
            }
            sb.append(ENCODED_WORD_PREFIX);
            sb.append(new String(org.apache.commons.codec.binary.Base64.encodeBase64(utf8(s.substring(start, end)))));
            sb.append(ENCODED_WORD_SUFFIX);

            used = 1;
            start = end;
        }

        return sb.toString();
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }
}
