/*
 * Hosts a sonar drawing view, a coordinate label and a child history fragment, and opens or closes
 * that panel with a sideways slide. onCreateView binds the views and the history child, and
 * afterView then hands this fragment and the application sound pool to the drawing view. Between
 * onStart and onStop the fragment listens to drone events and redraws on TEM_DEPTH. Opening or
 * closing the panel also flips DeeperView.dispatchTouch and the history fragment's scrolling, and
 * setHalf passes the split mode to both.
 */
package cn.jalritro.fish.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.deeper.CoordinateView;
import cn.jalritro.fish.common.deeper.DeeperView;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

public class DeeperFishFragment extends Fragment implements DeeperView.OnUpdateCoordinateFish, DroneInterfaces.OnDroneListener {

    public ImageView rightButton;
    DeeperView imageFishView;
    RelativeLayout relativeLayout;
    CoordinateView coordView;
    Drone drone = null;
    public boolean deeperLow = false;
    /**
     * This is true while the panel is closed, so the next tap opens it; it starts true to match
     * the zero alpha set in afterView.
     */
    boolean isDevelop = true;
    public HistoryDeeperFragment historyFragment = null;
    MyApplication myApp = null;


    public DeeperFishFragment() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_deeper_fish, null);
        rightButton = (ImageView) view.findViewById(R.id.right_image_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImage();
            }
        });
        imageFishView = (DeeperView) view.findViewById(R.id.draw_deeper);
        coordView = (CoordinateView) view.findViewById(R.id.coord_text);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.draw_fish_layout);
        // The history fragment must be declared in this layout, because both animations and
        // setHalf use it without a null check.
        historyFragment = (HistoryDeeperFragment) getChildFragmentManager().findFragmentById(R.id
                .history_deeper_fragment);
        afterView();
        return view;
    }

    public void afterView() {
        // This must run after the views are bound, because it uses relativeLayout and
        // imageFishView.
        myApp = (MyApplication) this.getActivity().getApplicationContext();
        relativeLayout.setAlpha(0);
        drone = myApp.drone;
        imageFishView.init(this, myApp.soundPool);
    }

    public void rightImage() {
        // Each toggle holds the drawing view's monitor while it starts the animation and flips the
        // flag.
        synchronized (imageFishView) {
            if (isDevelop) {
                relativeLayout.startAnimation(develop());
                isDevelop = false;
            } else {
                relativeLayout.startAnimation(disDevelop());
                isDevelop = true;
            }
        }
    }

    @Override
    public void onStart() {
        // Registering here and removing the listener in onStop limits drone events to the time the
        // fragment is started.
        drone.events.addDroneListener(this);
        super.onStart();
    }

    /**
     * This makes the drawing view the application's draw listener and clears it; myApp must
     * already be set by afterView.
     */
    public void init() {
        myApp.setOnDrawListener(imageFishView);
        imageFishView.clean();
    }

    @Override
    public void onStop() {
        drone.events.removeDroneListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The drawing view's memory is released before the fragment is torn down.
        imageFishView.cleanUpMemory();
        super.onDestroy();

    }


    public Animation develop() {
        relativeLayout.setAlpha(1);
        // The panel is made opaque first and then slides in from one own width to the right over
        // 400 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation
                .RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(400);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightButton.setImageResource(R.drawable.ic_show_handle_narrow);
                // Once the panel is open, the static touch flag and the history scroll are both
                // turned on.
                DeeperView.dispatchTouch = true;
                historyFragment.updateScroll(true);

            }
        });
        return animation;
    }

    public Animation disDevelop() {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                rightButton.setImageResource(R.drawable.ic_show_handle_draw);
                // The panel is faded out only after the slide ends, so it stays visible while it
                // moves away.
                relativeLayout.setAlpha(0);
                DeeperView.dispatchTouch = false;
                historyFragment.updateScroll(false);
            }
        });
        return animation;
    }


    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType droneEventsType, Drone drone) {
        switch (droneEventsType) {
            // Only TEM_DEPTH events cause a redraw; every other event type is ignored.
            case TEM_DEPTH:
                imageFishView.newDraw(drone);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void updateCoordinate(float depthDis) {
        coordView.setCoordinate(depthDis);
    }

    /**
     * Half mode hides the history layout and the scale button and turns off its scrolling. Leaving
     * half mode shows only the scale button again, and the layout visibility and canScoll stay as
     * they were.
     */
    public void setHalf(boolean isHalf) {
        imageFishView.setIsHalf(isHalf);
        if (isHalf) {
            historyFragment.layout.setVisibility(View.GONE);
            historyFragment.scaleBigButton.setVisibility(View.GONE);
            historyFragment.chooseView.canScoll = false;
        } else {
            historyFragment.scaleBigButton.setVisibility(View.VISIBLE);
        }
    }
}
