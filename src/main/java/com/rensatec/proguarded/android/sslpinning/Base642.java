package com.rensatec.proguarded.android.sslpinning;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for Base64 conversion.
 *
 */
public final class Base642 
{
    /**
     * A mapping between integer values and ASCII character for Base64 encoding.
     */
    private static char[] alphabet = new char[64];

    /**
     * A mapping between ASCII character and integer values from 0 to 63.
     * The array has 128 elements to cover all 7-Bit ASCII characters.
     */
    private static byte[] decodeTable;

    /**
     * Builds the standard Base64 alphabet: A-Z, a-z, 0-9, '+' and '/' for indices 0 to 63.
     */
    static
    {
        // initialize the alphabet...
        char current = 'A';
        int i = 0;
        while (current <= 'Z')
            alphabet[i++] = current++;
        current = 'a';
        while (current <= 'z')
            alphabet[i++] = current++;
        for (current = '0'; current <= '9'; ++current)
            alphabet[i++] = current;
        alphabet[i++] = '+';
        alphabet[i++] = '/';

        // Every character outside the alphabet, '=' included, maps to -1 and is rejected on
        // decode.
        decodeTable = new byte[128];
        for (i = 0; i < decodeTable.length; ++i)
            decodeTable[i] = -1;

        for (i = 0; i < 64; ++i)
            decodeTable[alphabet[i]] = (byte) i;
    }

    /**
     * Encodes a string into Base64 format using the platform default charset. No blanks or line breaks are inserted.
     *
     */
    public static String encode(String s)
    {
        // The result depends on the platform default charset; decode must run under the same one
        // to round-trip.
        byte[] data = s.getBytes();
        return new String(encodeBytes(data, data.length));
    }

    /**
     * Decodes a string from Base64 format.
     *
     */
    public static String decode(String s) throws UnsupportedEncodingException
    {
        return new String(decodeToBytes(s));
    }

    /**
     * Decodes a byte array from Base64 format. Blanks are read as '+'.
     */
    public static byte[] decodeToBytes(String s)
    {
        // Only blanks become '+'; other whitespace, such as line breaks, is rejected as illegal.
        return decodeChars(s.replaceAll(" ", "+").toCharArray());
    }

    private static byte[] decodeChars(char[] chars)
    {
        int len = chars.length;
        // The length check runs before padding is stripped, so unpadded input must still be a
        // multiple of 4.
        if (len % 4 != 0)
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");

        while (len > 0 && chars[len - 1] == '=')
            --len;
        // Bytes left after padding removal: "TWE=" keeps 3 characters, 3*3/4 = 2 bytes; "TQ=="
        // keeps 2, giving 1.
        int len34 = len * 3 / 4;
        byte[] out = new byte[len34];
        int ip = 0;
        int op = 0;

        while (ip < len)
        {
            // read a group of four characters; missing ones count as 'A'
            char c0 = chars[ip++];
            char c1 = chars[ip++];
            char c2 = ip < len ? chars[ip++] : 'A';
            char c3 = ip < len ? chars[ip++] : 'A';
            // Checked first so the 128-entry table is never indexed past its end.
            if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            byte v0 = decodeTable[c0];
            byte v1 = decodeTable[c1];
            byte v2 = decodeTable[c2];
            byte v3 = decodeTable[c3];
            if (v0 < 0 || v1 < 0 || v2 < 0 || v3 < 0)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            int o0 = (v0 << 2) | (v1 >>> 4);
            int o1 = ((v1 & 0xf) << 4) | (v2 >>> 2);
            int o2 = ((v2 & 3) << 6) | v3;
            out[op++] = (byte) o0;
            // Bounded by len34 so a padded last group writes only its real bytes.
            if (op < len34)
                out[op++] = (byte) o1;
            if (op < len34)
                out[op++] = (byte) o2;
        }
        return out;
    }

    private static char[] encodeBytes(byte[] data, int len)
    {
        // Example: 4 bytes give (16+2)/3 = 6 data characters in an 8-character output, the last
        // two being '='.
        int len43 = (len * 4 + 2) / 3; // output length without padding
        char[] out = new char[((len + 2) / 3) * 4];
        int d = 0;
        int e = 0;

        while (d < len)
        {
            // read a group of three bytes; missing ones count as zero
            int b0 = data[d++] & 0xff;
            int b1 = d < len ? data[d++] & 0xff : 0;
            int b2 = d < len ? data[d++] & 0xff : 0;

            out[e++] = alphabet[b0 >>> 2];
            out[e++] = alphabet[((b0 & 3) << 4) | (b1 >>> 4)];
            out[e] = (e < len43) ? alphabet[((b1 & 0xf) << 2) | (b2 >>> 6)] : '=';
            e++;
            out[e] = (e < len43) ? alphabet[b2 & 0x3f] : '=';
            e++;
        }
        return out;
    }

}
