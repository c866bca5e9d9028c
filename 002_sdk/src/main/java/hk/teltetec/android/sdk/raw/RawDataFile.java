/*
 * Creates per-user raw data files under the app store directory and appends tab-separated lines to
 * them, each starting with a UTC timestamp. The two factories differ only in the file name: r1
 * uses the exact time, while r2 uses the start of the day, so one day shares a file. Temporary
 * files carry a trailing "0" until finish() renames them to their final name.
 */
package hk.teltetec.android.sdk.raw;

import hk.teltetec.android.sdk.TeltetecAndroidSDK;
import hk.teltetec.android.sdk.commons.ALog;
import hk.teltetec.android.sdk.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class RawDataFile {
    private File file;

    public static RawDataFile getR1(String signalType, Date date, boolean temporary, String userId){
        if(signalType==null || signalType.isEmpty())
            return null;
        String fileName = signalType + "-" + date.getTime()+".r1";
        return new RawDataFile(fileName, temporary, userId);
    }
    public static RawDataFile getR2(String signalType, Date date, boolean temporary, String userId){
        if(signalType==null || signalType.isEmpty())
            return null;
        // Two dates on the same day give the same start, so they map to the same r2 file.
        long dayStartTime = DateUtils.getStartOfDay(date).getTimeInMillis();
        String fileName = signalType + "-" + dayStartTime+".r2";

        return new RawDataFile(fileName, temporary, userId);
    }

    private RawDataFile(String fileName, boolean temporary, String userId){
        String root = TeltetecAndroidSDK.getAppSoreDir();
        String dir = root+"/raw/"+userId;
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // temporary files carry a trailing "0" until finish() renames them
        if(temporary){
            fileName += "0";
        }
        file = new File(dir, fileName);
    }

    /**
     * Returns this even when nothing is written, so calls can be chained.
     */
    public RawDataFile put(Date time, String deviceId, String... datas){
        if(deviceId==null || deviceId.length()<=0)
            return this;
        if(datas==null || datas.length<=0)
            return this;
        try (FileOutputStream stream = new FileOutputStream(file, true)) {
            String line = DateUtils.formatDateToUTC(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            if(deviceId!=null && deviceId.length()>0){
                line += "\t"+deviceId;
            }
            for(String data : datas){
                line += "\t";
                line += data;
            }
            line += "\n";
            stream.write(line.getBytes());
            // The file's modified time follows the last record's time, not the clock.
            file.setLastModified(time.getTime());
        } catch (Exception e) {
            // Write failures are only logged; the caller still gets this.
            ALog.e("RawDataFile", e);
        }
        return this;
    }
    public void finish(){
        String fPath = file.getAbsolutePath();
        // Final names end in ".r1" or ".r2", so only temporary names end in "0".
        if(file.exists() && fPath.endsWith("0")){
            fPath = fPath.substring(0, fPath.length()-1);
            File f = new File(fPath);
            // Removes any existing final file so the rename can take its place.
            if(f.exists()){
                f.delete();
            }
            file.renameTo(f);
        }
    }
}
