package cn.jalritro.fish.common.entity;

/**
 * History record: fish data, range, lat lng
 */
public class HistoryInfo {
	public long dateTime;
	/**
	 * Fixed 1000-byte buffer for raw fish data.
	 */
	public byte[] fishDatas = new byte[1000];
	public byte rangeV;
	public double lat,lng;
}
