/*
 * Records sounding data as fixed 1033-byte frames in .bin files under the app's external files
 * directory, and reads, lists and deletes those files. The first write opens a file named after
 * the current time and appends to it if it exists. Each frame carries an eight-byte header, the
 * data bytes, latitude, longitude and a millisecond timestamp. Reading keeps only frames whose
 * first eight bytes match the header. The one cache array is shared by writing and reading.
 */
package cn.jalritro.fish.common.manager;

import android.content.Context;
import android.util.Log;

import cn.jalritro.fish.common.entity.HistoryInfo;
import cn.jalritro.fish.common.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FileManager {
    static String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Formats the current time into the name of the file that createOpenFile opens.
     */
    static SimpleDateFormat DISPLAY_SDF = new SimpleDateFormat(DISPLAY_DATE_FORMAT);

    public static String FileEnd = ".bin";

    /**
     * Frame layout: bytes 0–7 header, data from 8, byte 1008 read back as rangeV, 1009–1016
     * latitude, 1017–1024 longitude, 1025–1032 time.
     */
    byte[] cache = new byte[1033];
    int cacheLen = cache.length;

    Context context;

    static byte[] FileHeader = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};

    public FileManager(Context context) {
        this.context = context;
    }

    public String getGlobalpath() {
        // The returned path ends in separators, so callers append a bare file name to it.
        return context.getExternalFilesDir(null) + File.separator + File.separator;
    }

    boolean isInit = false;
    FileOutputStream fos = null;

    public void writeFishData(double lat, double lng, byte[] data) {
        if (isInit) {
            try {
                System.arraycopy(FileHeader, 0, cache, 0, FileHeader.length);
                // The data must end before offset 1009 or it would overlap the latitude; a longer
                // array throws, which the catch below logs and swallows.
                System.arraycopy(data, 0, cache, FileHeader.length, data.length);
                byte[] latBytes = SystemUtil.doubleToBytes(lat);
                System.arraycopy(latBytes, 0, cache, 1009, latBytes.length);
                byte[] lngBytes = SystemUtil.doubleToBytes(lng);
                System.arraycopy(lngBytes, 0, cache, 1017, lngBytes.length);
                byte[] timeBytes = SystemUtil.longToBytes(System.currentTimeMillis());
                System.arraycopy(timeBytes, 0, cache, 1025, timeBytes.length);
                // Every call writes the whole 1033-byte cache as one frame.
                fos.write(cache);
                fos.flush();
            } catch (Exception e) {
                Log.i("ss", "sssss");
            }

        } else {
            // The first call opens the file, then writes its data.
            createOpenFile();
            if (isInit) {
                // This recursion happens once; if the file could not be opened, isInit stays false
                // and the data is dropped.
                writeFishData(lat, lng, data);
            }
        }
    }

    public List<HistoryInfo> readFishData(String name) {
        List<HistoryInfo> list = new ArrayList<>();

        String path = getGlobalpath() + name;
        File file = new File(path);
        FileInputStream fis = null;
        boolean flag;
        byte[] buffer = new byte[Double.BYTES];
        try {
            fis = new FileInputStream(file);
            // A full frame must come back for the loop to go on, so a short read ends the scan.
            while (cacheLen == fis.read(cache)) {
                System.arraycopy(cache, 0, buffer, 0, buffer.length);
                flag = true;
                // Any byte that differs clears flag, and that frame is then skipped.
                for (int i = 0; i < FileHeader.length; i++) {
                    if (FileHeader[i] != buffer[i]) {
                        flag = false;
                    }
                }
                if (flag) {
                    HistoryInfo info = new HistoryInfo();

                    System.arraycopy(cache, FileHeader.length, info.fishDatas, 0, info.fishDatas.length);

                    System.arraycopy(cache, 1008, buffer, 0, Byte.BYTES);
                    info.rangeV = buffer[0];

                    System.arraycopy(cache, 1009, buffer, 0, Double.BYTES);
                    info.lat = SystemUtil.bytesToDouble(buffer);

                    System.arraycopy(cache, 1017, buffer, 0, Double.BYTES);
                    info.lng = SystemUtil.bytesToDouble(buffer);

                    System.arraycopy(cache, 1025, buffer, 0, Double.BYTES);
                    info.dateTime = SystemUtil.bytesToLong(buffer);

                    list.add(info);
                }
            }
        } catch (Exception ex) {

        } finally {
            try {
                fis.close();
            } catch (Exception e1) {
            }
        }
        return list;
    }

    public void closeFile() {
        if (isInit && fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (Exception ex) {

            }
        }
    }

    private void createOpenFile() {
        // A second open within the same second reuses that file and appends to it.
        String path = getGlobalpath() + DISPLAY_SDF.format(new Date()) + FileEnd;
        File file = new File(path);
        try {
            if (file.exists()) {
                fos = new FileOutputStream(file, true);
                isInit = true;
            } else {
                if (file.createNewFile()) {
                    fos = new FileOutputStream(file);
                    isInit = true;
                }
            }
        } catch (Exception e) {
            Log.i("ss", "ssss");
        }
    }

    // 将字节数转换为可读的字符串（如 KB, MB, GB）
    private static String formatFileSize(long fileSizeInBytes) {
        // Example: 1023 gives "1023B" and 1536 gives "1.5 KB".
        if (fileSizeInBytes < 1024) {
            return fileSizeInBytes + "B";
        } else if (fileSizeInBytes < 1024 * 1024) {
            double sizeInKB = (double) fileSizeInBytes / 1024;
            return String.format("%.1f KB", sizeInKB);
        } else if (fileSizeInBytes < 1024 * 1024 * 1024) {
            double sizeInMB = (double) fileSizeInBytes / (1024 * 1024);
            return String.format("%.1f MB", sizeInMB);
        } else {
            double sizeInGB = (double) fileSizeInBytes / (1024 * 1024 * 1024);
            return String.format("%.1f GB", sizeInGB);
        }
    }

    /**
     * Strips the size suffix added by getNames, turning "a.bin(1.5 KB)" into "a.bin" for
     * readFishData or deleteFile.
     */
    public static String getRealName(String name) {
        int ind = name.indexOf("(");
        if (ind != -1) {
            name = name.substring(0, ind);
        }
        return name;
    }

    public List<String> getNames() {
        List<String> list = new ArrayList<>();
        String path = getGlobalpath();
        // 创建一个TreeMap，用于按修改时间排序
        Map<Long, String> sortedFiles = new TreeMap<>(Comparator.reverseOrder());
        //获取根目录下的所有文件
        File[] listDir = new File(path).listFiles();
        // listFiles returns null when the directory cannot be listed, which gives an empty list
        // here.
        if (listDir == null) {
            return list;
        }
        for (File file : listDir) {
            String name = file.getName();
            if (name.endsWith(FileEnd)) {
                long fileSizeInBytes = file.length();
                String formattedSize = formatFileSize(fileSizeInBytes);
                sortedFiles.put(file.lastModified(), name + "(" + formattedSize + ")");
            }
        }

        for (String value : sortedFiles.values()) {
            list.add(value);
        }
        return list;
    }

    /**
     * Takes a bare file name and returns the refreshed list of display names.
     */
    public List<String> deleteFile(String name) {
        String path = getGlobalpath() + name;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        return getNames();
    }
}
