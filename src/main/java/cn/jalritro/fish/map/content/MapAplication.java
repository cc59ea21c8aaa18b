/*
 * Application base class that picks a map provider at start-up: a subclass sets mapUser in
 * setMapUser, and onCreate then runs MapsInitializer for every value except NONE. If
 * initialisation throws, mapUser is switched to NONE, so it ends as NONE whenever start-up of the
 * map library failed.
 */
package cn.jalritro.fish.map.content;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.maps.MapsInitializer;

public abstract class MapAplication extends MultiDexApplication {
    public enum MapUser{
        GOOGLEMAP,
        AMAP,
        XSCMAP,
        NONE
    }

    public MapUser mapUser ;

    @Override
    public void onCreate() {
        super.onCreate();
        // setMapUser must assign mapUser before the switch, because a switch on a null enum throws
        // NullPointerException.
        setMapUser();
        switch (mapUser){
            case GOOGLEMAP:
                try {
                    MapsInitializer.initialize(this);
                }
                catch (Exception e){
                    mapUser = MapUser.NONE;
                }
                break;
            case AMAP:
                try {
                    MapsInitializer.initialize(this);
                }
                catch (Exception e){
                    mapUser = MapUser.NONE;
                }
                break;
            case XSCMAP:
                try {
                    MapsInitializer.initialize(this);
                }
                catch (Exception e){
                    mapUser = MapUser.NONE;
                }
                break;
            case NONE:
                break;
        }
    }

    /**
     * Called once from onCreate, before any map initialisation; implementations assign mapUser
     * here.
     */
    public abstract void setMapUser();
}
