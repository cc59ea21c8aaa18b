/*
 * Exports a list of points to gps.csv in the app's external files directory and reads that file
 * back into PointerInfo objects. The file has one header row and then one record per point. Only
 * id, latitude, longitude, date, pointername, depth and remarkers are written, so after a round
 * trip tem, folder and image_path keep whatever PointerInfo gives them by default. When there is
 * no external directory, both methods show a toast and do not touch any file.
 */
package cn.jalritro.fish.common.helper;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.entity.PointerInfo;
import cn.jalritro.fish.common.util.DateUtil;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装数据的导入导出功能
 * 
 */
public class ImportExportHelper {

	private static String NAME = "gps.csv";

	private Context context;
	// 定义SDCard的路径
	private File sdDir = null;

	/**
	 * Stays null when getExternalFilesDir gives null; both methods check sdDir before they use it.
	 */
	private String url = null;

	public ImportExportHelper(Context context) {
		this.context = context;
		sdDir = context.getExternalFilesDir(null);
		if (sdDir != null) {
			url = sdDir.toString() + "/" + NAME;
		}
	}

	/**
	 * 把数据以.csv文件格式保存在SDCard卡上
	 *
	 * @return true表示导出成功，false表示导出失败
	 */
	public boolean writeSD(List<PointerInfo> pointerInfos) throws IOException {
		CsvWriter csvWriter = null;
		if (sdDir == null) {
			Toast.makeText(context, context.getString(R.string.no_sd),
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			try {
				// Any earlier export is removed, so the file only ever holds the latest list.
				File sd = new File(url);
				if (sd.exists()) {
					sd.delete();
				}
				FileWriter printWriter = new FileWriter(url, false);
				csvWriter = new CsvWriter(printWriter, ',');


				// 写入标题行
				csvWriter.write("id");
				// These header names must match the names readSD looks up.
				csvWriter.write("latitude");
				csvWriter.write("longitude");
				csvWriter.write("date");
				csvWriter.write("pointername");
				csvWriter.write("depth");
				csvWriter.write("remarkers");
				csvWriter.endRecord();

				// 写入信息
				for (PointerInfo info : pointerInfos) {
					csvWriter.write(String.valueOf(info.getId()));
					csvWriter.write(String.valueOf(info.getLatitude()));
					csvWriter.write(String.valueOf(info.getLongitude()));
					// The date is written as text by DateUtil and parsed back by
					// DateUtil.getDateTime, so the two must use the same format.
					csvWriter.write(DateUtil.getDateTimeString(info.getDate()));
					// String.valueOf turns a null name or remark into the text "null", and readSD
					// reads it back as that text.
					csvWriter.write(String.valueOf(info.getPointerName()));
					csvWriter.write(String.valueOf(info.getDepth()));
					csvWriter.write(String.valueOf(info.getRemarkers()));
					csvWriter.endRecord();
					System.out.println("data" + DateUtil.getDateTimeString(info.getDate()));
				}
				Log.i("data", "writeSD()" + pointerInfos.size());
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				// The error is printed and passed on to the caller; the finally block still closes
				// the writer.
				throw e;
			} finally {
				if (csvWriter != null) {
					csvWriter.close();
				}
			}
		}
	}

	/**
	 * 读取SDCard中的文件
	 *
	 * @return 从文件中读取的信息列表
	 */
	public List<PointerInfo> readSD() throws Exception {

		List<PointerInfo> pointerInfos = new ArrayList<>();
		if (sdDir == null) {
			Toast.makeText(context, context.getString(R.string.no_sd),
					Toast.LENGTH_SHORT).show();
			// Missing storage returns an empty list, the same result an empty file gives.
			return pointerInfos;
		}
		CsvReader csvReader = null;
		try {
			// A missing gps.csv throws FileNotFoundException to the caller.
			csvReader = new CsvReader(new FileReader(url));
			// With the headers read, fields are found by name, so column order in the file does
			// not matter.
			csvReader.readHeaders();
			while (csvReader.readRecord()) {
				PointerInfo info = new PointerInfo();
				// A value that does not parse throws, which ends the whole import with no partial
				// list returned.
				info.setId(Integer.parseInt(csvReader.get("id")));
				info.setLatitude(Double.parseDouble(csvReader.get("latitude")));
				info.setLongitude(Double.parseDouble(csvReader.get("longitude")));
				info.setDate(DateUtil.getDateTime(csvReader.get("date")));
				info.setPointerName(csvReader.get("pointername"));
				info.setDepth(Double.parseDouble(csvReader.get("depth")));
				info.setRemarkers(csvReader.get("remarkers"));

				pointerInfos.add(info);
			}
			csvReader.close();

			Log.i("data", "readSD()" + pointerInfos.size());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (csvReader != null) {
				csvReader.close();
			}
		}
		return pointerInfos;
	}
}
