package xsc.cn.fishmsg.util;

/**
 * CRC-16/MODBUS (reflected polynomial 0xA001, initial 0xFFFF, no final xor; "123456789" gives
 * 0x4B37). The code does not name the variant: its frames are Modbus-RTU-like (address 1, function
 * codes 3/5/6/7, a 16-bit check at the end, low byte first), so this one is assumed.
 */
public class CRC16 {

    public static int compute(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        // offset + length must not exceed data.length. A length of 0 returns 0xFFFF.
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // Always fits in 16 bits, since each step only shifts right and xors a 16-bit value.
        return crc;
    }
}
