package xsc.cn.fishcore.entity;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;
import xsc.cn.fishcore.drone.FishDroneVariable;
import xsc.cn.fishmsg.entity.rev.SystemInfoRevMsg;

public class FishSystemInfo extends FishDroneVariable {
    private short hardVersion1;
    private short hardVersion2;
    private short softVersion1;
    private short softVersion2;

    public FishSystemInfo(FishDrone myDrone) {
        super(myDrone);

        hardVersion1 = 0x00;
        hardVersion2 = 0x00;
        softVersion1 = 0x00;
        softVersion2 = 0x00;
    }

    /**
     * Keeps the first four slots of m.sdatas, which must have at least four entries, as the
     * versions, then raises SYSTEMINFO.
     */
    public void setSystemInfo(SystemInfoRevMsg m) {
        short[] s = m.sdatas;
        hardVersion1 = s[0];
        hardVersion2 = s[1];
        softVersion1 = s[2];
        softVersion2 = s[3];
        myDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.SYSTEMINFO);
    }
}
