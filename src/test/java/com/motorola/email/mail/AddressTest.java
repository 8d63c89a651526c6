package com.motorola.email.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.motorola.calendar.EmailAddressValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    private static String Decode(String header) {
        StringBuilder sb = new StringBuilder();
        // Folded lines are joined by CRLF and a space, and each piece must be one whole encoded
        // word.
        for (String word : header.split("\r\n ")) {
            assertTrue(word, word.startsWith("=?UTF-8?B?") && word.endsWith("?="));
            // 10 is the length of "=?UTF-8?B?", and 2 that of "?=".
            sb.append(new String(Base64.getDecoder().decode(word.substring(10, word.length() - 2)),
                    StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    @Test
    public void nonAsciiHeaderTextIsEncodedInFoldedWords() {
        String summary = "예산 검토 회의: 2027년 1분기 숫자와 계획, 그리고 다음 단계에 대한 논의";
        // 9 is the length of "Subject: ", so the first line's limit counts the header name.
        String subject = MimeUtility.foldAndEncode2(summary, 9);
        String[] lines = ("Subject: " + subject).split("\r\n");
        assertTrue(subject, lines.length > 1);
        for (String line : lines) {
            // Every line, the header name included, stays within 76 characters.
            assertTrue(line, line.length() <= 76);
        }
        assertEquals(summary, Decode(subject));
        // ASCII text comes back unchanged, neither encoded nor folded.
        assertEquals("Budget review", MimeUtility.foldAndEncode2("Budget review", 9));

        String to = Address.toHeader(new Address[] { new Address("unal@localhost", "Ünal Çelik"),
                new Address("rita@localhost", "rita@localhost") });
        // A display name equal to the address is written as the bare address.
        assertTrue(to, to.endsWith(" <unal@localhost>, rita@localhost"));
        assertEquals("Ünal Çelik", Decode(to.substring(0, to.indexOf(" <"))));
    }

    @Test
    public void validatorAcceptsOnlyTextHoldingAnAddress() {
        EmailAddressValidator validator = new EmailAddressValidator();
        // One valid address in the text is enough, even with "bad@" after it.
        assertTrue(validator.isValid("Rita Required <rita@localhost>, bad@"));
        assertTrue(!validator.isValid("rita") && !validator.isValid("@localhost") && !validator.isValid(""));
    }
}
