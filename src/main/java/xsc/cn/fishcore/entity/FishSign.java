/*
 * Keeps the latest signal value and raises a SIGN event every time it is set, even when the value
 * is unchanged.
 */
package xsc.cn.fishcore.entity;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;
import xsc.cn.fishcore.drone.FishDroneVariable;

public class FishSign extends FishDroneVariable{

    public int signV = 0;
    public FishSign(FishDrone myDrone) {
        super(myDrone);
    }

    public void setSignV(int v) {
        signV = v;
        myDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.SIGN);
    }
}
