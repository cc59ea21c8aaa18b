/*
 * Turns one sonar frame of echo bin ranges into depths for the water surface, mid-water echoes, a
 * grass layer above the bottom, the bottom band and the echoes below it, and then filters the
 * mid-water echoes into a set of fish. setValues is the entry point: it resets the frame with
 * initData, sorts each echo against the bin of the reported depth, smooths depth, surface, grass
 * thickness and bottom thickness against running values, prunes the maps and notifies the drone's
 * events. oldDeep and recentFish are static, so all instances feed and read one shared history.
 * setRunFishData replays testList rows through the same path, and ParamSetup sends a fish
 * parameter command on a worker thread.
 */
package org.britevel.core.fishing;

import com.MAVLink.Messages.ardupilotmega.msg_fish_param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;

public class FishData implements Cloneable {
    /**
     * Shallowest top depth a mid-water echo may have; setValues drops mapMid entries whose key is
     * below it when it rebuilds the bottom band.
     */
    public static float minV = 0.6f;
    // 测试数据 {深度*10, 水草厚度, 底部偏移}
    public static ArrayList<int[]> testList = new ArrayList<>();
    /**
     * Smoothed depth shared by all instances; 0 means no depth has been accepted yet, and
     * setDeepInit then takes the next depth as is.
     */
    private static float oldDeep = 0;
    /**
     * Kept fish sets of the most recent frames, oldest first, capped at len entries; setValues
     * drops a fish that lies within div of any entry here.
     */
    private static List<Set<Float>> recentFish = new ArrayList<>();
    private static int len = 5;
    public float bottomBegin;// 底坐标开始
    public float bottomDownBegion;// 底部坐标
    public float bottomDownEnd;// 底坐标结束
    public float bottomEnd;// 底坐标结束
    public float deep;//深度值
    /**
     * Depth of one bin (binSize / 100); it converts bin indices to depths and is the distance
     * under which two echoes count as the same.
     */
    public float div;//连续测量的值判定偏差值
    public float grassBegin;// 草坐标开始
    public float grassEnd;// 草坐标结束
    //map <上沿深度，下沿深度>
    public Map<Float, Float> mapMid = new HashMap<>();
    /**
     * Echoes whose top bin lies below the depth bin, keyed by top depth with the lower edge depth
     * as value.
     */
    public Map<Float, Float> mapDown = new HashMap<>();
    public float surfaceLen;// 水面坐标高度
    public float temp;// 温度
    /**
     * Index of the next testList row for setRunFishData; it wraps to 0 after the last row.
     */
    int testRow = 0;
    /**
     * Top bin of each echo for the test replay, filled by initValue; slots 5 to 9 stay 0, and
     * setValues skips them because a zero top bin matches no branch after index 0.
     */
    short[] low = new short[10];
    short[] high = new short[10];
    Drone myDrone;
    /**
     * Bins added below the depth bin to form the lower edge of the bottom echo in initValue.
     */
    private int thick = 25;
    private int thickB = 5;
    Random random = new Random();
    /**
     * Smoothed bottom band thickness (bottomEnd - bottomBegin), weighted 19 to 1 in
     * setDeepDownInit; it rebuilds the bottom band in each frame.
     */
    private float oldEndDeep = 0;
    /**
     * Smoothed grass thickness, weighted 9 to 1 in setGrassInit; grassBegin is set to deep minus
     * this value.
     */
    private float oldEndGrass = 0;
    /**
     * Smoothed surface depth; it also replaces surfaceLen when a frame's depth is rejected.
     */
    private float oldSurface = 0;
    /**
     * Bin size of the previous frame; a change in div makes setValues reuse oldDeep in place of
     * the reported depth.
     */
    private float oldDiv = 0;
    /**
     * Each construction appends all rows again to the static testList, so testRow cycles over
     * every appended copy.
     */
    public FishData(Drone drone){
        myDrone=drone;
        testList.add(new int[]{687,0,0});
        testList.add(new int[]{685,0,0});
        testList.add(new int[]{687,0,0});
        testList.add(new int[]{688,0,0});
        testList.add(new int[]{690,0,0});
        testList.add(new int[]{688,0,0});
        testList.add(new int[]{687,0,0});
        testList.add(new int[]{685,0,0});
        testList.add(new int[]{686,0,0});
        testList.add(new int[]{688,0,0});
        testList.add(new int[]{689,0,0});
        testList.add(new int[]{687,0,0});
        testList.add(new int[]{685,0,0});
        testList.add(new int[]{686,0,0});
        testList.add(new int[]{688,0,0});
        testList.add(new int[]{689,0,0});
        testList.add(new int[]{687,0,0});
        testList.add(new int[]{685,0,0});
        testList.add(new int[]{686,0,0});
        testList.add(new int[]{688,0,0});

        testList.add(new int[]{687,0,0});
        testList.add(new int[]{690,0,0});
        testList.add(new int[]{695,0,0});
        testList.add(new int[]{699,0,0});
        testList.add(new int[]{704,0,0});
        testList.add(new int[]{707,0,0});
        testList.add(new int[]{710,0,0});
        testList.add(new int[]{712,0,0});
        testList.add(new int[]{714,0,0});
        testList.add(new int[]{718,0,0});

        testList.add(new int[]{718,0,0});
        testList.add(new int[]{721,0,0});
        testList.add(new int[]{724,0,0});
        testList.add(new int[]{728,0,0});
        testList.add(new int[]{735,0,0});
        testList.add(new int[]{740,0,0});
        testList.add(new int[]{744,0,0});
        testList.add(new int[]{747,0,0});
        testList.add(new int[]{751,0,0});
        testList.add(new int[]{755,0,0});

        testList.add(new int[]{758,0,0});
        testList.add(new int[]{759,0,0});
        testList.add(new int[]{764,0,0});
        testList.add(new int[]{763,0,0});
        testList.add(new int[]{768,0,0});
        testList.add(new int[]{771,0,0});
        testList.add(new int[]{775,0,0});
        testList.add(new int[]{780,0,0});

testList.add(new int[]{783,0,4});
        testList.add(new int[]{786,0,3});
        testList.add(new int[]{789,0,3});
        testList.add(new int[]{787,8,3});
        testList.add(new int[]{788,12,3});
        testList.add(new int[]{789,14,4});
        testList.add(new int[]{787,17,4});
        testList.add(new int[]{786,17,3});
        testList.add(new int[]{786,16,3});
        testList.add(new int[]{788,18,4});
        testList.add(new int[]{789,17,3});
        testList.add(new int[]{787,18,3});
        testList.add(new int[]{789,16,3});
        testList.add(new int[]{788,14,4});
        testList.add(new int[]{787,14,1});

        testList.add(new int[]{785,11,1});
        testList.add(new int[]{786,12,0});
        testList.add(new int[]{787,12,0});
        testList.add(new int[]{785,14,0});
        testList.add(new int[]{782,5,0});
        testList.add(new int[]{780,9,0});
        testList.add(new int[]{777,11,0});
        testList.add(new int[]{771,6,0});
        testList.add(new int[]{769,4,0});
        testList.add(new int[]{767,3,0});
        testList.add(new int[]{762,5,0});
        testList.add(new int[]{759,5,0});
        testList.add(new int[]{751,5,0});
        testList.add(new int[]{746,4,0});
        testList.add(new int[]{741,0,0});

        testList.add(new int[]{738,5,0});
        testList.add(new int[]{730,12,0});
        testList.add(new int[]{726,11,0});
        testList.add(new int[]{720,9,0});
        testList.add(new int[]{718,5,0});
        testList.add(new int[]{711,4,0});
        testList.add(new int[]{707,3,0});
        testList.add(new int[]{703,0,0});

        testList.add(new int[]{699,0,0});
        testList.add(new int[]{690,0,0});
        testList.add(new int[]{687,0,0});
        testList.add(new int[]{680,0,0});
        testList.add(new int[]{677,0,0});
        testList.add(new int[]{670,0,0});
        testList.add(new int[]{669,0,0});
        testList.add(new int[]{663,0,0});
        testList.add(new int[]{659,0,0});
        testList.add(new int[]{655,0,0});
        testList.add(new int[]{647,0,0});
        testList.add(new int[]{640,0,0});
        testList.add(new int[]{638,0,0});
        testList.add(new int[]{633,0,0});
        testList.add(new int[]{628,0,0});
        testList.add(new int[]{622,0,0});
        testList.add(new int[]{617,0,0});
        testList.add(new int[]{613,0,0});
        testList.add(new int[]{604,0,0});
        testList.add(new int[]{600,0,0});
        testList.add(new int[]{596,0,0});
        testList.add(new int[]{590,0,0});
        testList.add(new int[]{588,0,0});
        testList.add(new int[]{583,0,0});
        testList.add(new int[]{576,0,0});
        testList.add(new int[]{570,0,0});
        testList.add(new int[]{569,0,0});
        testList.add(new int[]{566,0,0});
        testList.add(new int[]{559,0,0});
        testList.add(new int[]{552,0,0});
        testList.add(new int[]{549,0,0});
        testList.add(new int[]{544,0,0});
        testList.add(new int[]{539,0,0});
        testList.add(new int[]{535,0,0});
        testList.add(new int[]{528,0,0});
        testList.add(new int[]{524,0,0});
        testList.add(new int[]{516,0,0});
        testList.add(new int[]{510,0,0});
        testList.add(new int[]{507,0,0});
        testList.add(new int[]{500,0,0});
        testList.add(new int[]{496,0,0});
        testList.add(new int[]{490,0,0});
        testList.add(new int[]{488,0,0});
        testList.add(new int[]{480,0,0});
        testList.add(new int[]{476,0,0});
        testList.add(new int[]{470,0,0});
        testList.add(new int[]{469,0,0});
        testList.add(new int[]{465,0,0});
        testList.add(new int[]{459,0,0});
        testList.add(new int[]{454,0,0});
        testList.add(new int[]{449,0,0});
        testList.add(new int[]{445,0,0});
        testList.add(new int[]{439,0,0});
        testList.add(new int[]{434,0,0});
        testList.add(new int[]{428,0,0});
        testList.add(new int[]{422,0,0});
        testList.add(new int[]{416,0,0});
        testList.add(new int[]{410,0,0});
        testList.add(new int[]{408,0,0});
        testList.add(new int[]{401,0,0});
        testList.add(new int[]{396,0,0});
        testList.add(new int[]{390,0,0});
        testList.add(new int[]{388,0,0});
        testList.add(new int[]{382,0,0});
        testList.add(new int[]{376,0,0});
        testList.add(new int[]{371,0,0});
        testList.add(new int[]{369,0,0});
        testList.add(new int[]{362,0,0});
        testList.add(new int[]{359,0,0});
        testList.add(new int[]{352,0,0});
        testList.add(new int[]{349,0,0});
        testList.add(new int[]{343,0,0});
        testList.add(new int[]{339,0,0});
        testList.add(new int[]{330,0,0});
        testList.add(new int[]{328,0,0});
        testList.add(new int[]{320,0,0});
        testList.add(new int[]{316,0,0});
        testList.add(new int[]{310,0,0});
        testList.add(new int[]{307,0,0});
        testList.add(new int[]{306,0,0});
        testList.add(new int[]{305,0,0});
        testList.add(new int[]{304,0,0});
        testList.add(new int[]{303,0,0});
        testList.add(new int[]{302,0,0});
        testList.add(new int[]{301,0,6});
        testList.add(new int[]{302,0,7});
        testList.add(new int[]{304,0,8});

        testList.add(new int[]{305,0,9});
        testList.add(new int[]{305,0,10});
        testList.add(new int[]{306,0,10});
        testList.add(new int[]{304,0,11});
        testList.add(new int[]{302,0,12});
        testList.add(new int[]{303,0,14});
        testList.add(new int[]{305,0,11});
        testList.add(new int[]{306,0,8});
        testList.add(new int[]{304,0,6});

        testList.add(new int[]{305,0,4});
        testList.add(new int[]{302,0,5});
        testList.add(new int[]{303,0,4});
        testList.add(new int[]{305,0,6});
        testList.add(new int[]{306,0,6});
        testList.add(new int[]{304,0,5});
        testList.add(new int[]{305,0,4});
        testList.add(new int[]{305,0,4});
        testList.add(new int[]{302,0,6});
        testList.add(new int[]{303,0,5});

        testList.add(new int[]{305,0,4});
        testList.add(new int[]{306,0,4});
        testList.add(new int[]{304,0,3});
        testList.add(new int[]{305,0,2});
        testList.add(new int[]{304,0,2});
        testList.add(new int[]{305,0,1});
        testList.add(new int[]{305,0,1});
        testList.add(new int[]{302,0,0});
        testList.add(new int[]{303,0,0});
        testList.add(new int[]{305,0,0});
        testList.add(new int[]{303,0,0});
        testList.add(new int[]{305,0,0});
        testList.add(new int[]{306,0,0});
        testList.add(new int[]{304,0,0});
        testList.add(new int[]{305,0,0});
        testList.add(new int[]{303,0,0});
        testList.add(new int[]{305,0,0});
        testList.add(new int[]{306,0,0});
        testList.add(new int[]{304,0,0});
        testList.add(new int[]{305,0,0});
        testList.add(new int[]{302,0,0});
        testList.add(new int[]{303,0,0});
        testList.add(new int[]{304,0,0});
        testList.add(new int[]{305,0,0});
        testList.add(new int[]{306,0,0});
        testList.add(new int[]{307,0,0});
        testList.add(new int[]{310,0,0});
        testList.add(new int[]{316,0,0});
        testList.add(new int[]{320,0,0});
        testList.add(new int[]{328,0,0});
        testList.add(new int[]{330,0,0});
        testList.add(new int[]{339,0,0});
        testList.add(new int[]{342,0,0});
        testList.add(new int[]{349,0,0});
        testList.add(new int[]{353,0,0});
        testList.add(new int[]{359,0,0});
        testList.add(new int[]{364,0,0});
        testList.add(new int[]{369,0,0});
        testList.add(new int[]{370,0,0});
        testList.add(new int[]{376,0,0});
        testList.add(new int[]{380,0,0});
        testList.add(new int[]{388,0,0});
        testList.add(new int[]{390,0,0});
        testList.add(new int[]{396,0,0});
        testList.add(new int[]{400,0,0});
        testList.add(new int[]{407,0,0});
        testList.add(new int[]{410,0,0});
        testList.add(new int[]{416,0,0});
        testList.add(new int[]{420,0,0});
        testList.add(new int[]{428,0,0});
        testList.add(new int[]{430,0,0});
        testList.add(new int[]{436,0,0});
        testList.add(new int[]{444,0,0});
        testList.add(new int[]{449,0,0});
        testList.add(new int[]{452,0,0});
        testList.add(new int[]{459,0,0});
        testList.add(new int[]{462,0,0});
        testList.add(new int[]{469,0,0});
        testList.add(new int[]{470,0,0});
        testList.add(new int[]{476,0,0});
        testList.add(new int[]{480,0,0});
        testList.add(new int[]{488,0,0});
        testList.add(new int[]{490,0,0});
        testList.add(new int[]{496,0,0});
        testList.add(new int[]{500,0,0});
        testList.add(new int[]{507,0,0});
        testList.add(new int[]{510,0,0});
        testList.add(new int[]{516,0,0});
        testList.add(new int[]{520,0,0});
        testList.add(new int[]{528,0,0});
        testList.add(new int[]{530,0,0});
        testList.add(new int[]{539,0,0});
        testList.add(new int[]{543,0,0});
        testList.add(new int[]{549,0,0});
        testList.add(new int[]{554,0,0});
        testList.add(new int[]{559,0,0});
        testList.add(new int[]{563,0,0});
        testList.add(new int[]{569,0,0});
        testList.add(new int[]{570,0,0});
        testList.add(new int[]{576,0,0});
        testList.add(new int[]{580,0,0});
        testList.add(new int[]{588,0,0});
        testList.add(new int[]{590,0,0});
        testList.add(new int[]{596,0,0});
        testList.add(new int[]{600,0,0});
        testList.add(new int[]{610,3,0});
        testList.add(new int[]{617,4,0});
        testList.add(new int[]{622,6,0});
        testList.add(new int[]{628,8,0});
        testList.add(new int[]{630,10,0});
        testList.add(new int[]{638,6,0});
        testList.add(new int[]{640,4,0});
        testList.add(new int[]{647,3,0});
        testList.add(new int[]{650,2,0});
        testList.add(new int[]{657,1,0});
        testList.add(new int[]{659,0,0});
        testList.add(new int[]{663,0,0});
        testList.add(new int[]{666,0,0});
        testList.add(new int[]{676,0,0});

    }

