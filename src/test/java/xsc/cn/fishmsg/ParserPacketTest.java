/*
 * Feeds sonar frames byte by byte into one ParserPacket and checks what comes out: the gain
 * command's exact bytes and its parsed value, data frames of 1010 and 1009 bytes, and a frame with
 * a failed check that is dropped without blocking the next.
 */
package xsc.cn.fishmsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import xsc.cn.fishmsg.entity.rev.FishDataRevMsg;
import xsc.cn.fishmsg.entity.rev.GainAndMHzRevMsg;
import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.send.GainSendMsg;
import xsc.cn.fishmsg.util.CRC16;

/** Sonar frames through the parser: the gain command, data frames, and a frame with a bad check. */
public class ParserPacketTest {
    private final ParserPacket parser = new ParserPacket();

    /**
     * Frames go through the same parser back to back, so state left by one frame reaches the next;
     * each completed message is collected in order.
     */
    private List<ReceiveMsg> parse(byte[]... frames) {
        List<ReceiveMsg> msgs = new ArrayList<>();
        for (byte[] frame : frames) {
            for (byte b : frame) {
                ReceiveMsg m = parser.parseByte(b);
                if (m != null) msgs.add(m);
            }
        }
        return msgs;
    }

    /** A data frame as the device sends it; 1009 bytes is the variant without the range byte. */
    private static byte[] dataFrame(int len) {
        // Layout: address 1, function 0x04, the length, an optional range byte, tem 215, v 125,
        // 1000 sample bytes, then the CRC over everything before it, so 1+1+2+1+2+1+1000+2 = 1010.
        FishPayload p = new FishPayload(len);
        p.putByte((byte) 1);
        p.putByte((byte) 0x04);
        p.putShort((short) len);
        if (len == 1010) p.putByte((byte) 4);
        p.putShort((short) 215);
        p.putByte((byte) 125);
        for (int i = 0; i < 1000; i++) p.putByte((byte) i);
        p.putShort((short) CRC16.compute(p.getData().array(), 0, len - 2));
        return p.getData().array();
    }

    @Test
    public void gainCommandIsAModbusFrameAndParsesBack() {
        byte[] frame = new GainSendMsg((short) 30).getBytes();
        // CRC-16/MODBUS, low byte first
        assertArrayEquals(new byte[]{1, 5, 1, 0, 30, 0, (byte) 0xc5, (byte) 0x96}, frame);
        List<ReceiveMsg> msgs = parse(frame);
        assertEquals(1, msgs.size());
        GainAndMHzRevMsg m = (GainAndMHzRevMsg) msgs.get(0);
        assertEquals(5, m.function);
        assertEquals(30, m.data);
    }

    @Test
    public void dataFramesWithAndWithoutRangeByte() {
        List<ReceiveMsg> msgs = parse(dataFrame(1010), dataFrame(1009));
        assertEquals(2, msgs.size());
        FishDataRevMsg full = (FishDataRevMsg) msgs.get(0);
        FishDataRevMsg shortOne = (FishDataRevMsg) msgs.get(1);
        assertEquals(4, full.rangeV);
        // Without the range byte, rangeV comes out as 1.
        assertEquals(1, shortOne.rangeV);
        for (FishDataRevMsg m : new FishDataRevMsg[]{full, shortOne}) {
            assertEquals(215, m.tem);
            assertEquals(125, m.v);
            assertEquals(0, m.datas[0]);
            // 999 cast to a byte keeps 999 - 768 = 231, which reads as -25 signed.
            assertEquals((byte) 999, m.datas[999]);
        }
    }

    @Test
    public void frameWithWrongCheckIsDroppedAndTheNextOneParses() {
        byte[] bad = dataFrame(1010);
        // Flips the lowest bit of the last check byte.
        bad[bad.length - 1] ^= 1;
        List<ReceiveMsg> msgs = parse(bad, new GainSendMsg((short) 7).getBytes());
        assertEquals(1, msgs.size());
        // Only the gain frame after it comes out, so the parser recovers from the rejected frame.
        assertEquals(7, ((GainAndMHzRevMsg) msgs.get(0)).data);
    }
}
