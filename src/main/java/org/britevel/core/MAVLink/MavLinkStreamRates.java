/*
 * Turns stream rates into REQUEST_DATA_STREAM messages. setupStreamRates sends one per stream,
 * eight in all, through requestMavlinkDataStream, which builds, packs and sends each one without
 * waiting for an answer. HeartBeat, for example, passes 3, 2, 1, 0, 2, 1, 0, 0. That asks for
 * extended status at 3 per second and stops EXTRA3, raw sensors and raw controller.
 */
package org.britevel.core.MAVLink;

import com.MAVLink.Messages.ardupilotmega.msg_request_data_stream;

import org.britevel.core.drone.Drone;

/**
 * Asks the boat for its telemetry streams (MAV_DATA_STREAM), rates in messages per second.
 */
public class MavLinkStreamRates {
	/**
	 * Values of MAV_DATA_STREAM; ids 5, 7, 8 and 9 have no constant here and setupStreamRates
	 * never requests them.
	 */
	private static final int MAV_DATA_STREAM_RAW_SENSORS = 1;
	private static final int MAV_DATA_STREAM_EXTENDED_STATUS = 2;
	private static final int MAV_DATA_STREAM_RC_CHANNELS = 3;
	private static final int MAV_DATA_STREAM_RAW_CONTROLLER = 4;
	private static final int MAV_DATA_STREAM_POSITION = 6;
	private static final int MAV_DATA_STREAM_EXTRA1 = 10;
	private static final int MAV_DATA_STREAM_EXTRA2 = 11;
	private static final int MAV_DATA_STREAM_EXTRA3 = 12;

	public static void setupStreamRates(MAVLinkStreams.MAVLinkOutputStream MAVClient, int extendedStatus,
			int extra1, int extra2, int extra3, int position, int rcChannels, int rawSensors, int rawController) {
		requestMavlinkDataStream(MAVClient, MAV_DATA_STREAM_EXTENDED_STATUS, extendedStatus);
		requestMavlinkDataStream(MAVClient, MAV_DATA_STREAM_EXTRA1, extra1);
		requestMavlinkDataStream(MAVClient, MAV_DATA_STREAM_EXTRA2, extra2);
		requestMavlinkDataStream(MAVClient, MAV_DATA_STREAM_EXTRA3, extra3);
		requestMavlinkDataStream(MAVClient, MAV_DATA_STREAM_POSITION, position);
		requestMavlinkDataStream(MAVClient, MAV_DATA_STREAM_RC_CHANNELS, rcChannels);
		requestMavlinkDataStream(MAVClient, MAV_DATA_STREAM_RAW_SENSORS, rawSensors);
		requestMavlinkDataStream(MAVClient, MAV_DATA_STREAM_RAW_CONTROLLER, rawController);
	}

	/**
	 * Starts a stream at rate, or stops it for rate 0.
	 */
	public static void requestMavlinkDataStream(MAVLinkStreams.MAVLinkOutputStream MAVClient, int streamId, int rate) {
		msg_request_data_stream msg = new msg_request_data_stream();
		msg.target_system = Drone.TARGET_SYSTEM;
		msg.target_component = Drone.TARGET_COMPONENT;
		msg.req_stream_id = streamId;
		msg.req_message_rate = rate;
		// Any rate of 0 or below stops the stream, and the rate itself is still sent unchanged.
		msg.start_stop = rate > 0 ? 1 : 0;
		MAVClient.sendMavPacket(msg.pack());
	}
}
