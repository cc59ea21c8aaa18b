/*
 * Hosts a sonar-style depth display: a drawing view, an edge view and a coordinate label are wired
 * together in onCreateView. Between onStart and onStop the fragment listens to the app-wide
 * FishDrone. It passes each FISHDATA event to the drawing view and shows a toast on SUCCESS. The
 * drawing view reports back through OnUpdateCoordinateFish to refresh the label and edge view. A
 * handle button slides an overlay panel in or out over 400 ms and sets the static
 * FishDeeperView.dispatchTouch flag when each slide finishes.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;
import cn.jalritro.fish.common.deeper2.FishCoordinateView;
import cn.jalritro.fish.common.deeper2.FishDeeperEdgeView;
import cn.jalritro.fish.common.deeper2.FishDeeperView;
import cn.jalritro.fish.common.util.ConvertUtil;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;
import xsc.cn.fishcore.entity.FishData;

public class DeeperFishFragment2 extends Fragment implements FishDroneInterfaces.FishOnDroneListener
        ,FishDeeperView.OnUpdateCoordinateFish
{
    public ImageView rightButton;
    public RelativeLayout relativeLayout=null;
    /**
     * True while the panel is hidden, so the next tap on the handle slides it in.
     */
    boolean isDevelop=true;
    FishCoordinateView coordinateView=null;
    FishDeeperView deeperView=null;
    FishDeeperEdgeView deeperEdgeView=null;
    FishDrone fishDrone=null;
    MyApplication myApp=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view=inflater.inflate(R.layout.fragment_deeper_fish2,null);
        rightButton=(ImageView)view.findViewById(R.id.right_image_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImage();
            }
        });
        relativeLayout=(RelativeLayout)view.findViewById(R.id.draw_fish_layout2);
        coordinateView=(FishCoordinateView)view.findViewById(R.id.coord_text);
        deeperView=(FishDeeperView)view.findViewById(R.id.draw_deeper);
        deeperEdgeView=(FishDeeperEdgeView)view.findViewById(R.id.draw_edge_deeper);
        // The drone comes from the application object, so fragments sharing MyApplication see the
        // same FishDrone; it may be null, which onStart and onStop check.
        myApp=(MyApplication) getActivity().getApplicationContext();
        fishDrone=myApp.fishDrone;
        // Passing this lets the drawing view report back through updateCoordinate and updateEdge.
        deeperView.init(fishDrone,this);
        deeperView.initColor();
        deeperEdgeView.initColor();
        // The panel starts fully transparent; develop makes it opaque just before sliding it in.
        relativeLayout.setAlpha(0);
        return view;
    }

    public void updateColor(){
        // Colors may be refreshed before onCreateView has run; both views are assigned together
        // there, so checking one covers both.
        if(deeperView!=null) {
            deeperView.initColor();
            deeperEdgeView.initColor();
        }
    }


    /**
     * The flag flips as soon as an animation starts, so a second tap during a 400 ms slide starts
     * the opposite slide at once.
     */
    public void rightImage(){
        if(isDevelop){
            relativeLayout.startAnimation(develop());
            isDevelop=false;
        }else{
            relativeLayout.startAnimation(disDevelop());
            isDevelop=true;
        }
    }

    /**
     * Needs onCreateView to have run first, since deeperView and myApp are only set there.
     */
    public void init(){
        deeperView.cleanFlag=true;
        myApp.setOnDrawListener(deeperView);
    }

    @Override
    public void onStart() {
        if(fishDrone!=null) {
            fishDrone.events.addDroneListener(this);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if(fishDrone!=null) {
            fishDrone.events.removeDroneListener(this);
        }
        deeperView.cleanFlag=true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public Animation develop(){
        relativeLayout.setAlpha(1);
        // Slides from one panel width to the right (x from 1.0 to 0.0 of its own width) back to
        // its laid-out place, with no vertical motion.
        Animation anima= new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f
        );
        anima.setDuration(400);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightButton.setImageResource(R.drawable.ic_show_handle_narrow);
                FishDeeperView.dispatchTouch=true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anima;
    }

    public Animation disDevelop(){
        // Reverse slide, from its place to one panel width to the right. fillAfter is not set, so
        // the panel snaps back when the slide ends; the end handler hides it by setting alpha to
        // 0.
        Animation anima= new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,
                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f
        );
        anima.setDuration(400);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rightButton.setImageResource(R.drawable.ic_show_handle_draw);
                relativeLayout.setAlpha(0);
                FishDeeperView.dispatchTouch=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anima;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    public int getRealWidth(){
        // Width of the drawing view plus 50 dp, converted to pixels for the current context by
        // ConvertUtil.
        return deeperView.getWidth()+ ConvertUtil.dip2px(getContext(),50);
    }

    @Override
    public void updateCoordinate(float coordinate) {
        coordinateView.setCoordinate(coordinate);
    }

    @Override
    public void updateEdge(float deeper,FishData data) {
        deeperEdgeView.updateEdge(deeper,data);
    }

    public void setHalf(boolean half){
        deeperView.setIsHalf(half);
    }

    @Override
    public void onDroneEvent(FishDroneInterfaces.FishDroneEventsType event, FishDrone drone) {

        switch (event) {
            case SUCCESS:
                Toast.makeText(getContext(),R.string.set_home_success,Toast.LENGTH_SHORT).show();
                break;
            // Each FISHDATA event hands the drone to the drawing view for a new frame; events
            // other than SUCCESS and FISHDATA are ignored.
            case FISHDATA:
                deeperView.newDraw(drone);
            default:
                break;
        }
    }
}
