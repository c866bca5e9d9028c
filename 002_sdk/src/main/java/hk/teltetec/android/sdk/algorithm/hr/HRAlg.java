/*
 * Mirrors the ECG wrapper for the native heart-rate library: one shared object is opened, fed
 * blocks of ADC samples through getHRData, and closed. getHRData sends the samples first and feeds
 * the count it gets back to the receive call as its length, so the two native calls stay paired.
 * Results come back as this class's own SHRData, a type distinct from the ECG one even though the
 * fields match.
 */
package hk.teltetec.android.sdk.algorithm.hr;

import java.util.ArrayList;

public class HRAlg {
    /**
     * Set once, on the first getInstance call, and never cleared afterwards.
     */
    private static HRAlg instance;
    boolean isOpen;

    static {
        System.loadLibrary("HR_AlgLib");
    }

    private HRAlg() {
    }

    public static HRAlg getInstance() {
        if (instance == null) {
            instance = new HRAlg();
        }

        return instance;
    }


    /**
     * 初始化算法库
     */
    public void open() {
        OpenHRAlgLib();
        // Assigned only after the native open returns; if that call throws, the flag keeps its
        // previous value.
        isOpen = true;
    }

    /**
     * 关闭算法实时库
     */
    public void close() {
        ClearHRAlgLib();
        isOpen = false;
    }


    public boolean isOpen() {
        return isOpen;
    }

    public ArrayList<SHRData> getHRData(int[] ecgAd) {
        // An empty array still triggers both native calls, with the receive length being whatever
        // count the library returns for it.
        int originLen = SendHRAdcDataToAlgLib(ecgAd);
        return RcvHROrgDataAndFtData(originLen);
    }

    /**
     * 初始化算法库
     */
    public native void OpenHRAlgLib();

    /**
     * 发送数据到算法库
     */
    public native int SendHRAdcDataToAlgLib(int[] adcData);

    /**
     * 接收算法库处理后的数据
     */
    public native ArrayList<SHRData> RcvHROrgDataAndFtData(int ftDataLen);

    /**
     * 关闭算法实时库
     */
    public native void ClearHRAlgLib();


    public static class SHRData {

        long orgDatasDtIndex;  /*原始数据序列号*/
        double orgDatasSnsrRwD;   /*原始数据*/
        long fltDatasDtIndex; /*滤波数据序列号*/
        double fltDatasSnsrRwD; /*滤波数据*/


        public SHRData(long orgDtIndex, double orgData, long ftDtIndex, double ftData) {
            this.orgDatasDtIndex = orgDtIndex;
            this.orgDatasSnsrRwD = orgData;
            this.fltDatasDtIndex = ftDtIndex;
            this.fltDatasSnsrRwD = ftData;
        }

        public long getOrgDatasDtIndex() {
            return orgDatasDtIndex;
        }

        public double getOrgDatasSnsrRwD() {
            return orgDatasSnsrRwD;
        }

        public long getFltDatasDtIndex() {
            return fltDatasDtIndex;
        }

        public double getFltDatasSnsrRwD() {
            return fltDatasSnsrRwD;
        }

        @Override
        public String toString() {
            return "SHRData{" +
                    "orgDatasDtIndex=" + orgDatasDtIndex +
                    ", orgDatasSnsrRwD=" + orgDatasSnsrRwD +
                    ", fltDatasDtIndex=" + fltDatasDtIndex +
                    ", fltDatasSnsrRwD=" + fltDatasSnsrRwD +
                    '}';
        }
    }

}
