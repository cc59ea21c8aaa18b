/*
 * Prepares each received echo frame before display. setFishDataMsg may keep a raw copy, then
 * initDeeper finds the surface ringing and the bottom, clears the blind zone and sets deepVal and
 * the shared factor, and initSolution doubles resolution for shallow frames. The last two frames
 * are kept so getFishData can interpolate between them, and heartbeat events discard that pair;
 * the pair and count are guarded by synchronizing on this.
 */
package xsc.cn.fishcore.entity;

import java.util.ArrayList;
import java.util.List;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishcore.drone.FishDroneInterfaces;
import xsc.cn.fishcore.drone.FishDroneVariable;
import xsc.cn.fishmsg.entity.rev.FishDataRevMsg;

public class FishManager extends FishDroneVariable implements FishDroneInterfaces.FishOnDroneListener {
    public static int maxV = 255;
    /**
     * Shared by every FishData through initColor; initDeeper sets it to 255 over the chosen bottom
     * peak, never below 1.
     */
    public static float factor = 1;


    public static float OneSolution = 0.0375f; //默认最小单位

    /**
     * 1000 raw samples followed by the message's rangeV in the last slot.
     */
    public byte[] orgionData = new byte[1001];//存储原始数据信息
    public boolean isSave = true;
    public float deeperhardness = 40; //海底硬度
    public int deeperMaxContinueNum = 3; //海洋允许的最多间隙
    public int deeperMinHardness = 10; //海底最小硬度，有连续间隙的算海底

    public float deepVal = 0; // 海的深度
    public float fishhardness = 5; // 鱼的最小硬度
    public float blindDeeper = 1.5f; // 盲点深度
    public float blindMinDeeper = 0.6f; // 盲点的可选最小值
    public float blindMidDeeper = 1.5f; // 盲点的可选中间值
    public float blindMaxDeeper = 1.8f; // 盲点的可选最大值
    public float blindScale = 1.5f;//盲点的可选比例，超过该比例，并且小于NeedReduceSolutionDeeper,不画
    private static float NeedReduceSolutionDeeper = 4f;
    /**
     * For GainInterval milliseconds after this time, initDeeper takes the measured blind depth as
     * is; afterwards it may only lower it within the min and max limits.
     */
    public long GainChangeTime = System.currentTimeMillis();
    public int GainInterval = 3000;




    //当前原始数据和上一次原始数据
    private FishDataRevMsg oldFishData;
    private FishDataRevMsg newFishData;

    public static int MinFishhardness = 15; // 鱼的最小硬度


    public static int zero = 0;
    public static int five = 5;
    public static int ten = 10;
    public static int nine = 9;
    public static int two = 2;


    boolean hasTimeOut = false;
    int maxCount = 3;
    int count = 0;
    /**
     * Each call advances count and returns old + (new - old) / maxCount * count per sample, using
     * integer division, e.g. old 30 and new 90 give 50, 70, 90. Null comes back before two frames
     * are held, from the fourth call after a frame, or when their spacings differ. Only mapColor
     * is filled.
     */
    public FishData getFishData() {
        synchronized (this) {
            count ++;
            if(oldFishData == null || newFishData == null || count > maxCount) {
                return null;
            }
            if(oldFishData != null && newFishData != null) {
                if(oldFishData.solution != newFishData.solution) {
                    return null;
                }
            }
            FishData fishData = new FishData(myDrone);
            fishData.init(newFishData);

            for (int i = 0; i < oldFishData.datas.length; i++) {
                int v = ((oldFishData.datas[i] & 0xFF) + ((newFishData.datas[i] & 0xFF) - (oldFishData.datas[i] & 0xFF)) / maxCount * count) & 0xFF;
                fishData.initColor(v,i);
            }

            return fishData;
        }
    }

    public FishManager(FishDrone myDrone) {
        super(myDrone);

        myDrone.events.addDroneListener(this);
    }
    public void initBlindDeeperV() {
        synchronized (this) {
            GainChangeTime = System.currentTimeMillis();
        }
    }
    //获取原始数据
    public byte[] getOrgionData() {
        // The live buffer is returned, so a later frame overwrites what a caller holds.
        synchronized (this) {
            return orgionData;
        }
    }

