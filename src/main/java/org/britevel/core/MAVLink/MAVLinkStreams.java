package org.britevel.core.MAVLink;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPacket;

/**
 * The two sides of the MAVLink link: the app sends through a MAVLinkOutputStream (MAVLinkClient)
 * and gets the link's news through a MavlinkInputStream (MyApplication).
 */
public class MAVLinkStreams {

	/**
	 * Takes packets already built by a message's pack method.
	 */
	public interface MAVLinkOutputStream {
		void sendMavPacket(MAVLinkPacket packet);

		boolean isConnected();

		void queryConnectionState();

		void toggleConnectionState();

		void setModeRun(boolean modeRun);
	}

	public interface MavlinkInputStream {
		void notifyConnected();

		void notifyDisconnected();

		void notifyConnectError();

		/**
		 * Called with each message decoded from the link.
		 */
		void notifyReceivedData(MAVLinkMessage msg);

		/**
		 * A sonar message that came over the boat's link.
		 */
		void notifyReceivedFishData(Object msg);

		void notifyReceiveMatchData(int data);
	}
}
