/*
 * Records the data and function fields of a gain or frequency reply.
 */
package xsc.cn.fishcore.entity;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;
import xsc.cn.fishcore.drone.FishDroneVariable;
import xsc.cn.fishmsg.entity.rev.GainAndMHzRevMsg;

public class FishGainAndMHz extends FishDroneVariable {
    public short data;
    public byte function;

    public static short SUCCESSDATA = 254;

    public FishGainAndMHz(FishDrone myDrone) {
        super(myDrone);
        data = 0;
        function = 0;
    }
    public void setGainMHz(GainAndMHzRevMsg m) {
        this.data = m.data;
        this.function = m.function;
        // Only a data value equal to SUCCESSDATA (254) raises SUCCESS; any other value is stored
        // silently.
        if(this.data == SUCCESSDATA) {
            myDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.SUCCESS);
        }
    }
}