    /**
     * Feeds the next test row into setValues: initValue first fills low and high from the row,
     * then the first column divided by 10 is passed as depth, with temperature 12 and bin size 5
     * (div 0.05). For the row {687,0,0}, setValues gets 68.7 and makes deep 6.87.
     */
    public void setRunFishData(){
        int[] row = testList.get(testRow);

        initValue(row[0], row[1],  row[2]);

        setValues(
                row[0] / 10f,
                (short)12,
                (byte)5,
                low,
                high
                );

        testRow++;
        if(testRow > testList.size() - 1){
            testRow = 0;
        }
    }

    /**
     * Builds echo bin pairs for one test row: slot 0 is a surface echo from bin 0 to 13, slot 1 a
     * mid-water echo centred at half the bottom bin when top is non-zero, slot 2 the bottom echo,
     * and slots 3 and 4 echoes below it with random spacing. For {787,8,3}: bottomBin 157, slot 1
     * spans 74 to 82, slot 2 spans 154 to 182, slot 3 starts 25 to 29 bins below 182.
     */
    private void initValue(int deep,int top,int offH){
        low[0] = 0;
        high[0] = 13;
        // Dividing the tenths value by 5 gives the bin at div 0.05: 687 / 5 = 137.4, cast to 137,
        // which matches round(6.87 / 0.05) in setValues.
        short bottomBin = (short) (deep / 5f);
        if(top != 0){
            low[1] = (short) (bottomBin/2f-top/2f);
            high[1] = (short) (low[1] + top);
        }else {
            low[1] = 0;
            high[1] = 0;
        }
        // Starts the bottom echo offH bins above the depth bin, so it still reaches the depth bin
        // and setValues takes it as grass plus bottom.
        low[2] = (short) (bottomBin - offH);
        high[2] = (short) (low[2] + offH + thick);
        // Starts at least 25 bins below the bottom echo, so setValues puts it into mapDown.
        low[3] = (short) (high[2] + 25+  random.nextInt(5));
        high[3] = (short) (low[3] + thickB);
        low[4] = (short) (high[3] + random.nextInt(60));
        high[4] = (short) (low[4] + random.nextInt(4));
    }

