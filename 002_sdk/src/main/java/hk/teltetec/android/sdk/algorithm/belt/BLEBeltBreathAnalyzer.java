package hk.teltetec.android.sdk.algorithm.belt;

import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRealSensorEventResult;

/**
 * The breath data analyser for the BLE belt
 */
public class BLEBeltBreathAnalyzer {
    /**
     * the breath analyser enable flag
     */
    private boolean enable;
    /**
     * the ASWearModule handle
     */
    private long inst;

    /**
     * Init the breath analyser ASWearModule
     *
     * @throws Exception
     */
    public void init() throws Exception {
        // The flag is set before the native call, so it is already true if that call throws.
        this.enable = true;

        //process BLEBeltData
        BLEBeltAlg.SmartBelt_TMdlInitInfo sInitInfo = new BLEBeltAlg.SmartBelt_TMdlInitInfo();

        // This instance owns the native handle; push and poll need it, and exit() releases it.
        inst = BLEBeltAlg.InitDataProcMdl(sInitInfo);
    }

    /**
     * Push the cycle data to the breath analyser
     *
     * @param node the event node data
     * @return true is push data successful ,false otherwise
     */
    public boolean push(BLEBeltRealSensorEventResult node) {
        boolean ret = false;
        BLEBeltAlg.SmartBelt_Data sData = new BLEBeltAlg.SmartBelt_Data();
        BLEBeltAlg.SmartBelt_TSBreathWaveData breathData = new BLEBeltAlg.SmartBelt_TSBreathWaveData();

        sData.SPktTime.setDate(node.getDataTime());
        sData.daFbrSnsrData = node.getSensorData();
        sData.daAccXData = node.getAccXData();
        sData.daAccYData = node.getAccYData();
        sData.daAccZData = node.getAccZData();
        // The node's range replaces the default of 8.
        sData.iAccRange = node.getAccRange();
        // Only the returned code decides the result.
        int ec = BLEBeltAlg.SendBreathDataToDataProcMdl(inst, sData, breathData);

        if (ec == BLEBeltAlg.ErrorCode_Success) {
            ret = true;
        }

        return ret;
    }

    /**
     * Poll the statistic data from {@link hk.teltetec.android.sdk.algorithm.belt.BLEBeltAlg}
     *
     * @return the statistic data,null if no data
     */
    public BLEBeltAlg.SmartBelt_TSBreathStats poll() {
        BLEBeltAlg.SmartBelt_TSBreathStats statBreath = new BLEBeltAlg.SmartBelt_TSBreathStats();
        int ret = BLEBeltAlg.RcvBreathStatsFrmDataProcMdl(inst, statBreath);
        // Any code other than success, including when there are no stats yet, gives null.
        if (ret != BLEBeltAlg.ErrorCode_Success) {
            statBreath = null;
        }
        return statBreath;
    }

    /**
     * Exit the breath analyser  ASWearModule
     *
     * @throws Exception
     */
    public void exit() throws Exception {
        // The handle field is kept after exit, so push and poll must not be called again until
        // init().
        BLEBeltAlg.ExitDataProcMdl(inst);
        this.enable = false;
    }

    public boolean isEnable() {
        return enable;
    }
}
