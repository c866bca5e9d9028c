/*
 * Wraps the native ECG algorithm library behind one shared object: callers open it, feed blocks of
 * ADC samples through getECGData, and close it when finished. getECGData makes two native calls in
 * order. It sends the samples first, then passes the count that call returned as the length for
 * the receive call, which yields SHRData entries pairing raw and filtered values with their
 * sequence indexes.
 */
package hk.teltetec.android.sdk.algorithm.ecg;

import java.util.ArrayList;

public class ECGAlg {
    /**
     * Assigned only in getInstance while still null, so every caller shares this one object and
     * its open state.
     */
    private static ECGAlg instance;
    boolean isOpen;

    static {
        // Runs once at class initialization; if the library is missing, the UnsatisfiedLinkError
        // surfaces here, before any native method can be called.
        System.loadLibrary("ECG_AlgLib");
    }

    private ECGAlg() {
    }

    public static ECGAlg getInstance() {
        if (instance == null) {
            instance = new ECGAlg();
        }

        return instance;
    }

    /**
     * 初始化算法库
     */
    public void open() {
        OpenECGAlgLib();
        // The flag tracks only calls made through open and close; calling the native methods
        // directly does not update it.
        isOpen = true;
    }

    /**
     * 关闭算法实时库
     */
    public void close() {
        ClearECGAlgLib();
        isOpen = false;
    }

    /**
     * 初始化算法库
     */
    public native void OpenECGAlgLib();

    /**
     * 发送数据到算法库
     */
    public native int SendECGAdcDataToAlgLib(int[] adcData);

    /**
     * 接收算法库处理后的数据
     */
    public native ArrayList<SHRData> RcvECGOrgDataAndFtData(int ftDataLen);

    /**
     * 关闭算法实时库
     */
    public native void ClearECGAlgLib();


    public ArrayList<SHRData> getECGData(int[] ecgAd){
        // The send call's return value becomes the receive length, so these two calls must stay
        // paired and in this order.
        int originLen = SendECGAdcDataToAlgLib(ecgAd);
        return RcvECGOrgDataAndFtData(originLen);
    }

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

    public boolean isOpen() {
        return isOpen;
    }

}
