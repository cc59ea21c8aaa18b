/*
 * Reply frame for the gain, frequency and range codes: address, function, a length word expected
 * to be 1, a two-byte value and a CRC. checkLen rejects any other length. unpacket returns itself
 * only when the CRC over all but the last two bytes matches.
 */
package xsc.cn.fishmsg.entity.rev;

import xsc.cn.fishmsg.FishPayload;
import xsc.cn.fishmsg.util.CRC16;

public class GainAndMHzRevMsg extends ReceiveMsg {
    public short data = 0;

    public GainAndMHzRevMsg() {
        fishPayload = new FishPayload(8);
        num = 1;
        realNum = 4;
    }

    @Override
    public boolean checkLen(short len) {
        return false;
    }

    @Override
    public ReceiveMsg unpacket() {
        address = fishPayload.getByte();
        function = fishPayload.getByte();
        num = fishPayload.getShort();
        data = fishPayload.getShort();
        int crcVal = (fishPayload.getShort() & 0xFFFF);
        int checkVal = CRC16.compute(fishPayload.getData().array(), 0, fishPayload.size() - 2);

        if (crcVal == checkVal) {
            return this;
        } else
            return null;
    }
}
