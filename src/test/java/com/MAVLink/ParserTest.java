/*
 * Checks the MAVLink v1 code through byte-level round trips: messages are packed, encoded, fed
 * byte by byte into a Parser and unpacked again. A frame with one changed bit must be dropped and
 * counted as a checksum error, and the same parser must still read the next frame. A fixed
 * heartbeat frame must decode to its fields, two message classes must each come back as their own
 * type, and float and long fields must survive unchanged.
 */
package com.MAVLink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.ardupilotmega.msg_fish_data;
import com.MAVLink.Messages.ardupilotmega.msg_fish_show;
import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;
import com.MAVLink.Messages.ardupilotmega.msg_sample_current;
import com.MAVLink.Messages.ardupilotmega.msg_sample_point_t;

import org.junit.Test;

/** MAVLink v1 frames: encoding, checksum with CRC_EXTRA, and the parser. */
public class ParserTest {

    /** Feeds the bytes one at a time; only the frame's last byte may hand out a packet. */
    private static MAVLinkPacket parse(Parser parser, byte[] frame) {
        MAVLinkPacket packet = null;
        for (int i = 0; i < frame.length; i++) {
            // Asserted before each byte, so a packet returned by any byte other than the last
            // fails the test.
            assertNull(packet);
            // Masking turns the signed byte into 0..255, the range the parser takes.
            packet = parser.mavlink_parse_char(frame[i] & 0xFF);
        }
        return packet;
    }

    @Test
    public void encodedMessageParsesBackAndChangedByteIsDropped() {
        msg_fish_data msg = new msg_fish_data();
        msg.start_val[0] = 3;
        msg.end_val[9] = -300;
        msg.tem = 215;
        msg.deep = 687;
        msg.solu = (byte) 200;
        MAVLinkPacket sent = msg.pack();
        byte[] frame = sent.encodePacket();
        // A v1 frame adds 6 header bytes and 2 checksum bytes to the payload, so a 45-byte payload
        // becomes 53.
        assertEquals(45 + 8, frame.length);

        Parser parser = new Parser();
        byte[] bad = frame.clone();
        // Flips one bit inside the frame, so its checksum no longer matches and the parser returns
        // nothing for it.
        bad[20] ^= 4;
        assertNull(parse(parser, bad));

        // The same parser is reused, so it must drop the bad frame and still read the good one
        // that follows, with the error counted once.
        MAVLinkMessage received = parse(parser, frame).unpack();
        msg_fish_data back = (msg_fish_data) received;
        assertEquals(sent.seq, received.myseq);
        assertArrayEquals(msg.start_val, back.start_val);
        assertArrayEquals(msg.end_val, back.end_val);
        assertEquals(215, back.tem);
        assertEquals(687, back.deep);
        assertEquals((byte) 200, back.solu);
        assertEquals(1, parser.stats.crcErrorCount);
    }

    @Test
    public void parsesPublishedHeartbeatFrame() {
        int[] frame = {0xfe, 0x09, 0x00, 0xff, 0xbe, 0x00, 0x00, 0x00, 0x00, 0x00, 0x06, 0x08, 0x00, 0x00, 0x03, 0x28, 0x42};
        byte[] bytes = new byte[frame.length];
        // Int literals keep the table readable; each is cast to a byte, keeping its low 8 bits.
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        msg_heartbeat heartbeat = (msg_heartbeat) parse(new Parser(), bytes).unpack();
        assertEquals(6, heartbeat.type);
        assertEquals(8, heartbeat.autopilot);
        assertEquals(3, heartbeat.mavlink_version);
    }

    @Test
    public void id179IsToldApartByLength() {
        Parser parser = new Parser();
        // Both frames go through one parser, and each must unpack as its own class.
        assertTrue(parse(parser, new msg_fish_show().pack().encodePacket()).unpack() instanceof msg_fish_show);
        assertTrue(parse(parser, new msg_sample_point_t().pack().encodePacket()).unpack() instanceof msg_sample_point_t);
    }

    @Test
    public void samplesParseBackToTheirValues() {
        Parser parser = new Parser();
        msg_sample_point_t point = new msg_sample_point_t();
        point.time = 1700000000123L;
        point.lat = 47.3977418f;
        point.lng = -122.25f;
        point.water_v = 2.5f;
        point.depth = 7;
        msg_sample_point_t pointBack = (msg_sample_point_t) parse(parser, point.pack().encodePacket()).unpack();
        assertEquals(point.time, pointBack.time);
        assertEquals(point.lat, pointBack.lat, 1e-6);
        assertEquals(point.lng, pointBack.lng, 1e-6);
        // 2.5 and 40 are exact in binary, so these compare with zero tolerance.
        assertEquals(2.5f, pointBack.water_v, 0);
        assertEquals(7, pointBack.depth);

        msg_sample_current current = new msg_sample_current();
        current.lat = 30.5f;
        current.lng = 120.25f;
        current.water_v = 40;
        msg_sample_current currentBack = (msg_sample_current) parse(parser, current.pack().encodePacket()).unpack();
        assertEquals(30.5f, currentBack.lat, 1e-6);
        assertEquals(120.25f, currentBack.lng, 1e-6);
        assertEquals(40f, currentBack.water_v, 0);
    }
}
