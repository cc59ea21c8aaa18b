/*
 * Turns two FishData samples into maxLen frames for drawing. Each frame is a clone of the end
 * sample whose bottom, surface and grass bounds step linearly from the begin sample toward the
 * end, while the mid and lower fish bands get random jitter. Either getFishDatas overload works
 * out the per-frame steps, takes one mid-band map per frame from getMid, and breaks up each
 * frame's lower bands with subFishBottom. Both overloads refill and return the same list field, so
 * a result holds only until the next call.
 */
package cn.jalritro.fish.common.deeper;

import android.content.Context;

import cn.jalritro.fish.common.util.ConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.britevel.core.fishing.FishData;

public class FishDataTool {
    ArrayList<FishData> list = new ArrayList<FishData>();
    List<FishData> listFishData = new ArrayList<FishData>();
    /**
     * Frames per call and the divisor of every step; at 0 the frame loop never runs and the result
     * is empty.
     */
    private int maxLen;
    /**
     * These start in dp and become px in the constructor; each instance holds its own, so every
     * construction converts them once.
     */
    private float Grass = 1, BottomUp = 0.5f;
    /**
     * Mid is not converted, so getMid's jitter is (1 - 2r) div units for r in [0, 1).
     */
    private int Mid = 2, BottomDown = 2;
    private Random rdm = new Random();

    public FishDataTool(int maxLen, Context context) {
        this.maxLen = maxLen;
        // BottomDown is an int, so BottomDown / 2 in the jitter below is integer division.
        BottomDown = ConvertUtil.dip2px(context, BottomDown);
        Grass = ConvertUtil.dip2px(context, Grass);
        BottomUp = ConvertUtil.dip2px(context, BottomUp);
    }

    /**
     * 获取数据处理后的多个FishData
     */
    public List<FishData> getFishDatas(FishData fishDataEnd, FishData fishDataBegin) {
        list.clear();
        // A begin with no depth is replaced by a copy of an end that has one, which makes every
        // step below zero.
        if ((fishDataEnd.deep != 0) && (fishDataBegin.deep == 0))
            fishDataBegin = fishDataEnd.clone();
        float bottomEnd = fishDataEnd.bottomEnd - fishDataEnd.bottomBegin;
        float bottomBegin = fishDataBegin.bottomEnd - fishDataBegin.bottomBegin;
        //底部起始点偏移
        float bt = fishDataEnd.bottomBegin - fishDataBegin.bottomBegin;
        //底部起始点每次移动向量,起始点是相对的
        float btStep = bt / maxLen;
        //底部结束点移动向量，结束点是绝对的。
        float btEndDlt = (bottomEnd - bottomBegin) / maxLen;
        //草的起始点移动向量
        float grassEndBgn = fishDataEnd.grassEnd - fishDataEnd.grassBegin;
        float grassBgnBgn = fishDataBegin.grassEnd - fishDataBegin.grassBegin;
        float grassDlt = (grassEndBgn - grassBgnBgn) / maxLen;
        //中层
        List<Map<Float, Float>> mapMid = getMid(fishDataEnd, fishDataBegin);
        // i stops at maxLen - 1, so frames stop one step short of the end: with bottomBegin 2 then
        // 4 and maxLen 4, frames get 2, 2.5, 3 and 3.5.
        for (int i = 0; i < maxLen; i++) {
            FishData fishData = fishDataEnd.clone();
            fishData.bottomBegin = fishDataBegin.bottomBegin + btStep * i;
            fishData.bottomEnd = fishDataBegin.bottomEnd + btStep * i + btEndDlt * i;
            fishData.bottomDownBegion = fishData.bottomEnd;
            float bottomDownLen = fishDataEnd.bottomDownEnd - fishDataEnd.bottomDownBegion;
            // The lower band reaches from half to all of the end sample's band length, picked at
            // random for each frame.
            fishData.bottomDownEnd = fishData.bottomDownBegion + bottomDownLen / 2 + rdm.nextFloat() * (bottomDownLen / 2);
            fishData.surfaceLen = fishDataBegin.surfaceLen + (fishDataEnd.surfaceLen - fishDataBegin.surfaceLen) / maxLen * i;
            // fishData is a clone of the end, so this tests the end's grass thickness; at one div
            // or more the grass sits right above the bottom with a thickness stepping from the
            // begin's, otherwise it collapses to zero height.
            if ((fishData.grassEnd - fishData.grassBegin) >= fishData.div) {
                fishData.grassEnd = fishData.bottomBegin;
                fishData.grassBegin = fishData.grassEnd - grassBgnBgn - grassDlt * i;
            } else {
                fishData.grassEnd = fishData.grassBegin;
            }
            fishData.mapDown.clear();
            for (Float linDownBg : fishDataEnd.mapDown.keySet()) {
                // BottomDown / 2 is integer division: if dip2px gives 5, df spans (2 - 5r) div
                // units; both ends shift by df, so each copied band keeps its length, and an equal
                // key replaces an earlier band.
                float df = (BottomDown / 2 - rdm.nextFloat() * BottomDown) * fishData.div;
                fishData.mapDown.put(linDownBg + df, df + fishDataEnd.mapDown.get(linDownBg));
            }
            subFishBottom(fishData);
            // Added after subFishBottom, so this main band stays whole while the copied bands are
            // split.
            fishData.mapDown.put(fishData.bottomDownBegion, fishData.bottomDownEnd);
            fishData.mapMid.clear();
            fishData.mapMid.putAll(mapMid.get(i));
            list.add(fishData);
        }
        return list;
    }