    /**
     * 用上次的深度重新计算水草、底部范围并清除过期数据
     */
    public void reValues(){
        // myOldDeep starts at -1, so nothing is recomputed before setValues has run once.
        if(myOldDeep <=0)return;
        deep = myOldDeep;
        setDeepInit();
        // Rebuilds grass and bottom bands from the smoothed thicknesses around the newly smoothed
        // depth, the same way setValues does after it accepts a frame.
        grassBegin = deep - oldEndGrass;
        grassEnd = deep;
        bottomBegin = deep;
        bottomEnd = deep + oldEndDeep;
        bottomDownBegion = bottomEnd;
        // The region below the bottom reaches a quarter of the bottom thickness further down;
        // echoes starting above it are removed from mapDown next.
        bottomDownEnd = bottomEnd + oldEndDeep*0.25f;
        ArrayList<Float> toRemove = new ArrayList<>();
        for (Float key : mapDown.keySet()) {
            if(key<bottomDownEnd){
                toRemove.add(key);
            }
        }
        for (Float key : toRemove) {
            mapDown.remove(key);
        }
        // 删除中部的数据
        toRemove = new ArrayList<>();
        for (final Float key : mapMid.keySet()){
            // Mid-water echoes are kept only if they start below the surface depth and end above
            // grassBegin.
            if(key < surfaceLen || mapMid.get(key) > grassBegin){
                toRemove.add(key);
            }
        }
        for (Float key : toRemove) {
                mapMid.remove(key);
        }
        // Fish are cleared here and are not rebuilt until the next setValues call.
        fish.clear();
    }

