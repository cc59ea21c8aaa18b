/*
 * Holds one processed echo frame. setFishData copies voltage, temperature, depth and sample
 * spacing from a message, then parseColor walks the samples once, grouping depths by scaled
 * intensity in mapColor and collecting fish runs above the bottom into listFishs and mapFishSign.
 * Thresholds and scaling come from the drone's FishManager, so that manager must have processed
 * the message first; listeners learn of the frame through a FISHDATA event.
 */
package xsc.cn.fishcore.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;
import xsc.cn.fishcore.drone.FishDroneVariable;
import xsc.cn.fishmsg.entity.rev.FishDataRevMsg;

public class FishData extends FishDroneVariable implements Cloneable{

    public float vVal = 0;
    public float temVal = 0;

    public float solution = 0.0375f; // 比率，比米
    public float deepVal = 0;

    public int fishhardnessnum = 3; //鱼的最低硬度数量
    public int fishMaxContinueNum = 3; //鱼的最大缝隙数
    public int fishMinBottom = 2; //鱼的线，距离海底的最小距离

    public int deeperNum = 0; // 深度线

    public Map<Integer,List<Float>> mapColor = new HashMap<>(); //秋刀鱼颜色序列层次，key:数据值，value:深度
    public List<Float> listFishs = new ArrayList<>(); // 秋刀鱼点位线

    public TreeMap<Float,Integer> mapFishSign = new TreeMap<>(); // 秋刀鱼值 深度,硬度

    public static float DefaultV = 105.96f;
    public static int FilterV = 20; //小于该值不画
    public static float Ten = 10f;
    public static int zero = 0;

    public FishData(FishDrone myDrone) {
        super(myDrone);

    }

    public void init(FishDataRevMsg m) {
        this.solution = m.solution;
        this.deepVal = m.deepVal;
        // Index of the bottom sample, e.g. 3.0 m at 0.0375 m per sample gives 80; parseColor looks
        // for fish only at or above it.
        deeperNum = (int) (m.deepVal/m.solution);
    }

    public void setFishData(FishDataRevMsg m) {
        mapColor.clear();
        listFishs.clear();
        this.vVal = (m.v & 0xFF) / Ten;
        this.temVal = (m.tem & 0xFFFF) / Ten;
        if (temVal <= 0) temVal = 0;

        init(m);
        mapFishSign.clear();
        parseColor(m.datas);

        if(myDrone == null) return;
        myDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.FISHDATA);
    }

    /**
     * Returns 0 for a sample below the manager's fish threshold; otherwise scales it by
     * FishManager.factor, clamps it to maxV, files depth i*solution under that bucket and returns
     * the raw value.
     */
    public int initColor(int v,int i) {
        if(FilterV > 0 && v < myDrone.fishManager.fishhardness) {
            return 0;
        }
        int index = (int) (v * FishManager.factor);
        if(index > FishManager.maxV) index = FishManager.maxV;

        if(!mapColor.containsKey(index)) {
            mapColor.put(index,new ArrayList<Float>());
        }
        mapColor.get(index).add(i*solution);
        return v;
    }

    private void parseColor(byte[] datas) {
        int size = 0;
        int endNum = 0;
        int strongCount = 0;
        int val = 0;
        int start = 0;
        for (int i = 0; i < datas.length; i++) {
            int v = datas[i] & 0xFF;
            if(v > zero) {
                v = initColor(v, i);
            }

            // Samples above the threshold open or extend a run and add to its sum. Weak samples
            // add to endNum, which is reset only when a run opens, so the gap limit counts weak
            // samples across the whole run. A run still open when the loop ends is not recorded.
            if(deeperNum >= i) {
                if(v > myDrone.fishManager.fishhardness) { // 有数据

                    if(size == 0) {
                        start = i;
                        endNum = 0;
                        val = v;
                        strongCount = 1;
                        size++;
                    } else {
                        strongCount++;
                        val += v;
                    }
                } else {
                    if(size != 0) {
                        endNum++;
                        // Example: strong samples at 60..63 summing 125, weak at 64..66; at i=66
                        // there are 4 strong samples, d=2.25 m is beyond a 1.5 m blind depth and
                        // 80-66=14 samples lie above the bottom, so 2.25 is stored with 125.
                        if(endNum >= fishMaxContinueNum) {
                            if(strongCount >= fishhardnessnum) {
                                float d = start * solution;
                                if(d > myDrone.fishManager.blindDeeper
                                        && deeperNum - i > fishMinBottom) {
                                    listFishs.add(d);
                                    mapFishSign.put(d,val);
                                }
                            }
                            size = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * The containers are new, but the depth lists inside mapColor are the same objects as in this
     * frame; null is returned if cloning throws.
     */
    public FishData clone() {
        FishData fishData = null;
        try {
            fishData = (FishData) super.clone();
            fishData.vVal = this.vVal;
            fishData.temVal = this.temVal;
            fishData.deepVal = this.deepVal;
            fishData.solution = this.solution;
            fishData.mapColor = new HashMap<>();
            fishData.mapColor.putAll(mapColor);
            fishData.listFishs = new ArrayList<>();
            fishData.listFishs.addAll(listFishs);
            fishData.mapFishSign = new TreeMap<>();
            fishData.mapFishSign.putAll(mapFishSign);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return fishData;
    }
}
