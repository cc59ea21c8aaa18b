package com.MAVLink.Messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Payload of one MAVLink packet. The put methods append at the write position, the get methods
 * read from their own index, which resetIndex rewinds. Fields are little-endian, as MAVLink sends
 * them. Bytes past those written read as 0.
 */
public class MAVLinkPayload {

    public static final int MAX_PAYLOAD_SIZE = 255;

    /**
     * Gets below read by absolute index and leave the write position alone, so reading never
     * changes size(). A put beyond 255 bytes throws BufferOverflowException.
     */
    public final ByteBuffer payload = ByteBuffer.allocate(MAX_PAYLOAD_SIZE).order(ByteOrder.LITTLE_ENDIAN);

    /**
     * Read offset, kept apart from the buffer's write position.
     */
    private int index;

    /**
     * Number of bytes written.
     */
    public int size() {
        return payload.position();
    }

    public void resetIndex() {
        index = 0;
    }

    /**
     * Returns the offset to read at, then moves past it. getShort at index 6 reads bytes 6 and 7
     * and leaves index at 8. Reading beyond byte 254 throws IndexOutOfBoundsException.
     */
    private int next(int length) {
        index += length;
        return index - length;
    }

    public byte getByte() {
        return payload.get(next(1));
    }

    public short getShort() {
        return payload.getShort(next(2));
    }

    public int getInt() {
        return payload.getInt(next(4));
    }

    public long getLong() {
        return payload.getLong(next(8));
    }

    public float getFloat() {
        return payload.getFloat(next(4));
    }

    /**
     * Reads a char[length] field; the text ends at the first 0 byte, or fills the whole field.
     */
    public String getString(int length) {
        // Always consumes all length bytes, so the next field starts right after this one even
        // when the text is shorter.
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = getByte();
        }
        int end = 0;
        while (end < length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.US_ASCII);
    }

    public void putByte(byte data) {
        payload.put(data);
    }

    public void putShort(short data) {
        payload.putShort(data);
    }

    public void putInt(int data) {
        payload.putInt(data);
    }

    public void putLong(long data) {
        payload.putLong(data);
    }

    public void putFloat(float data) {
        payload.putFloat(data);
    }

    /**
     * Writes a char[length] field: the text, cut to length, padded with 0 bytes.
     */
    public void putString(String data, int length) {
        // Characters outside ASCII become '?'. A text of exactly length bytes gets no 0
        // terminator, which getString accepts.
        byte[] bytes = data.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < length; i++) {
            putByte(i < bytes.length ? bytes[i] : 0);
        }
    }
}
