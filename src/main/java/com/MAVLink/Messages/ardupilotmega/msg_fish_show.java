/*
 * Carries MAVLink message 179: five shorts followed by eight single-byte settings. The no-argument
 * constructor only tags the id; pack builds a new packet, stamps fixed sender ids and writes all
 * thirteen fields, while unpack or the packet constructor reads them back. The payload order is
 * the contract between the two sides, so pack and unpack must list the fields identically.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_fish_show extends MAVLinkMessage {

    private static final long serialVersionUID = 179;

    /**
     * Message ID
     */
    public static final int MAVLINK_MSG_ID_FISH_SHOW = 179;
    /**
     * 18 bytes: five two-byte shorts give 10 and eight bytes give 8.
     */
    public static final int MAVLINK_MSG_FISH_SHOW_LEN = 18;

    public short dtype;
    public short rag;
    public short ptype;
    public short depth;
    public short temp;

    public byte agc;
    public byte stc;
    public byte noise;
    public byte spower;
    public byte offset;
    public byte resolution;
    public byte filter;
    public byte level;

    public msg_fish_show() {
        msgid = MAVLINK_MSG_ID_FISH_SHOW;
    }

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_FISH_SHOW_LEN;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_FISH_SHOW;

        packet.payload.putShort(dtype);
        packet.payload.putShort(rag);
        packet.payload.putShort(ptype);
        packet.payload.putShort(depth);
        packet.payload.putShort(temp);

        packet.payload.putByte(agc);
        packet.payload.putByte(stc);
        packet.payload.putByte(this.noise);
        packet.payload.putByte(spower);
        packet.payload.putByte(offset);
        packet.payload.putByte(resolution);
        packet.payload.putByte(filter);
        packet.payload.putByte(level);
        
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewinding first makes reads start at the first byte even if the payload was read before;
        // without it the shorts would be taken from wherever the index last stopped.
        payload.resetIndex();
        
        dtype = payload.getShort();
        rag = payload.getShort();
        ptype = payload.getShort();
        depth = payload.getShort();
        temp = payload.getShort();

        agc = payload.getByte();
        stc = payload.getByte();
        noise = payload.getByte();
        spower = payload.getByte();
        offset = payload.getByte();
        resolution = payload.getByte();
        filter = payload.getByte();
        level = payload.getByte();
    }


    /**
     * Keeps the sender ids from the received packet, unlike pack, which overwrites them with fixed
     * values.
     */
    public msg_fish_show(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_FISH_SHOW;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "";
    }
}
