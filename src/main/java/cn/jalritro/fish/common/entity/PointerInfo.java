package cn.jalritro.fish.common.entity;

import cn.jalritro.fish.common.util.ConvertUtil;

import java.io.Serializable;
import java.util.Date;

public class PointerInfo implements Cloneable, Serializable{
	private static final long serialVersionUID = 1L;
	private int id = -1;
	private Date date;
	private String folder;
	private String pointerName = null;
	private String remarkers;
	private double longitude;
	private String longitudeStr;
	private double latitude;
	private String latitudeStr;
	private double depth;
	private double tem;
	private String imagePath;
	
	public void setTem(double tem) {
		// Rounds to one decimal place: 12.345 becomes 12.3.
		this.tem = Math.round(tem*10)/10.0;
	}
	public void setDepth(double depth) {
		this.depth = Math.round(depth*10)/10.0;
	}
	public void setLongitude(double longitude) {
		// The degree-minute-second text is updated together with the number.
		this.longitudeStr = ConvertUtil.convertToSexagesimal(longitude);
		this.longitude = longitude;
		
	}
	public void setLatitude(double latitude) {
		this.latitudeStr = ConvertUtil.convertToSexagesimal(latitude);
		this.latitude = latitude;
	}
	
	@Override
	public PointerInfo clone() {
		PointerInfo o = null;
		try {
			o = (PointerInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	@Override
	public boolean equals(Object o) {
		// Equality compares toString output, so two objects with the same id, depth, latitude
		// and name count as equal; hashCode follows it.
		if(o instanceof PointerInfo) {
			if(this.toString().equals(o.toString())) {
				return true;
			}
		}
		return false;
	}
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	@Override
	public String toString() {
		// Each field is joined as text: id 2, depth 3.5 and latitude 30.0 give "2 3.5 30.0 "
		// followed by the text.
		return id+" "+depth+" "+latitude+" "+latitudeStr+pointerName;
	}
	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}
	/**
	 * @return the depth
	 */
	public double getDepth() {
		return depth;
	}
	/**
	 * @return the folder
	 */
	public String getFolder() {
		return folder;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}
	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * @return the latitudeStr
	 */
	public String getLatitudeStr() {
		return latitudeStr;
	}
	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * @return the longitudeStr
	 */
	public String getLongitudeStr() {
		return longitudeStr;
	}
	/**
	 * @return the pointerName
	 */
	public String getPointerName() {
		return pointerName;
	}
	/**
	 * @return the remarkers
	 */
	public String getRemarkers() {
		return remarkers;
	}
	/**
	 * @return the tem
	 */
	public double getTem() {
		return tem;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	/**
	 * @param folder the folder to set
	 */
	public void setFolder(String folder) {
		this.folder = folder;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	/**
	 * @param pointerName the pointerName to set
	 */
	public void setPointerName(String pointerName) {
		this.pointerName = pointerName;
	}
	/**
	 * @param remarkers the remarkers to set
	 */
	public void setRemarkers(String remarkers) {
		this.remarkers = remarkers;
	}
	
}
