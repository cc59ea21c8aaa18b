package com.MAVLink;

import com.MAVLink.Messages.MAVLinkPacket;

/**
 * Reads MAVLink v1 frames one byte at a time. A frame is handed out only when its checksum,
 * CRC_EXTRA included, is right; frames with a wrong checksum or an unknown message id are dropped,
 * and the search for the next 0xFE starts after them.
 */
public class Parser {

    enum State {
        IDLE, GOT_STX, GOT_LENGTH, GOT_SEQ, GOT_SYSID, GOT_COMPID, GOT_MSGID, GOT_PAYLOAD, GOT_CRC1
    }

    public static class MAVLinkStats {
        public int receivedPacketCount;
        public int crcErrorCount;

        public void mavlinkResetStats() {
            receivedPacketCount = 0;
            crcErrorCount = 0;
        }
    }

    public MAVLinkStats stats = new MAVLinkStats();

    private State state = State.IDLE;
    private MAVLinkPacket m;
    private int crc;

    /**
     * @param c the next byte, 0..255
     * @return the packet that this byte completes, or null
     */
    public MAVLinkPacket mavlink_parse_char(int c) {
        // Each byte moves the state at most one step. Any rejection returns to IDLE, and only a
        // new start byte begins the next frame.
        switch (state) {
            case IDLE:
                if (c == MAVLinkPacket.MAVLINK_STX) {
                    state = State.GOT_STX;
                }
                break;
            case GOT_STX:
                // A new packet is made for each frame, so a packet already returned is never
                // filled by later bytes.
                m = new MAVLinkPacket();
                m.len = c;
                state = State.GOT_LENGTH;
                break;
            case GOT_LENGTH:
                m.seq = c;
                state = State.GOT_SEQ;
                break;
            case GOT_SEQ:
                m.sysid = c;
                state = State.GOT_SYSID;
                break;
            case GOT_SYSID:
                m.compid = c;
                state = State.GOT_COMPID;
                break;
            case GOT_COMPID:
                m.msgid = c;
                // A zero-length payload skips straight to the checksum bytes.
                state = m.len == 0 ? State.GOT_PAYLOAD : State.GOT_MSGID;
                break;
            case GOT_MSGID:
                m.payload.putByte((byte) c);
                if (m.payload.size() == m.len) {
                    state = State.GOT_PAYLOAD;
                }
                break;
            case GOT_PAYLOAD:
                // The CRC is computed when the first checksum byte arrives and is kept for the
                // check of the second byte.
                crc = m.generateCRC();
                // A negative crcExtra result drops the frame, and so does a mismatched low byte.
                // Both cases are counted in crcErrorCount.
                if (CRC.crcExtra(m.msgid, m.len) < 0 || c != (crc & 0xFF)) {
                    dropFrame();
                } else {
                    state = State.GOT_CRC1;
                }
                break;
            case GOT_CRC1:
                // The second checksum byte is compared with the high byte of the stored CRC.
                if (c != crc >> 8) {
                    dropFrame();
                } else {
                    state = State.IDLE;
                    stats.receivedPacketCount++;
                    return m;
                }
                break;
        }
        return null;
    }

    private void dropFrame() {
        stats.crcErrorCount++;
        state = State.IDLE;
    }
}