    /**
     * Depth of the last frame before smoothing, or the held value when a frame is rejected;
     * reValues starts from it.
     */
    private float myOldDeep = -1;
    private Map<Float, Float> oldMidMap = new HashMap<>();
    /**
     * Count of consecutive frames held at the old depth because the new depth dropped to under
     * half of it.
     */
    private int skipNum = 0;//跟踪误差上浮 skipNum大于等于4停止上浮
    /**
     * Top depths of mid-water echoes kept as fish, sorted ascending so setValues can walk them
     * from deepest to shallowest.
     */
    public Set<Float> fish = new TreeSet<Float>();

    /**
     * depth is in tenths, temperature in tenths, and binSize in hundredths. top
     * and bottom hold the bin index pairs of each echo, with index 0 as the surface echo. Both
     * arrays must have the same length.
     */
    public void setValues(float depth,short temperature,byte binSize,short[] top,short[] bottom){
        // All frame fields and the shared history are updated under this lock, which clone also
        // takes, so a clone never sees a half-built frame.
        synchronized (this) {
            // 清空数据
            initData();
            // depth is divided by 10 to get metres; a reported 68.7 gives 6.87.
            deep = myOldDeep = depth/10f;
            temp = temperature/10f;
            div = binSize / 100f;

            // When the bin size changes, including the first call while oldDiv is still 0, the
            // reported depth is replaced by oldDeep. On the first call oldDeep is 0, so the frame
            // is then rejected by the range check below.
            if(oldDiv != div){
                oldDiv = div;
                deep = myOldDeep = oldDeep;
            }

            // Bin index of the depth, the line echoes are sorted against: 6.87 / 0.05 = 137.4
            // rounds to 137.
            int bottomBin = Math.round(deep / div);

            for (int i = 0; i < top.length; i++) {
                float topDepth = top[i];
                float bottomDepth = bottom[i];
                // Converts bin indices to depths rounded to three decimals: bin 74 at div 0.05
                // gives 3.7.
                topDepth = Math.round(topDepth*div*1000)/1000f;
                bottomDepth = Math.round(bottomDepth*div*1000)/1000f;
                // Slot 0 is the surface echo; only its lower edge is used.
                if(i == 0){
                    surfaceLen = bottomDepth;
                }else if(
                        top[i] <= bottomBin
                                && top[i] != 0
                        ){
                    // An echo that starts at or above the depth bin and reaches it is treated as
                    // grass from its top to the depth, with the bottom band below. Any other echo
                    // above the depth bin is stored as mid-water.
                    if(bottom[i] >= bottomBin){
                        grassBegin = topDepth;
                        grassEnd = deep;
                        setGrassInit();
                        bottomBegin = deep;
                        // Only three quarters of the echo below the depth count as bottom: top
                        // 7.87 and lower edge 9.1 give 7.87 + 1.23 * 0.75 = 8.7925, rounded to
                        // 8.793.
                        bottomEnd = Math.round((deep+(bottomDepth-deep)*3/4)*1000)/1000f;
                        setDeepDownInit();
                    }else {
                        mapMid.put(topDepth,bottomDepth);
                    }
                }else if(top[i] > bottomBin){
                    // Echoes starting below the depth bin; a zero top bin reaches neither branch
                    // and is skipped.
                    mapDown.put(topDepth,bottomDepth);
                }
            }

            //过滤掉无效数据
            if(deep <surfaceLen || deep <0.6 || deep >100){
                // A depth above the surface, under 0.6 or over 100 is rejected, and depth and
                // surface fall back to the smoothed values.
                deep = myOldDeep = oldDeep;
                surfaceLen = oldSurface;
            }else {
                // No echo reached the depth bin, so findDeeper may take the nearest lower echo as
                // the bottom.
                if(bottomBegin == 0 && mapDown.size() > 0){
                    findDeeper(bottomBin);
                }
                //判断是否跟踪误差,此深度大于过去深度两倍减去本条深度 小于本条深度则认为有跟踪误差
                //skipNum大于等于4停止上浮
                if(oldDeep > 2 && (oldDeep - deep) > deep){
                    if(skipNum < 4){
                        deep = myOldDeep = oldDeep;
                        skipNum++;
                        mapMid.clear();
                    }else {
                        skipNum = 0;
                    }
                }else {
                    skipNum = 0;
                }
            }

            // Smoothing runs for accepted and rejected frames alike, so the running values change
            // by at most a fifth (depth) or a fifteenth (surface) of the step.
            setSurfaceInit();
            setDeepInit();
            // Replaces the grass band found in the loop with one of smoothed thickness ending at
            // the smoothed depth.
            grassBegin = deep - oldEndGrass;
            grassEnd = deep;

            // 判断过去数据时候 大于当前值
            if(Math.abs(bottomEnd-bottomBegin) >div || bottomBegin == 0){
                // Runs when the bottom band is thicker than one bin or no bottom was found,
                // rebuilding the bottom and the region below from the smoothed depth and
                // thickness; otherwise bottomDownBegion and bottomDownEnd stay 0 and the maps are
                // not pruned.
                bottomBegin = deep;
                bottomEnd = deep + oldEndDeep;
                bottomDownBegion = bottomEnd;
                bottomDownEnd = bottomEnd + oldEndDeep*0.25f;
                // 删除后部数据
                ArrayList<Float> toRemove = new ArrayList<>();
                for (Float key : mapDown.keySet()) {
                    if(key<bottomDownEnd){
                        toRemove.add(key);
                    }
                }
                for (Float key : toRemove) {
                    mapDown.remove(key);
                }
                // 删除中部的数据
                toRemove = new ArrayList<>();
                for (final Float key : mapMid.keySet()){
                    // Uses minV as the shallow limit here, while reValues uses surfaceLen.
                    if(key < minV || mapMid.get(key) > grassBegin){
                        toRemove.add(key);
                    }
                }
                for (Float key : toRemove) {
                    mapMid.remove(key);
                }
            }

            /**
             * 1.记录鱼的数据 通过过去几次数据判断剔除相近鱼的数据
             * 2.剔除离水面或水草过近的鱼
             */
            // 判断并记录鱼的改变
            for(float f:mapMid.keySet()){
                // Fish were cleared by initData, so only this frame's mid-water keys are
                // candidates, and each has a value in mapMid.
                fish.add(f);
            }

            List<Float> dropped = new ArrayList<>();
            // TreeSet order makes fishArray ascending, so index length - 1 is the deepest.
            Float[] fishArray = new Float[fish.size()];
            fishArray = fish.toArray(fishArray);
            //小深度问题
            float lastKept = -1;
            // Walks fish from deepest to shallowest. Any fish within one bin size (div) of the last
            // kept one is dropped.
            for (int i = fishArray.length - 1; i >= 0; i--) {
                // lastKept is the deepest fish kept so far: with div 0.05, fish at 3.0, 2.97 and
                // 2.5 keep 3.0, drop 2.97 (0.03 apart) and keep 2.5. lastKept moves even when the
                // fish is later dropped by the checks below.
                boolean nearRecent = false;
                float fishDepth = fishArray[i];

                if(lastKept == -1 || lastKept-fishDepth > div){
                    lastKept = fishDepth;
                }else {
                    dropped.add(fishDepth);
                }

                // Drops a fish if any fish from the recent frames lies within div, so only new or
                // moved targets stay.
                for (int j = 0; j < recentFish.size(); j++) {
                    // Compares against every stored frame; the first match within div is enough to
                    // drop the fish.
                    Set<Float> frameFish = recentFish.get(j);
                    Iterator<Float> iterator = frameFish.iterator();
                    while (iterator.hasNext()) {
                        Float f = iterator.next();
                        float distance = Math.abs(fishDepth - f);
                        if (distance <= div) {
                            nearRecent = true;
                            break;
                        }
                    }
                    if (nearRecent) {
                        dropped.add(fishDepth);
                        break;
                    }
                }

                // Fish within 0.2 of the surface are dropped; otherwise the fish's lower edge must
                // lie at least div above grassBegin.
                if(fishDepth - surfaceLen < 0.2){
                    dropped.add(fishDepth);
                }else {
                    float gapToGrass = grassBegin - mapMid.get(fishDepth);
                    if (gapToGrass < div) {
                        dropped.add(fishDepth);
                    }
                }
            }

            // The same depth may appear more than once in dropped; the extra removals do nothing.
            for (Float f : dropped) {
                fish.remove(f);
            }

            // Stores a copy, since fish is cleared at the start of the next frame.
            Set<Float> tempFish = new HashSet<Float>();
            tempFish.addAll(fish);
            recentFish.add(tempFish);
            // Keeps only the last len frames, so a kept fish suppresses nearby fish for at most
            // the next five frames.
            if (recentFish.size() > len) {
                recentFish.remove(0);
            }
        }

        // Copied outside the lock from the finished frame.
        oldMidMap.clear();
        oldMidMap.putAll(mapMid);
        // Listeners are told of the new depth only after the frame is complete.
        myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.TEM_DEPTH);
    }

    private void setDeepInit(){
        if(oldDeep == 0){
            oldDeep = deep;
        }else {
            // Weights the history 4 to 1 and rounds to three decimals: oldDeep 6.87 and deep 6.85
            // give (27.48 + 6.85) / 5 = 6.866.
            oldDeep = deep = Math.round((oldDeep * 4 + deep) / 5d * 1000) / 1000f;
        }
    }
    private void setSurfaceInit(){
        if(oldSurface == 0){
            oldSurface = surfaceLen;
        }else {
            // Weights the history 14 to 1: oldSurface 0.65 and a new 0.8 give (9.1 + 0.8) / 15 =
            // 0.66.
            oldSurface = surfaceLen = Math.round((oldSurface * 14 + surfaceLen) / 15d * 1000) / 1000f;
        }
    }
    private void setGrassInit(){
        // Averages thickness 9 to 1 with no zero check, so the first grass frame starts from 0: a
        // thickness of 0.02 gives 0.002.
        float f = Math.round((oldEndGrass*9+(grassEnd-grassBegin))/10d*1000)/1000f;
        grassBegin = grassEnd - f;
        oldEndGrass = f;
    }
    private void setDeepDownInit(){
        // The first bottom frame sets the thickness outright; later frames weight it 19 to 1, and
        // bottomEnd is moved to match.
        if(oldEndDeep == 0){
            oldEndDeep = bottomEnd - bottomBegin;
        }else {
            bottomEnd = bottomBegin + Math.round((oldEndDeep*19+(bottomEnd-bottomBegin))/20d*1000)/1000f;
            oldEndDeep = bottomEnd - bottomBegin;
        }
    }
    public void initFishDataFile(){
    }
    /**
     * Resets all frame fields before each setValues call; surfaceLen starts at 0.8 until the
     * surface echo replaces it. The smoothed values and recentFish are left untouched.
     */
    public void initData(){
        mapMid.clear();
        mapDown.clear();
        deep =0;
        temp = 0;
        div = 0;
        grassBegin =0;
        grassEnd =0;
        bottomBegin =0;
        bottomEnd =0;
        bottomDownBegion =0;
        bottomDownEnd =0;
        surfaceLen =0.8f;
        fish.clear();
    }
    /**
     * Requires a non-empty mapDown. Picks the echo whose top bin is nearest the depth bin; if its
     * lower edge bin reaches the depth bin it becomes the bottom with zero grass thickness, and
     * the region below runs from bottomEnd to that edge. The chosen echo is removed from mapDown
     * either way.
     */
    private void findDeeper(int bottomBin){
        int nearest = 0;
        float nearestKey = 0;
        for (Float key : mapDown.keySet()) {
            int distance =  Math.abs(bottomBin - Math.round(key/div));
            if(nearest == 0 || distance < nearest){
                nearest = distance;
                nearestKey = key;
            }
        }
        // Three quarters of the span from deep to this lower edge become the bottom, as in
        // setValues.
        float bottomDepth = mapDown.get(nearestKey);
        if(Math.round(bottomDepth/div) >= bottomBin){
            grassBegin = deep;
            grassEnd = deep;
            setGrassInit();
            bottomBegin = deep;
            bottomEnd = Math.round((deep+(bottomDepth-deep)*3/4)*1000)/1000f;
            setDeepDownInit();
            bottomDownBegion = bottomEnd;
            bottomDownEnd = bottomDepth;
        }
        mapDown.remove(nearestKey);
    }

    /**
     * Gives the copy its own maps and fish set; the fish copy is a HashSet, so it is not sorted.
     * Arrays, the drone and other references are shared with the source. Returns null after
     * printing the stack trace if cloning fails.
     */
    public FishData clone() {
        FishData o = null;

        synchronized (this) {
            try {
                o = (FishData) super.clone();
                o.mapMid = new HashMap<>();
                o.mapMid.putAll(mapMid);
                o.mapDown = new HashMap<>();
                o.mapDown.putAll(mapDown);
                o.fish = new HashSet<>();
                o.fish.addAll(fish);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return o;
    }

    /**
     * Singleton that sends command 767 with value 0 or 1 and tracks the mode it last set; errors
     * and deeper are static and fed by setErrors and setDeeper.
     */
    public static class ParamSetup {
        public enum Type {
            shallow,
            deeper
        }

        /**
         * Mode after the last successful send; it starts shallow and changes only inside the
         * worker threads.
         */
        Type type = Type.shallow;

        static ParamSetup setup;

        Thread thread = null;

        public static ParamSetup getInstance(){
            if(setup == null){
                setup = new ParamSetup();
            }
            return setup;
        }

        // 错误过多时切回浅水模式，深度超过3时切换到深水模式
        public void setFishParam(final Drone drone){
            // Ten or more errors send value 0; on success the count resets and the mode becomes
            // shallow. A failed send is ignored, so a later call tries again.
            if(errors >= 10) {
                // Only one send runs at a time; a call made while the previous thread is alive
                // does nothing.
                if (thread != null && thread.isAlive()) {
                    return;
                }
                thread = new Thread() {
                    @Override
                    public void run() {
                        msg_fish_param param = new msg_fish_param();
                        param.cmd = 767;
                        param.value = 0;
                        try {
                            drone.fishParam.sendParam(param);
                            errors = 0;
                            type = Type.shallow;
                        }catch (Exception ignored){
                        }
                    }
                };
                thread.start();

            }else if(deeper > 3 && type == Type.shallow){
                // Reached when errors are under 10 and deeper exceeds 3 while the mode is shallow;
                // after a successful send the mode stays deeper until the error branch runs.
                if (thread != null && thread.isAlive()) {
                    return;
                }
                thread = new Thread() {
                    @Override
                    public void run() {
                        msg_fish_param param = new msg_fish_param();
                        param.cmd = 767;
                        param.value = 1;
                        try {
                            drone.fishParam.sendParam(param);
                            type = Type.deeper;
                        }catch (Exception ignored){
                        }
                    }
                };
                thread.start();
            }
        }

        /**
         * Last value given to setDeeper, compared with 3 in setFishParam.
         */
        static float deeper;

        public void setDeeper(float deeper){
            ParamSetup.deeper = deeper;
        }

        static int errors;

        /**
         * Each call adds one error; only a successful value 0 send in setFishParam resets the
         * count.
         */
        public void setErrors(){
            ParamSetup.errors++;
        }
    }
}
