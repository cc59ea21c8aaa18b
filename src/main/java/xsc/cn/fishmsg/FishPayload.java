package xsc.cn.fishmsg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Description: the bytes of one frame.
 * Little-endian, as ParserPacket reads the length. Writes append; reads start at index, which is
 * apart from the write position.
 */

public class FishPayload {
    private ByteBuffer data;
    /**
     * Public, so callers may move it. Only getByte and getShort advance it.
     */
    public int index = 0;//read position

    //the capacity is the whole frame, so getData().array() is the frame
    public FishPayload(int capacity) {
        data = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    public ByteBuffer getData() {
        return data;
    }

    //bytes written
    public int size() {
        return data.position();
    }

    public void add(byte b) {
        // Writing past the capacity throws BufferOverflowException. add and putByte do the same.
        data.put(b);
    }

    public void putByte(byte b) {
        data.put(b);
    }

    public void putShort(short s) {
        data.putShort(s);
    }

    public byte getByte() {
        return data.get(index++);
    }

    public short getShort() {
        // Absolute read: it ignores the write position. Bytes not yet written read as 0, and index
        // > capacity - 2 throws.
        short s = data.getShort(index);
        index += 2;
        return s;
    }
}
