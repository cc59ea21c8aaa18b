package cn.jalritro.fish.common.util;

import java.nio.ByteBuffer;

/**
 * Byte forms of the numbers in a sonar record (FileManager). Each value takes 8 bytes, in
 * big-endian order both ways.
 */
public class SystemUtil {

    /**
     * ByteBuffer is big-endian unless told otherwise, so the most significant byte comes first.
     */
    public static byte[] doubleToBytes(double d) {
        return ByteBuffer.allocate(Double.BYTES).putDouble(d).array();
    }

    public static byte[] longToBytes(long l) {
        return ByteBuffer.allocate(Long.BYTES).putLong(l).array();
    }

    /**
     * Reads the first 8 bytes; fewer throw BufferUnderflowException.
     */
    public static double bytesToDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }

    public static long bytesToLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }
}