    //设置新数据
    public FishDataRevMsg setFishDataMsg(FishDataRevMsg m) {
        // The raw copy is taken before initFishDataMsg rewrites m.datas in place, and needs
        // m.datas to hold at least 1000 bytes.
        synchronized (this) {
            if(isSave) {
                System.arraycopy(m.datas, 0, orgionData, 0, orgionData.length - 1);
                orgionData[orgionData.length - 1] = m.rangeV;
                myDrone.events.notifyDroneEvent(FishDroneInterfaces.FishDroneEventsType.ORGION_DATA);
            }
            initFishDataMsg(m);
            count = 0;
            // The first two frames only fill the pair and return null. Later ones shift it and
            // return the previous frame, unless a heartbeat event arrived, which drops both and
            // yields null.
            if(oldFishData == null) {
                oldFishData = m;
                return null;
            }
            if(newFishData == null) {
                newFishData = m;
                return null;
            }
            oldFishData = newFishData;
            newFishData = m;
            if(hasTimeOut) {
                oldFishData = newFishData = null;
                hasTimeOut = false;
            }
            return oldFishData;
        }
    }
    //清除海底数据
    public void initDeeper(FishDataRevMsg msg) {
        byte[] datas = msg.datas;
        // Forcing the first two samples to 255 makes a strong run always open at index 0, which
        // the loop treats as surface ringing.
        datas[0] = (byte)maxV;
        datas[1] = (byte)maxV;
        // rangeV scales the spacing, e.g. 2 gives 0.075 m per sample; 0 falls back to OneSolution.
        float solution = OneSolution * msg.rangeV;
        if(solution == 0) solution = OneSolution;

        fishhardness = FishData.FilterV;
        if(fishhardness <= MinFishhardness) {
            fishhardness = MinFishhardness;
        }
        msg.solution = solution;
        List<DataInfo> list = new ArrayList<>();
        int num = 0;
        boolean isFind = true;
        boolean isDeeper = false;

        int start = 0;
        DataInfo info = null;
        for (int i = 0; i < datas.length; i++) {
            int v = datas[i] & 0xFF;
            if(v >= deeperhardness) {
                if(!isDeeper) {
                    start = i;
                    num = 0;
                    isDeeper = true;

                    info = new DataInfo(i,v);
                } else {
                    if(info != null) {
                        info.addVal(v);
                        if(v > info.val) {
                            info.val = v;
                        }
                    }
                }
            } else {
                // Once the surface run has closed, only samples under deeperMinHardness count
                // toward closing a run, and those in between reset num. num is otherwise reset
                // only when a run opens.
                if (isDeeper) {
                    if (isFind || v < deeperMinHardness) {
                        num++;
                        if (num >= deeperMaxContinueNum) {
                            if (start == zero) { // 海水
                                isFind = false;
                                isDeeper = false;
                                // Scans on from i while samples reach fishhardness; e.g. stopping
                                // at m=32 with 0.0375 m spacing gives blindV 1.2 m.
                                int m = i;
                                while (true) {
                                    if (m >= datas.length) break;
                                    int vm = datas[m] & 0xFF;
                                    if (vm < fishhardness) {
                                        break;
                                    }
                                    m++;
                                }
                                float blindV = m * solution;
                                if (System.currentTimeMillis() - GainChangeTime > GainInterval ) {
                                    if(blindV > blindMinDeeper && blindV < blindMaxDeeper) {
                                        blindDeeper = Math.min(blindV, blindDeeper);
                                    }
                                } else {
                                    blindDeeper = blindV;
                                    if(blindV > blindMaxDeeper) blindDeeper = blindMidDeeper;
                                }

                                //clear Blind
                                m = (int) (blindDeeper / solution);
                                if(FishData.FilterV != 0) {
                                    for (int j = 0; j < m; j++) {
                                        datas[j] = 0;
                                    }
                                }

                                // A blind zone much deeper than the kept one, while the previous
                                // depth is under NeedReduceSolutionDeeper, ends the pass with
                                // deepVal 0. In that case, and when no run is found, msg.deepVal
                                // keeps the value it arrived with.
                                if(blindV > blindScale * blindDeeper && deepVal < NeedReduceSolutionDeeper) {
                                    deepVal = 0;
                                    return;
                                }
                            } else {
                                isDeeper = false;
                                info.endIndex = i;
                                list.add(info);
                            }
                        }
                    } else {
                        num = 0;
                    }
                }
            }
        }

        int deepIndex = (int)(deepVal / solution);
        int blindIndex = (int) (blindDeeper / solution);
        int blindMaxIndex = (int) (blindMaxDeeper / solution);
        // n1 is the run whose peak beats the running best by more than five, n2 the run with the
        // largest sum. If they agree, that run is the bottom and sets factor, e.g. peak 170 gives
        // 1.5. Otherwise the run nearest the previous depth wins and factor is kept.
        if(list.size() > 0) {
            int v = list.get(0).val;
            int t = list.get(0).totalVal;
            int n1 = 0;
            int n2 = 0;
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).val - five > v) {
                    n1 = i;
                    v = list.get(i).val;
                }
                if(list.get(i).totalVal > t) {
                    n2 = i;
                    t = list.get(i).totalVal;
                }
            }

            int n = 0;
            if(n1 == n2) {
                n = n1;
                factor = (maxV * 1.0f / list.get(n).val);
                if(factor < 1) factor = 1;
            } else {
                n = 0;
                int nearest = Math.abs(list.get(0).index - deepIndex);
                for (int i = 1; i < list.size(); i++) {
                    int distance = Math.abs(list.get(i).index - deepIndex);
                    if(nearest > distance) {
                        nearest = distance;
                        n = i;
                    }
                }
            }

            msg.deepVal = deepVal = list.get(n).index * solution;
            deepIndex = (int) (deepVal / solution);
            // Clears strong samples from the blind depth up to blindMaxDeeper and the bottom,
            // stopping at the third weak sample in a row.
            if(FishData.FilterV != 0) {
                int weakRun = 0;
                for (int i = blindIndex; i < blindMaxIndex && i < deepIndex; i++) {
                    if ((datas[i] & 0xFF) < fishhardness)
                    {
                        weakRun++;
                        if(weakRun > 2) return;
                    } else {
                        weakRun = 0;
                        datas[i] = 0;
                    }
                }
            }
        } else {
            deepVal = 0;
        }

    }
    public void initFishDataMsg(FishDataRevMsg msg) {
        initDeeper(msg);
        initSolution(msg);
    }

    /**
     * Below NeedReduceSolutionDeeper, spreads the first half of the samples over the array with
     * neighbour midpoints, e.g. 10, 30 become 10, 20, 30, and halves solution. For an even length
     * the last two slots stay 0.
     */
    public void initSolution(FishDataRevMsg msg) {
        if(msg.deepVal < NeedReduceSolutionDeeper) {
            byte[] datas = msg.datas;
            byte[] bs = new byte[datas.length];
            int n = datas.length / 2;
            for (int i = 0; i < n - 1; i++) {
                bs[i * 2] = datas[i];
                bs[i * 2 + 1] = (byte)(((datas[i] & 0xFF) + (datas[i+1] & 0xFF))  / 2);
            }
            msg.datas = bs;
            msg.solution = msg.solution / 2.0f;
        }

    }

    /**
     * One strong run: start index, peak value, sum of its values, and the index where it closed.
     */
    public static class DataInfo{
        public int index;
        public int val;
        public int totalVal;
        public int endIndex;
        public DataInfo(int index,int val) {
            this.index = index;
            this.val = val;
            this.totalVal = val;
        }

        public void addVal(int v) {
            totalVal+=v;
        }
    }

    /**
     * HEARTBEAT_FIRST and HEARTBEAT_TIMEOUT mark the frame pair stale, and the next setFishDataMsg
     * clears it.
     */
    @Override
    public void onDroneEvent(FishDroneInterfaces.FishDroneEventsType event, FishDrone drone) {
        switch (event) {
            case HEARTBEAT_TIMEOUT:
            case HEARTBEAT_FIRST:
                hasTimeOut = true;
                break;
        }
    }

    /**
     * Clears the frame pair, so getFishData returns null until two new frames arrive.
     */
    public void init() {
        synchronized (this) {
            oldFishData = null;
            newFishData = null;
            count = 0;
        }
    }
    public void setIsSave(boolean b) {
        isSave = b;
    }
}
