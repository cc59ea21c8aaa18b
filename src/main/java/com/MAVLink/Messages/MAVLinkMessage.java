package com.MAVLink.Messages;

import java.io.Serializable;

/**
 * Superclass for all MAVLink Messages. Provides abstract methods for turning
 * specific object messages into MAVLink packets and vice versa.
 *
 */
public abstract class MAVLinkMessage implements Serializable {

    /**
     * Fixed serialization ID, so serialized messages stay readable while this class keeps the same
     * shape.
     */
    private static final long serialVersionUID = -7754622750478538539L;

    /**
     * Message ID
     */
    public int msgid;
    /**
     * System ID
     */
    public int sysid;
    /**
     * Component ID
     */
    public int compid;
    /**
     * MAVLink sequence;
     */
    public int myseq;

    /**
     * Abstract method to encode specific field values within a specific
     * MAVLink message into a general MAVLinkPacket object. Used for sending.
     *
     * @return MAVLinkPacket object
     */
    public abstract MAVLinkPacket pack();

    /**
     * Abstract method to unpack a general MAVLink packet into values within the
     * child type. Used for receiving.
     *
     * @param mavLinkPayload
     */
    public abstract void unpack(MAVLinkPayload mavLinkPayload);
}
