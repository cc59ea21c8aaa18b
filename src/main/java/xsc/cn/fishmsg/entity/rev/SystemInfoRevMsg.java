/*
 * System information reply in a 14-byte frame. Its length word counts four 2-byte values, so the
 * body after the header is 4 * 2 + 2 = 10 bytes including the CRC. checkLen accepts no other
 * length, and unpacket returns itself only when the CRC matches.
 */
package xsc.cn.fishmsg.entity.rev;

import xsc.cn.fishmsg.FishPayload;
import xsc.cn.fishmsg.util.CRC16;

/**
 * Description:
 * 每个系统信息 2byte
 */

public class SystemInfoRevMsg extends ReceiveMsg {
    public short[] sdatas = null;

    public SystemInfoRevMsg() {
        fishPayload = new FishPayload(1 + 1 + 2 + 8 + 2);//!addr+fun+length+[8bytes short*4 or char*8]+crc
        num = 4;//short*4
        realNum = (2 * num) + 2;//数据加crc
    }

    @Override
    public SystemInfoRevMsg unpacket() {
        address = fishPayload.getByte();
        function = fishPayload.getByte();
        num = fishPayload.getShort();
        // The array size follows the received length word, not the constructor's value of 4.
        sdatas = new short[num];//short*4
        for (int i = 0; i < num; i++) {
            sdatas[i] = fishPayload.getShort();
        }
        int crcVal = (fishPayload.getShort() & 0xFFFF);
        int checkVal = CRC16.compute(fishPayload.getData().array(), 0, fishPayload.size() - 2);
        if (crcVal == checkVal) {
            return this;
        } else
            return null;
    }

    @Override
    public boolean checkLen(short length) {
        return false;
    }
}
