/*
 * Runs a compass offset calibration from raw IMU samples. The button requests the raw data stream,
 * registers the fragment as a drone listener and starts a task that shows a progress dialog. The
 * task zeroes the offsets and spends 5 seconds discarding samples. It then collects samples for 55
 * seconds, keeping at most three per 20-unit X/Y cell. The copied points go to native countParams,
 * whose first three results are sent as COMPASS_OFS_X/Y/Z. list and mapV are shared between the
 * event thread and the task thread under the lock on list. Dismissing the dialog stops the stream,
 * drops the listener and cancels the task.
 */
package cn.jalritro.fish.common.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.britevel.core.MAVLink.MavLinkParameters;
import org.britevel.core.MAVLink.MavLinkStreamRates;
import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.parameters.Parameter;

public class ImuFragment extends Fragment implements DroneInterfaces.OnDroneListener, DialogInterface.OnDismissListener {
    /**
     * setParams pairs these with result entries by index, so the result must hold at least three
     * values.
     */
    static String[] names = {"COMPASS_OFS_X","COMPASS_OFS_Y","COMPASS_OFS_Z"};
    static String[] outName = {"COMPASS_EXTERNAL","COMPASS_ORIENT"};
    /**
     * Each entry is {x, y, 0} with the current mag offsets subtracted.
     */
    public List<float[]> list = new ArrayList<>();
    MyFloat dataCount = new MyFloat();//用于记录每次过来的值
    Drone drone = null;
    MyAsyncTask mat = null;
    /**
     * Maps each grid-cell key to the number of samples seen in that cell.
     */
    Map<String, Integer> mapV = new HashMap<>();
    /**
     * Set while countWriteParams copies and computes, so late events add no samples. It is
     * volatile because the event thread reads it.
     */
    volatile boolean noChange = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstaneState) {
        View view = inflater.inflate(R.layout.fragment_imu, container, false);
        drone = ((MyApplication) getActivity().getApplicationContext()).drone;
        ((Button) view.findViewById(R.id.start_cal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beginImu();
            }
        });
        return view;
    }


    /**
     * Keeps the dialog together with its inflated view so the task can find its progress widgets.
     */
    class DialogInfo{
        public Dialog dialog = null;
        public View view = null;
        public DialogInfo(Dialog dialog,View view){
            this.dialog = dialog;
            this.view = view;
        }
    }
    // 显示一个自定义的dialog
    public DialogInfo bulidOpenDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.are_imu);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_imu, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Dismissal, whether by the task or by the user, runs onDismiss.
        alertDialog.setOnDismissListener(this);
        alertDialog.show();
        return new DialogInfo( alertDialog, view);
    }

    /**
     * Needs at least 10 samples. It copies them under the lock so the native call sees a fixed
     * array, and it resets noChange on both the failure and the success path.
     */
    public boolean countWriteParams(){
        if(list.size()<10){
            return false;
        }
        noChange = true;
        float[][] points;
        synchronized (list) {
            points = new float[list.size()][3];
            for (int i=0;i<list.size();i++){
                points[i][0] = list.get( i )[0];
                points[i][1] = list.get( i )[1];
                points[i][2] = list.get( i )[2];
            }
        }
        double[] result = null;
        try {
            result = countParams( points );
        } catch (Exception e) {
            e.printStackTrace();
            noChange = false;
            return false;
        }
        setParams(result);
        noChange = false;
        return true;
    }
    /**
     * Sends the whole set of parameters twice, 50 ms apart.
     */
    public void setParams(double[] params){
        int i=0;
        for(i=0;i<names.length;i++){
            MavLinkParameters.sendParameter(drone, new Parameter( names[i], params[i], 3) );
        }
        try {
            Thread.sleep(50);
        }catch (Exception e){

        }
        for(i=0;i<names.length;i++){
            MavLinkParameters.sendParameter(drone, new Parameter( names[i], params[i], 3) );
        }
    }
    public class MyFloat{
        private int div = 20;
        public float[] getValues(){
            // Integer division truncates toward zero. For example, X=45 and Y=-30 give "2,-1,0",
            // while any X from -19 to 19 falls into cell 0. Bucketing uses raw values, but the
            // returned point has the offsets subtracted.
            String str = String.valueOf((int)(drone.imu.getX()/div))+","+String.valueOf((int)(drone.imu.getY()/div))+",0";
            //筛选，每个区间只可以有三个值
            if(mapV.containsKey(str)){
                try {
                    mapV.put(str, mapV.get(str) + 1);
                }catch (Exception e){
                    mapV.put(str, 1);
                }
                // The fourth and later samples in a cell return null and are dropped.
                if(mapV.get(str)>3){
                    return null;
                }
            }else {
                mapV.put(str, 1);
            }
            return new float[]{drone.imu.getX() - drone.sos.magOffsetX,drone.imu.getY() - drone.sos.magOffsetY, 0};
        }
    }

    @Override
    public void onDroneEvent(DroneInterfaces.DroneEventsType event, Drone drone) {
        switch (event){
            case IMU_RAW:
                // list and mapV are also cleared and copied by the task's thread.
                synchronized (list) {
                    float[] result = dataCount.getValues();
                    if(result!=null) {
                        if (!noChange) {
                            list.add(result);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Requests the stream at rate 0. This runs on every dismissal, including the task's own in
        // onPostExecute.
        MavLinkStreamRates.requestMavlinkDataStream(drone.MavClient,1,0);
        drone.events.removeDroneListener(this);
        if(mat!=null)
            mat.cancel(true);
    }

    @Override
    public void onDestroy() {
        // A calibration still running ends with its screen: dismissing the dialog cancels the
        // task, so it reports nothing to a detached fragment.
        if(mat!=null)
            mat.dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        drone.events.removeDroneListener(this);
        if(drone.MavClient.isConnected()){
            // Restores the regular stream rates when leaving the screen.
            MavLinkStreamRates.setupStreamRates(drone.MavClient,5,2,1,0,2,0,0,0);
        }

        super.onStop();
    }
    public void beginImu(){
        // Does nothing but toast when there is no link.
        if(drone.MavClient.isConnected()) {
            mapV.clear();
            MavLinkStreamRates.requestMavlinkDataStream(drone.MavClient, 1, 10);
            drone.events.addDroneListener(this);
            list.clear();
            mat = new MyAsyncTask();
            mat.execute();
        }else {
            Toast.makeText(getActivity(), R.string.toast_no_connect, Toast.LENGTH_LONG).show();
        }
    }

    static {
        // countParams is provided by the native library "alg"; if loading fails, class
        // initialization throws.
        System.loadLibrary("alg");
    }
    public native double[] countParams(float[][] points);
    public class MyAsyncTask extends AsyncTask<Void,Integer,Boolean>{
        TextView textTime = null;
        TextView textLen = null;
        ProgressBar progressBar = null;

        Dialog dialog = null;
        /**
         * Builds and shows the dialog, so the task must be constructed on the UI thread.
         */
        public MyAsyncTask(){
            DialogInfo dialogInfo = bulidOpenDialog();
            textTime = (TextView) dialogInfo.view.findViewById(R.id.tip_time);
            textLen = (TextView) dialogInfo.view.findViewById(R.id.tip_len);
            progressBar = (ProgressBar)dialogInfo.view.findViewById(R.id.progress_bar);
            dialog = dialogInfo.dialog;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            double[]xyz = {0,0,0};
            setParams(xyz);
            int i=5;
            //clear Data
            synchronized (list) {
                mapV.clear();
                list.clear();
            }
            while (i>0){
                try {
                    Thread.sleep(1000);
                    MavLinkStreamRates.requestMavlinkDataStream(drone.MavClient, 1, 10);
                    publishProgress(i+55);
                    synchronized (list) {
                        mapV.clear();
                        list.clear();
                    }
                    i--;
                }catch (Exception e){
                    return false;
                }
            }
            // The collection phase publishes 55 down to 1. At the tick where i is 50, after six
            // seconds, an empty list aborts.
            i = 55;
            while (i>0) {
                try {
                    Thread.sleep(1000);
                    publishProgress(i);
                    if(i==50&&list.size()==0){
                        return false;
                    }
                    i--;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return countWriteParams();
        }
        protected void onProgressUpdate(Integer... progress) {
            // The bar moves from 0 at the first tick (60) to 59 at the last (1).
            progressBar.setProgress(60-progress[0]);
            textTime.setText(String.valueOf(progress[0]));
            textLen.setText(String.valueOf(list.size()));
        }

        protected void onPostExecute(Boolean result) {
            // Dismissal also runs onDismiss, which stops the stream and removes the listener
            // before the toast.
            dialog.dismiss();
            if(result){
                Toast.makeText(getActivity(), R.string.imu_success, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(getActivity(), R.string.imu_fail, Toast.LENGTH_LONG).show();
            }
        }
    }
}
