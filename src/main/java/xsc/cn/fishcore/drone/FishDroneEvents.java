package xsc.cn.fishcore.drone;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event of the fish drone to its listeners. The list is copied on change, so listeners
 * may be added or removed while an event is being sent, from a listener or another thread.
 */
public class FishDroneEvents extends FishDroneVariable {
    private CopyOnWriteArrayList<FishDroneInterfaces.FishOnDroneListener> listeners = new CopyOnWriteArrayList<>();

    public FishDroneEvents(FishDrone drone) {
        super(drone);
    }

    public void addDroneListener(FishDroneInterfaces.FishOnDroneListener listener) {
        // A listener added twice is held once, so it gets each event once and one remove takes it
        // out.
        listeners.addIfAbsent(listener);
    }

    public void removeDroneListener(FishDroneInterfaces.FishOnDroneListener listener) {
        listeners.remove(listener);
    }

    public void notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType event) {
        // Iterates a snapshot: a listener added during the loop gets the next event. An exception
        // from a listener stops the rest.
        for (FishDroneInterfaces.FishOnDroneListener listener : listeners) {
            listener.onDroneEvent(event, myDrone);
        }
    }
}
