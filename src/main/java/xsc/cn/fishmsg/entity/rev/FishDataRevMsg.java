/*
 * Decodes a fish data frame sized for 1010 bytes; through checkLen it also accepts a frame one
 * byte shorter that has no range byte. unpacket reads the header fields, copies 1000 data bytes
 * starting at DataStart, and returns itself only when the trailing CRC matches CRC16 over the
 * first num - 2 bytes.
 */
package xsc.cn.fishmsg.entity.rev;

import xsc.cn.fishmsg.FishPayload;
import xsc.cn.fishmsg.util.CRC16;

public class FishDataRevMsg extends ReceiveMsg {

    private static short DefaultLen = 1010;
    public byte[] datas = new byte[1000];
    public short tem = 0;
    public byte v = 0;

    public byte rangeV = 1;
    private short Len = DefaultLen;
    private int DataStart = 8;//8位开始是数据

    public float deepVal = 0;
    public float solution = 0;

    public FishDataRevMsg() {
        fishPayload = new FishPayload(Len);
        num = Len;
        realNum = Len - 4;//去掉地址、功能码和长度后剩余的字节数
    }

    //管理属于自己的包长
    @Override
    public boolean checkLen(short len) {
        //允许少一个包长(自己管理长度的时候需要额外跳出判断不规则包直接进入DATA)
        if (DefaultLen - 1 == len) {
            // Shrinking Len, realNum and DataStart together keeps them aligned with the missing
            // range byte: a 1009-byte frame, 1005 body bytes, and data starting at offset 7
            // instead of 8.
            Len--;
            realNum = Len - 4;//去掉地址、功能码和长度后剩余的字节数
            DataStart--;
            return true;
        }
        return false;
    }

    @Override
    public ReceiveMsg unpacket() {

        address = fishPayload.getByte();
        function = fishPayload.getByte();
        num = fishPayload.getShort();
        if (Len == DefaultLen) {
            rangeV = fishPayload.getByte();
        }
        tem = fishPayload.getShort();
        v = fishPayload.getByte();
        byte[] data = fishPayload.getData().array();
        System.arraycopy(data, DataStart, datas, 0, datas.length);

        // Jumps straight to the last two bytes rather than reading on past the copied data.
        fishPayload.index = Len - 2;//包尾2位是crc
        int crcVal = (fishPayload.getShort() & 0xFFFF);
        int checkVal = CRC16.compute(data, 0, num - 2);

        if (crcVal == checkVal) {
            return this;
        } else {
            System.out.println("无数据了");
            return null;
        }

    }
}
