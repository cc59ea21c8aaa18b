/*
 * Builds an 8-byte request frame: address, function, start address, num, then a CRC16 over those
 * first six bytes.
 */
package xsc.cn.fishmsg.entity.send;

import xsc.cn.fishmsg.FishPayload;
import xsc.cn.fishmsg.util.CRC16;

public class SendMsg {

    private byte address = 1;//恒定为1
    public byte function = 0;
    public short startAddress = 0;
    public short num = 0;
    private int crc;
    public FishPayload payLoad;

    public byte[] getBytes() {
        payLoad = new FishPayload(1 + 1 + 2 + 2 + 2);
        payLoad.putByte(address);
        payLoad.putByte(function);
        payLoad.putShort(startAddress);
        payLoad.putShort(num);
        //crc覆盖前6个字节
        crc = CRC16.compute(payLoad.getData().array(), 0, 6);
        // Only the low 16 bits of the CRC fit in the two trailing bytes.
        payLoad.putShort((short) crc);
        return payLoad.getData().array();
    }
}