    /**
     * 获取数据处理后的多个FishData
     *
     * @param listFishData 鱼的集合
     * @return 线程安全的
     */
    public synchronized List<FishData> getFishDatas(List<FishData> listFishData) {
        // Copying into listFishData under the instance lock keeps later changes to which samples
        // the caller's list holds from affecting this call's begin and end.
        this.listFishData.clear();
        list.clear();
        this.listFishData.addAll(listFishData);
        // An empty list makes get throw IndexOutOfBoundsException; a single sample serves as both
        // begin and end.
        FishData fishDataEnd = this.listFishData.get(this.listFishData.size() - 1);
        FishData fishDataBegin = this.listFishData.get(0);
        if ((fishDataEnd.deep != 0) && (fishDataBegin.deep == 0))
            fishDataBegin = fishDataEnd.clone();
        float bottomEnd = fishDataEnd.bottomEnd - fishDataEnd.bottomBegin;
        float bottomBegin = fishDataBegin.bottomEnd - fishDataBegin.bottomBegin;
        //底部起始点偏移
        float bt = fishDataEnd.bottomBegin - fishDataBegin.bottomBegin;
        //底部起始点每次移动向量,起始点是相对的
        float btStep = bt / maxLen;
        //底部结束点移动向量，结束点是绝对的。
        float btEndDlt = (bottomEnd - bottomBegin) / maxLen;
        //草的起始点移动向量
        float grassEndBgn = fishDataEnd.grassEnd - fishDataEnd.grassBegin;
        float grassBgnBgn = fishDataBegin.grassEnd - fishDataBegin.grassBegin;
        float grassDlt = (grassEndBgn - grassBgnBgn) / maxLen;
        //中层
        List<Map<Float, Float>> mapMid = getMid(fishDataEnd, fishDataBegin);
        for (int i = 0; i < maxLen; i++) {
            FishData fishData = fishDataEnd.clone();
            fishData.bottomBegin = fishDataBegin.bottomBegin + btStep * i;
            fishData.bottomEnd = fishDataBegin.bottomEnd + btStep * i + btEndDlt * i;
            fishData.bottomDownBegion = fishData.bottomEnd;
            float bottomDownLen = fishDataEnd.bottomDownEnd - fishDataEnd.bottomDownBegion;
            fishData.bottomDownEnd = fishData.bottomDownBegion + bottomDownLen / 2 + rdm.nextFloat() * (bottomDownLen / 2);
            fishData.surfaceLen = fishDataBegin.surfaceLen + (fishDataEnd.surfaceLen - fishDataBegin.surfaceLen) / maxLen * i;
            if ((fishData.grassEnd - fishData.grassBegin) >= fishData.div) {
                fishData.grassEnd = fishData.bottomBegin;
                fishData.grassBegin = fishData.grassEnd - grassBgnBgn - grassDlt * i;
            } else {
                fishData.grassEnd = fishData.grassBegin;
            }
            fishData.mapDown.clear();
            for (Float linDownBg : fishDataEnd.mapDown.keySet()) {
                float df = (BottomDown / 2 - rdm.nextFloat() * BottomDown) * fishData.div;
                fishData.mapDown.put(linDownBg + df, df + fishDataEnd.mapDown.get(linDownBg));
            }
            subFishBottom(fishData);
            fishData.mapDown.put(fishData.bottomDownBegion, fishData.bottomDownEnd);
            fishData.mapMid.clear();
            fishData.mapMid.putAll(mapMid.get(i));
            list.add(fishData);
        }
        return list;
    }

