/*
 * Bundles the per-device state holders, each built with a back-reference to this drone, together
 * with the stream used to send messages. The holders report changes through the shared events
 * object.
 */
package xsc.cn.fishcore.drone;

import xsc.cn.fishcore.entity.FishData;
import xsc.cn.fishcore.entity.FishGainAndMHz;
import xsc.cn.fishcore.entity.FishManager;
import xsc.cn.fishcore.entity.FishMsgHeartBeat;
import xsc.cn.fishcore.entity.FishSign;
import xsc.cn.fishcore.entity.FishSystemInfo;
import xsc.cn.fishcore.handle.FishMsgStreams;

public class FishDrone {
    /**
     * Declared first because field initializers run in textual order, and the FishManager
     * constructor registers itself with events.
     */
    public final FishDroneEvents events = new FishDroneEvents(this);
    public final FishData fishData = new FishData(this);
    public final FishManager fishManager = new FishManager(this);
    public final FishSign sign  = new FishSign(this);
    public final FishGainAndMHz gainAndMHz  = new FishGainAndMHz(this);
    public final FishSystemInfo systemInfo = new FishSystemInfo(this);
    public FishMsgStreams.FishMsgOutputStream MavClient;
    public final FishMsgHeartBeat hb = new FishMsgHeartBeat(this);

    public FishDrone(FishMsgStreams.FishMsgOutputStream MavClient) {
        this.MavClient = MavClient;
    }
}
