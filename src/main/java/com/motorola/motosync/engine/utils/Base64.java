package com.motorola.motosync.engine.utils;

/**
 * Encodes and decodes to and from Base64 notation.
 * 
 */
public class Base64 {

    /**
     * Decodes data passed as a byte array of Base64 encoding.
     * 
     * @param input the Base64 encoded byte array
     * @return the decoded data
     */
    public static byte[] decode(byte[] input) {
        // Null input returns null instead of throwing; all four methods follow this rule.
        return (input == null) ? null : org.apache.commons.codec.binary.Base64.decodeBase64(input);
    }

    /**
     * Decodes the string passed in as Base64 encoding.
     * 
     * @param input the Base64 encoded string
     * @return the decoded data
     */
    public static byte[] decode(String input) {
        // getBytes() uses the platform default charset. Base64 text is ASCII, so any
        // ASCII-compatible default decodes the same.
        return (input == null) ? null : org.apache.commons.codec.binary.Base64.decodeBase64(input
                .getBytes());
    }

    /**
     * Encodes the data passed in as a byte array.
     * 
     * @param input the byte array to encode
     * @return a Base64 encoded string
     */
    public static String encode(byte[] input) {
        return (input == null) ? null : new String(org.apache.commons.codec.binary.Base64
                .encodeBase64(input));
    }

    /**
     * Encodes the data passed in as a string.
     * 
     * @param input the string to encode
     * @return a Base64 encoded string
     */
    public static String encode(String input) {
        // The string is turned into bytes with the platform default charset, so non-ASCII text can
        // encode differently on another platform.
        return (input == null) ? null : new String(org.apache.commons.codec.binary.Base64
                .encodeBase64(input.getBytes()));
    }

}
