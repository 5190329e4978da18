package pl.calmetix.iqtest;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads the big-endian numbers and length-prefixed UTF-8 strings of the game's data and records.
 */
public final class DataReader {
    private DataReader() {
    }

    /**
     * Reads size bytes, most significant first; a missing byte counts as 0xFF, as read() gives -1.
     */
    public static long readNumber(ByteArrayInputStream input, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (input.read() & 0xFF);
        }
        return value;
    }

    /**
     * A 2-byte length followed by that many bytes of UTF-8.
     */
    public static String readString(ByteArrayInputStream input) {
        byte[] bytes = new byte[(int) readNumber(input, 2)];
        input.read(bytes, 0, bytes.length);
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
