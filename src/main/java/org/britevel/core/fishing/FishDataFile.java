/*
 * Logs fish-finder readings to a CSV file. The constructor picks the storage directory, names the
 * file after the creation time and writes the header row. Each writeData call reopens the file in
 * append mode, writes one row and closes it again, so no file handle stays open between calls.
 */
package org.britevel.core.fishing;

import android.content.Context;
import android.os.Environment;

import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FishDataFile {
	static String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	static SimpleDateFormat DISPLAY_SDF = new SimpleDateFormat(
			DISPLAY_DATE_FORMAT);

	private String path = null;
	private File sdDir = null;
	private String name = "-fishData.csv";
	/**
	 * Values are rounded to two decimals: Math.round(1.234f * 100) / 100f gives 1.23.
	 */
	private float scale = 100f;
	private CsvWriter csvWriter = null;

	public FishDataFile(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdDir = Environment.getExternalStorageDirectory();

		} else {
			sdDir = context.getFilesDir();
		}
		// Colons cannot stand in a FAT file name, so the time in the name reads 12-30-05.
		String date = DISPLAY_SDF.format(new Date()).replace(':', '-');
		// One file per instance, named with the creation time, on external storage when mounted,
		// else the app's files directory.
		path = sdDir.toString() + "/" + date + name;
		writeHeader();
	}

	private void writeHeader() {
		try {
			// Append mode, so every later write adds rows after the header.
			this.csvWriter = new CsvWriter(new FileWriter(path, true), ',');
			this.csvWriter.write("纬度");
			this.csvWriter.write("经度");
			this.csvWriter.write("日期");
			this.csvWriter.write("鱼详情");
			this.csvWriter.write("鱼总详情");
			this.csvWriter.write("水深");
			this.csvWriter.endRecord();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The writer is closed in finally so the row is flushed even after a write error.
			if (this.csvWriter != null)
				this.csvWriter.close();
		}
	}

	public void writeData(double lat, double lng, Map<Float, Float> fishData,
			float depth) {

		try {
			this.csvWriter = new CsvWriter(new FileWriter(path, true), ',');
			this.csvWriter.write(String.valueOf(lat));
			this.csvWriter.write(String.valueOf(lng));
			this.csvWriter.write(DISPLAY_SDF.format(new Date()));
			// With no fish, both fish columns read 0.
			if (fishData.keySet().size() == 0) {
				this.csvWriter.write("0");
				this.csvWriter.write("0");
				this.csvWriter.write(String.valueOf(depth));
			} else {
				// The TreeSet sorts the keys so entries are listed by ascending depth.
				Set<Float> depths = new TreeSet<Float>(fishData.keySet());
				List<String> entries = new ArrayList<String>();
				Float total = 0f;
				for (Float k : depths) {
					Float v = fishData.get(k);
					// Each key is a start depth and its value an end depth. {2.0→2.5, 5.0→6.25}
					// gives the cell "1.75:(2.0(0.5);5.0(1.25))" and a total of 1.75.
					Float size = v - k;
					total += size;
					entries.add(Math.round(k*scale)/scale + "(" + Math.round(size*scale)/scale + ")");
				}

				StringBuffer fishCell = new StringBuffer();
				fishCell.append(Math.round(total*scale)/scale).append(":");
				fishCell.append("(");
				for (int i = 0; i < entries.size(); i++) {
					fishCell.append(entries.get(i));
					// Semicolons go only between entries, not after the last one.
					if ((entries.size() - 1) != i)
						fishCell.append(";");
				}
				fishCell.append(")");
				this.csvWriter.write(fishCell.toString());
				this.csvWriter.write(String.valueOf(Math.round(total*scale)/scale));
				this.csvWriter.write(String.valueOf(depth));
			}
			this.csvWriter.endRecord();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (this.csvWriter != null)
				this.csvWriter.close();
		}
	}

}
