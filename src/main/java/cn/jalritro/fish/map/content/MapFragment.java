/*
 * Fragment base that builds a Google MapView, wraps it in a GoogleMapEntity, and forwards the
 * fragment's lifecycle callbacks to that entity. onCreate creates both the view and mapEntity, so
 * every later callback depends on onCreate having run first. Before building the view it checks
 * Google Play services and, if they are missing, shows the standard error dialog, whose cancel
 * finishes the activity. Subclasses report which provider is in use and receive the
 * MapEntity.onMapReady callback.
 */
package cn.jalritro.fish.map.content;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.jalritro.fish.map.GoogleMapEntity;
import cn.jalritro.fish.map.MapEntity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public abstract class MapFragment extends Fragment implements MapEntity.onMapReady {

    public MapEntity mapEntity = null;
    public View mapView = null;
    /**
     * Request code passed to the Play services error dialog.
     */
    private final static int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 101;

    /**
     * Every branch performs the same services check and builds the same Google map view, so the
     * provider flags do not change the result.
     */
    public View getMapView() {
        if (isGoogleMap()) {
            //loadGoogleMap
            isGooglePlayServicesValid(true);
            return getGoogleMap();
        } else if (isAMap()) {
            //loadAMap
            isGooglePlayServicesValid(true);
            return getGoogleMap();
        }
        isGooglePlayServicesValid(true);
        return getGoogleMap();
    }

    /**
     * Sets mapEntity as a side effect. The local mapView shadows the field; the field is assigned
     * from this return value in onCreate.
     */
    private View getGoogleMap() {
        MapView mapView = new MapView(getActivity(), new GoogleMapOptions());
        mapEntity = new GoogleMapEntity(true, getActivity(), mapView);
        return mapView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede create(): getMapView is what assigns mapEntity, which is null until then.
        mapView = getMapView();
        mapEntity.create(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapEntity.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapEntity.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapEntity.resume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapEntity.saveInstanceState(outState);
    }

    private boolean isGooglePlayServicesValid(boolean isNeedRequest) {
        // Check that Google Play services is available

        try {
            // Any exception in this block, for example from a null activity, is caught below, and
            // the method still returns true.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext());
            // If Google Play services is available
            if (ConnectionResult.SUCCESS == resultCode) {
                // Google Play services is available
                return true;
            } else if (isNeedRequest) {
                // Google Play services was not available for some reason.
                // resultCode holds the error code.
                // 弹出错误的对话框
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), resultCode,
                        GOOGLE_PLAY_SERVICES_REQUEST_CODE, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog finishes the whole host activity.
                                getActivity().finish();
                            }
                        });
                // getErrorDialog returns null when the error code has no recoverable dialog, so
                // the dialog is shown only when one exists.
                if (dialog != null) {
                    dialog.show();
                }

            }
        } catch (Exception e) {

        }

        return true;
    }

    public abstract boolean isAMap();

    public abstract boolean isGoogleMap();

    public abstract boolean isXSCMap();

}
