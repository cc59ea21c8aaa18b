/*
 * Packs cruise flags into an int, one power of two per flag on top of a base value of 1, and
 * unpacks such an int into the public fields of the shared instance.
 */
package cn.jalritro.fish.common.entity;

/**
 * 自动巡航参数，方便packet的解析和封包
 * 0，自动巡航
 * 2，左撒料
 * 3，右撒料
 * 4，左鱿鱼钩
 * 5，左放线或撒料
 * 11，右鱿鱼钩
 * 13，返航
 */
public class AutoInfo {
	private static AutoInfo instance;
	
	public boolean isRTL,
					leftFeed=false,
					rightFeed=false,
					rightLine=false,
					leftLineOrSpreader=false,
					line = false,//下钩放线的
					feed = false;//1.0版本的撒料
	
	/**
	 * Lazily creates the single shared instance; the parse methods write into it, so every caller
	 * sees the result of the last parse.
	 */
	public static AutoInfo getIntance() {
		if(instance == null) {
			instance = new AutoInfo();
		}
		return instance;
	}
	
	public int packetValue(boolean leftFish,boolean rightFish,boolean leftLine,boolean leftLineOrFeed,boolean rtl) {
		// Each flag is a distinct bit, so the additions equal a bitwise OR: leftFish, leftLine and
		// rtl give 1+4+16+8192 = 8213.
		int packet = 1;
		if(leftFish) {
			packet += 4;
		}
		if(rightFish) {
			packet += 8;
		}
		if(leftLine) {
			packet += 16;
		}
		if(leftLineOrFeed) {
			packet += 32;
		}
		if(rtl) {
			packet += 8192;
		}
		return packet;
	}
	
	/**
	 * Same as the five-argument form, with bit 2048 added for rightLine.
	 */
	public int packetValue(boolean leftFish,boolean rightFish,boolean leftLine,boolean leftLineOrFeed,boolean rightLine,boolean rtl) {
		int packet = 1;
		if(leftFish) {
			packet += 4;
		}
		if(rightFish) {
			packet += 8;
		}
		if(leftLine) {
			packet += 16;
		}
		if(leftLineOrFeed) {
			packet += 32;
		}
		if(rightLine) {
			packet += 2048;
		}
		if(rtl) {
			packet += 8192;
		}
		return packet;
	}
	
	/**
	 * Uses bit 512 for leftLine instead of 16, and has no bit 32.
	 */
	public int packetValue10(boolean leftFish,boolean rightFish,boolean leftLine,boolean rtl) {
		int packet = 1;
		if(leftFish) {
			packet += 4;
		}
		if(rightFish) {
			packet += 8;
		}
		if(leftLine) {
			packet += 512;
		}
		if(rtl) {
			packet += 8192;
		}
		return packet;
	}
	
	/**
	 * 解析自动巡航的状态
	 */
	public AutoInfo parseValue(int packet) {
		// The bits are read into fields named differently from those used when packing: 16
		// (leftLine) sets line, 32 (leftLineOrFeed) sets leftLineOrSpreader, 2048 sets rightLine.
		if((packet&4)==4) {
			leftFeed = true;
		} else {
			leftFeed = false;
		}
		if((packet&8)==8) {
			rightFeed = true;
		} else {
			rightFeed = false;
		}
		if((packet&16)==16) {
			line = true;
		} else {
			line = false;
		}
		if((packet&32)==32) {
			leftLineOrSpreader = true;
		} else {
			leftLineOrSpreader = false;
		}
		if((packet&2048)==2048) {
			rightLine = true;
		} else {
			rightLine = false;
		}
		if((packet&8192)==8192) {
			isRTL = true;
		} else {
			isRTL = false;
		}
		// Fields not read here, such as feed, keep their earlier values, and bit 1 is ignored.
		return this;
	}
	
	/**
	 * 解析1.0版本自动巡航的状态
	 */
	public AutoInfo parseValue10(int packet) {
		// Bit 4 goes to feed, 8 to leftFeed and 512 to rightFeed; line, leftLineOrSpreader and
		// rightLine are left untouched.
		if((packet&4)==4) {
			feed = true;
		} else {
			feed = false;
		}
		if((packet&8)==8) {
			leftFeed = true;
		} else {
			leftFeed = false;
		}
		if((packet&512)==512) {
			rightFeed = true;
		} else {
			rightFeed = false;
		}
		if((packet&8192)==8192) {
			isRTL = true;
		} else {
			isRTL = false;
		}
		return this;
	}
}
