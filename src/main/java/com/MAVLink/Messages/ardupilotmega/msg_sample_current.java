package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Water current sample points that will be transmitted back to boat
 */
public class msg_sample_current extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SAMPLE_CURRENT = 181;
    /**
     * Payload size in bytes: 8 for time, 4 each for lat, lng and water_v, and 1 each for the three
     * byte fields, giving 23.
     */
    public static final int MAVLINK_MSG_LENGTH = 23;
    private static final long serialVersionUID = 181L;


    /**
     * GPS Time
     */
    public long time;

    /**
     * Latitude when this specific point was collected
     */
    public float lat;

    /**
     * Longitude when this specific point was collected.
     */
    public float lng;
    
    /**
     * Velocity of the current sensed
     */
    public float water_v;
    
    /**
     * Number of the waypoint related to this sample point
     */
    public byte wp_n;
    
    /**
     * Id of the water parcel measured
     */
    public byte water_n;
    
    /**
     * Depth of the water column measured
     */
    public byte depth;
    
    /**
     * Generates the MAVLink packet
     *
     * @return the packet
     */
    @Override
    public MAVLinkPacket pack() {
        MAVLinkPacket packet = new MAVLinkPacket();
        packet.len = MAVLINK_MSG_LENGTH;
        // Every packed message carries fixed sender ids, whatever sysid and compid this object
        // holds.
        packet.sysid = 255;
        packet.compid = 192;
        packet.msgid = MAVLINK_MSG_ID_SAMPLE_CURRENT;
        
        // Write order sets the byte layout, so it must match the read order in unpack field for
        // field.
        packet.payload.putLong(time * 1000);
        packet.payload.putInt((int) Math.round(this.lat * 10000000.0));
        packet.payload.putInt((int) Math.round(this.lng * 10000000.0));
        packet.payload.putInt(Math.round(this.water_v));
        packet.payload.putByte(this.wp_n);
        packet.payload.putByte(this.water_n);
        packet.payload.putByte(this.depth);

        return packet;
    }

    /**
     * Decodes the payload into appropriate message fields
     *
     * @param payload the payload
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Rewind first so reading starts at the first byte even if the payload was read before.
        payload.resetIndex();

            // Long division truncates, so 1500 becomes 1 and 999 becomes 0.
            this.time = payload.getLong() / 1000;
            // Fixed-point value scaled by ten million, so 473977418 becomes 47.3977418.
            this.lat = (float) (payload.getInt() / 10000000.0);
            this.lng = (float) (payload.getInt() / 10000000.0);
            // Read without scaling, so the raw integer is stored as the float.
            this.water_v = payload.getInt();
            // Java bytes are signed, so wire values above 127 come back negative.
            this.wp_n = payload.getByte();
            this.water_n = payload.getByte();
            this.depth = payload.getByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_sample_current() {
        msgid = MAVLINK_MSG_ID_SAMPLE_CURRENT;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_sample_current(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SAMPLE_CURRENT;
        // Ids are copied from the packet before decoding, so they reflect the received sender
        // rather than the defaults pack would use.
        unpack(mavLinkPacket.payload);
    }
}
