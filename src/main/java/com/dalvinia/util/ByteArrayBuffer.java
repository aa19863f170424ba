package com.dalvinia.util;

/**
 * A view of the first length bytes of an array.
 */
public class ByteArrayBuffer {
    private final byte[] _bytes;
    private final int _length;

    /**
     * Keeps the array itself, not a copy. Bytes from length onward are not part of the data.
     */
    public ByteArrayBuffer(byte[] bytes, int length) {
        _bytes = bytes;
        _length = length;
    }

    public byte[] peekByteArray() {
        return _bytes;
    }

    public int getDataLength() {
        return _length;
    }
}
