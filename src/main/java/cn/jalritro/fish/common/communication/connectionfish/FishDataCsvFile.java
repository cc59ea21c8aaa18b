/*
 * Appends fish-sounding records as comma-separated rows to a file in the app's external files
 * directory. The constructor builds the path and writes the header row once. Each writeData call
 * reopens the file in append mode, writes one row and closes it, so no writer stays open between
 * calls. Each row holds latitude, longitude, the current time, per-depth fish counts, the total
 * count and the water depth.
 */
package cn.jalritro.fish.common.communication.connectionfish;

import android.content.Context;

import com.csvreader.CsvWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class FishDataCsvFile {
    static String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static SimpleDateFormat DISPLAY_SDF = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
    private String url = null;//文件地址
    private String name = "-fishData.csv";//文件名称
    private CsvWriter csvWriter = null;
    /**
     * Used to round to two decimals, for example 3.456f * 100 = 345.6, which rounds to 346, and
     * 346 / 100f gives 3.46.
     */
    private static float ROUND_SCALE = 100f;
    public FishDataCsvFile(Context context) {
        // The file name is the formatted creation time plus "-fishData.csv". Append mode means a
        // file with the same name keeps its earlier rows.
        url = context.getExternalFilesDir(null)+"/"+DISPLAY_SDF.format(new Date()) + name;
        writeHeader();
    }

    private void writeHeader(){
        try {
            csvWriter = new CsvWriter(new FileWriter(url,true), ',');
            csvWriter.write("纬度");
            csvWriter.write("经度");
            csvWriter.write("日期");
            csvWriter.write("鱼详情");
            csvWriter.write("总详情");
            csvWriter.write("水深");
            csvWriter.endRecord();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(csvWriter!=null){
                csvWriter.close();
            }
        }

    }
    /**
     * With an empty map, both fish columns are "0" and the depth is written unrounded. Otherwise
     * the TreeMap yields depths in ascending order, each as "depth(count);". For example,
     * {1.234→2, 3.0→5} gives "1.23(2);3.0(5);" with a total of 7, and the depth is rounded to two
     * decimals.
     */
    public void writeData(double lat,double lng,TreeMap<Float,Integer> mapFishSign,float dis){
        try {
            csvWriter = new CsvWriter(new FileWriter(url,true), ',');
            csvWriter.write(String.valueOf( lat ));
            csvWriter.write( String.valueOf( lng ) );
            csvWriter.write( DISPLAY_SDF.format( new Date() ) );
            if(mapFishSign.keySet().size()==0){
                csvWriter.write( "0" );
                csvWriter.write( "0" );
                csvWriter.write( String.valueOf( dis ) );
            }else {
                StringBuffer stringBuffer = new StringBuffer();
                int totalFish = 0;
                for (float deeper : mapFishSign.keySet()) {
                    int fish = mapFishSign.get( deeper ).intValue();
                    totalFish += fish;

                    stringBuffer.append( Math.round( deeper * ROUND_SCALE ) / ROUND_SCALE + "(" + fish + ")" );
                    stringBuffer.append( ";" );
                }
                csvWriter.write( stringBuffer.toString() );
                csvWriter.write( String.valueOf( totalFish ) );
                csvWriter.write( String.valueOf( Math.round(dis * ROUND_SCALE) / ROUND_SCALE ) );
            }
            csvWriter.endRecord();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(csvWriter!=null){
                csvWriter.close();
            }
        }
    }

}
