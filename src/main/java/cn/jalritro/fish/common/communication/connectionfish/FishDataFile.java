/*
 * Writes raw fish data in binary to a timestamp-named ".bin" file in the app's external files
 * directory. One DataOutputStream is opened in append mode at construction and stays open until
 * close(). Write failures are swallowed silently. If opening the stream failed, the null stream
 * makes each later write throw, and that is swallowed too.
 */
package cn.jalritro.fish.common.communication.connectionfish;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FishDataFile {
    static String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static SimpleDateFormat DISPLAY_SDF = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
    private String url = null;//文件地址
    private File sdDir = null;
    private String name = "-fishData.bin";//文件名称
    DataOutputStream bufferedWriter = null;
    public FishDataFile(Context context) {
        sdDir = context.getExternalFilesDir(null);
        url = sdDir+"/"+DISPLAY_SDF.format(new Date()) + name;
        try {
            bufferedWriter = new DataOutputStream(new FileOutputStream(url,true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes both bytes of the short, high byte first.
     */
    public void writeShortData(short data){
        try {
            // Not flushed here, so the short only reaches the file with the next writeData flush
            // or with close().
            bufferedWriter.writeShort(data);
        }catch (Exception e){
        }
    }

    public void writeData(byte[] datas){
        try {
            bufferedWriter.write(datas);
            // The flush also pushes out any shorts written since the last flush.
            bufferedWriter.flush();
        }catch (Exception e){
        }
    }

    public void close(){
        if(bufferedWriter != null) try {
            bufferedWriter.close();
        }catch (Exception e){

        }
    }
}
