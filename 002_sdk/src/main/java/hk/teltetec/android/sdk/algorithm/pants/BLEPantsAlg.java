/*
 * Holds the native PANTS_AlgLib library in one shared object that opens the library as soon as the
 * object is created. Unlike the ECG and HR wrappers, it keeps no open flag and offers no combined
 * call. Callers pair SendRRawDataToAlgLib with RcvFilterData themselves, passing the count the
 * send returns as the filter length.
 */
package hk.teltetec.android.sdk.algorithm.pants;

import java.util.ArrayList;

public class BLEPantsAlg {
    private static BLEPantsAlg instance;

    static {
        System.loadLibrary("PANTS_AlgLib");
    }

    private BLEPantsAlg() {
        // close does not clear the shared instance, so reopening later has to go through the
        // public init.
        init();
    }

    public static BLEPantsAlg getInstance() {
        if (instance == null) {
            instance = new BLEPantsAlg();
        }

        return instance;
    }


    /**
     * 初始化算法库
     */
    public void init() {
        OpenAlgLib();

    }

    /**
     * 关闭算法实时库
     */
    public void close() {
        ClearAlgLib();
    }


    public native void OpenAlgLib();

    public native void ClearAlgLib();

    public native int SendRRawDataToAlgLib(double[] rawData);

    public native ArrayList<SHRData> RcvFilterData(int filterLen);

    /**
     * This type has no getters; its fields are package-private, so outside the package only
     * toString exposes them.
     */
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
