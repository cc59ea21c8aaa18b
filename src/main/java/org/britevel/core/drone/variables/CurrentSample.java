package org.britevel.core.drone.variables;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

/**
 * Local boat parameters: current sample number, water deep,  and collection bottle water level
 */
public class CurrentSample extends DroneVariable {

    /**
     * Water sample for output
     */
    public double waterVolum;

    public int sampleNum;

    public int deeper;

    public CurrentSample(Drone myDrone) {
        super(myDrone);
    }

    public void setValue(double waterVolum, int sampleNum,int deeper){
        this.waterVolum = waterVolum;
        this.sampleNum = sampleNum;
        this.deeper = deeper;
        // Fields are assigned before the event fires, so listeners reading this object see all
        // three new values together.
        myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.CURRENTSAMPLE);
    }
}
