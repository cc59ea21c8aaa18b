/*
 * Carries MAVLink message 177: two ten-element short arrays followed by three scalars. pack writes
 * the fields in declaration order into a new packet, and unpack, also reached through the packet
 * constructor, rewinds the payload and reads them back in that same order, so the two methods must
 * change together.
 */
package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_fish_data extends MAVLinkMessage {

    private static final long serialVersionUID = 177;

    /**
     * Message ID
     */
    public static final int MAVLINK_MSG_ID_FISH_DATA = 177;
    /**
     * 45 is the payload size in bytes: the 20 array shorts plus tem and deep make 22 two-byte
     * shorts, 44 bytes, and solu adds one.
     */
    public static final int MAVLINK_MSG_FISH_LEN = 45;

    /**
     * pack and unpack loop over each array's current length, so both arrays must stay ten long for
     * the payload to match the length constant.
     */
    public short[] start_val = new short[10];
    public short[] end_val = new short[10];
    public short tem;
    public short deep;
    public byte solu;

    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_FISH_LEN;
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_FISH_DATA;

        for(int xx = 0; xx < start_val.length; xx++){
            packet.payload.putShort(start_val[xx]);  
        }

        for(int xx = 0; xx < end_val.length; xx++){
            packet.payload.putShort(end_val[xx]);  
        }
        packet.payload.putShort(tem);
        packet.payload.putShort(deep);
        packet.payload.putByte(solu);
        return packet;
    }

    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
        for(int xx = 0; xx < start_val.length; xx++){
            start_val[xx] = payload.getShort();  
        }

        for(int xx = 0; xx < end_val.length; xx++){
            end_val[xx] = payload.getShort();  
        }
        tem = payload.getShort();
        deep = payload.getShort();
        solu = payload.getByte();
    }

    public msg_fish_data() {
        msgid = MAVLINK_MSG_ID_FISH_DATA;
    }

    public msg_fish_data(MAVLinkPacket mavLinkPacket) {
        sysid = mavLinkPacket.sysid;
        compid = mavLinkPacket.compid;
        msgid = MAVLINK_MSG_ID_FISH_DATA;
        unpack(mavLinkPacket.payload);
    }

    @Override
    public String toString() {
        return "";
    }
}
