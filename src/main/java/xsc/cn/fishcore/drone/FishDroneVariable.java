/*
 * Base for state holders that need the drone owning them.
 */
package xsc.cn.fishcore.drone;

public class FishDroneVariable {
    protected FishDrone myDrone;

    public FishDroneVariable(FishDrone drone) {
        this.myDrone = drone;
    }
}
