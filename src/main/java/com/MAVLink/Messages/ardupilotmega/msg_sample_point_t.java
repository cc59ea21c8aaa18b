package com.MAVLink.Messages.ardupilotmega;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkPayload;

/**
 * Depth sample points that will be transmitted back to boat
 */
public class msg_sample_point_t extends MAVLinkMessage {
    public static final int MAVLINK_MSG_ID_SAMPLE_POINTS = 179;
    /**
     * Payload size in bytes: 8 for time, 4 each for lat, lng and water_v, and 1 each for the three
     * byte fields, giving 23.
     */
    public static final int MAVLINK_MSG_LENGTH = 23;
    private static final long serialVersionUID = 179L;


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
     * Velocity of the water parcel
     */
    public float water_v;
    
    /**
     * Waypoint that this sample concerns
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
        packet.msgid = MAVLINK_MSG_ID_SAMPLE_POINTS;
        
        // Write order sets the byte layout, so it must match the read order in unpack field for
        // field.
        packet.payload.putLong(time * 1000);
        packet.payload.putInt((int) Math.round(this.lat * 10000000.0));
        packet.payload.putInt((int) Math.round(this.lng * 10000000.0));
        packet.payload.putInt(Math.round(this.water_v * 1000));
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

            // Long division truncates, so 1500 becomes 1.
            this.time = payload.getLong() / 1000;
            // Fixed-point value scaled by ten million, so 473977418 becomes 47.3977418.
            this.lat = (float) (payload.getInt() / 10000000.0);
            this.lng = (float) (payload.getInt() / 10000000.0);
            // Scaled by a thousand, so 2500 becomes 2.5.
            this.water_v = (payload.getInt() / 1000f);
            // Java bytes are signed, so wire values above 127 come back negative.
            this.wp_n = payload.getByte();
            this.water_n = payload.getByte();
            this.depth = payload.getByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_sample_point_t() {
        msgid = MAVLINK_MSG_ID_SAMPLE_POINTS;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_sample_point_t(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_SAMPLE_POINTS;
        unpack(mavLinkPacket.payload);
    }
}
