/*
 * Holds one saved depth reading with its position, time and fish samples; the constructor keeps
 * the given list itself, not a copy.
 */
package cn.jalritro.fish.common.entity;

import java.util.Date;
import java.util.List;

import org.britevel.core.fishing.FishData;

public class HistoryDeeper {
	public double lat,lng;
	public float deeper;
	public List<FishData> fishDatas;
	public Date date;

	public HistoryDeeper(double lat,double lng,float deeper,List<FishData> fishDatas,Date date) {
		this.lat = lat;
		this.lng = lng;
		this.fishDatas = fishDatas;
		this.deeper = deeper;
		this.date = date;
	}
}