    /**
     * 处理中层数据，使得中层趋势平滑
     */
    public List<Map<Float, Float>> getMid(FishData fishDataEnd, FishData fishDataBegin) {
        List<Map<Float, Float>> maps = new ArrayList<>();
        for (int j = 0; j < maxLen; j++)
            maps.add(new HashMap<Float, Float>());
        float keyEnd = 0;
        float midEnd = 0;
        float midBgn = 0;
        boolean overlaps = false;
        // For each end band, the inner loop finds the first begin band whose range meets the end
        // band's range; midBgn and midEnd keep that band's bounds.
        for (Float key : fishDataEnd.mapMid.keySet()) {
            keyEnd = fishDataEnd.mapMid.get(key);

            for (Float mid : fishDataBegin.mapMid.keySet()) {
                midEnd = fishDataBegin.mapMid.get(mid);
                if ((key <= midEnd) && (keyEnd >= mid)) {
                    overlaps = true;
                    midBgn = mid;
                    break;
                }
                else
                    overlaps = false;
            }
            for (int j = 0; j < maxLen; j++) {
                float div = (Mid / 2 - rdm.nextFloat() * Mid) * fishDataEnd.div;
                // An overlapping band moves from the begin band toward the end band over maxLen
                // steps, with both ends shifted by the same jitter; otherwise the end band is used
                // as is, jittered.
                if (overlaps)
                    maps.get(j).put(midBgn + (key - midBgn) / maxLen * j + div, midEnd + (keyEnd - midEnd) / maxLen * j + div);
                else
                    maps.get(j).put(key + div, div + fishDataEnd.mapMid.get(key));
            }
        }
        return maps;
    }

    /**
     * Cuts the lower band into pieces of 3 to 7 div units plus the last gap, with gaps of 1 to 3
     * units between them. With div 1 over 0..10: nextInt 1 gives piece 0..4; a gap of 2 starts the
     * next at 6, and len growing by 3+3+2 to 12 passes 10, so that piece ends at 10.
     */
    public void sub(FishData fishData) {
        float div = fishData.div;
        float start = fishData.bottomDownBegion;
        float end = fishData.bottomDownEnd;
        // i counts whole div units; a piece that runs past them ends at the layer's end.
        int i = (int) ((end - start) / div);
        int len = 0;
        int sub = 0;
        while (len < i) {
            start = len * div + fishData.bottomDownBegion + sub * div;
            len += rdm.nextInt(5) + 3 + sub;
            end = len * div + fishData.bottomDownBegion;
            if (len > i)
                end = fishData.bottomDownEnd;
            fishData.mapDown.put(start, end);
            sub = rdm.nextInt(3) + 1;
        }
    }

    /**
     * Rebuilds mapDown from a copy, keeping bands under 5 div units whole and splitting longer
     * ones into segments with random gaps between them.
     */
    public void subFishBottom(FishData fishData) {
        final float div = fishData.div;
        Map<Float, Float> map = new HashMap<>();
        map.putAll(fishData.mapDown);
        fishData.mapDown.clear();
        for (Float start : map.keySet()) {
            final float end = map.get(start);
            final int k = (int) ((end - start) / div);
            // A k of 5 or more keeps len - 1 at least 1, as nextInt needs a positive bound.
            if (k < 5)
                fishData.mapDown.put(start, end);
            else {
                int len = k / 2;
                int start2 = 0;
                int end2;
                // the loop index jumps past the end of each generated segment
                for (int i = 0; i + start2 < k; i = end2 + 1) {
                    // Each segment is 1 to len - 1 units long and comes after a gap of start2:
                    // with k 10 and len 5, segment 0..3 then a gap of 2 starts the next at unit 6;
                    // Math.min clips the last one to the band's end.
                    end2 = i + rdm.nextInt(len - 1) + 1 + start2;
                    fishData.mapDown.put(start + (i + start2) * div, Math.min(start + end2 * div, end));
                    start2 = rdm.nextInt(len - 1) + 1;
                }
            }
        }
    }
}
