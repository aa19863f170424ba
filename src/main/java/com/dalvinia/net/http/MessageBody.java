package com.dalvinia.net.http;

/**
 * The body of a message. Its length stays when the bytes are dropped to save memory.
 */
public class MessageBody {
    private byte[] _bytes;
    private int _length;

    public MessageBody(byte[] bytes) {
        // Null bytes here throw NullPointerException.
        setBytes(bytes, bytes.length);
    }

    public byte[] peekBytes() {
        return _bytes;
    }

    public int getLength() {
        return _length;
    }

    /**
     * Null bytes with the old length drop the content but keep getLength.
     */
    public void setBytes(byte[] bytes, int length) {
        _bytes = bytes;
        _length = length;
    }
}
