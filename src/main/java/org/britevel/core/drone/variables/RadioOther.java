/*
 * Estimates link quality from MAVLink sequence numbers. setPacketSeq receives each packet's
 * sequence and message id, counts gaps as lost packets, and getRadioRssi reports the received
 * share as a percentage from 0 to 100. Counting starts only after the first packet following a
 * reset and then a heartbeat. When a packet arrives at least 5 seconds after the last decay, both
 * counters are scaled by 0.8, so the figure leans toward recent traffic.
 */
package org.britevel.core.drone.variables;

import com.MAVLink.Messages.ardupilotmega.msg_heartbeat;

import java.util.Date;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class RadioOther extends DroneVariable {
	private long lastPacketTime;
	public boolean isReset = true;
	public boolean hasHeartBeat = false;
	private float lostPacket;
	private float packetNum;
	
	private int lastSeq;
	private long lastPacketLostTime = new Date().getTime();
	private static int MSG_ID_RADIO_STATUS = 109;
	private static int MSG_ID_RADIO = 166;
	private static int SEQ_RANGE = 256;
	
	public RadioOther(Drone drone) {
		super(drone);
	}

	public void setPacketSeq(int seq,int msgId) {
		if(msgId == MSG_ID_RADIO||msgId == MSG_ID_RADIO_STATUS)
			return ;// the radios' own messages are ignored
		if(isReset){
			lastSeq = seq;
			isReset = false;
			hasHeartBeat = false;
			return ;
		}
		if(msgId == msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT){//a heartbeat
			lastSeq = seq;
			hasHeartBeat = true;
			return ;
		}
		if(!hasHeartBeat){
			// no loss counting until a heartbeat has been received
			return;
		}
		int expectedSeq = lastSeq +1;
		// The sequence wraps at 256, so a lastSeq of 255 expects 0.
		expectedSeq = expectedSeq % SEQ_RANGE;
		// A repeated sequence number counts as received, not lost.
		if(seq == expectedSeq||seq == lastSeq){
			
		}else{
			int step = 1;
			if(seq<expectedSeq){
				// Wrapped gap: expected 250 and seq 3 gives 256 - 250 + 3 = 9 lost (250..255 and
				// 0..2).
				step = SEQ_RANGE - expectedSeq + seq;
			}else {
				// Expected 7 and seq 10 gives 3 lost (7, 8, 9).
				step = seq - expectedSeq;
			}
			lostPacket += step;
		}
		packetNum++;
		lastSeq = seq;
		if(lastPacketLostTime+5*1000<new Date().getTime()){
			lastPacketLostTime = new Date().getTime();
			lostPacket = lostPacket*0.8f;
			packetNum = packetNum*0.8f;
		}
		lastPacketTime = new Date().getTime();
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.RADIO);
	}
	public int getRadioRssi() {
		int rssi =0;
		// After 15 seconds with no counted packet, the link reads 0.
		if(new Date().getTime()-lastPacketTime>15*1000){
			return 0;
		}
		if(packetNum+lostPacket ==0){
			return 0;
		}
        // For example, 80 received and 20 lost gives 80.
        rssi = (int) ((packetNum/(packetNum+lostPacket))*100.0);
		return rssi>=100?100:rssi;
	}
}
