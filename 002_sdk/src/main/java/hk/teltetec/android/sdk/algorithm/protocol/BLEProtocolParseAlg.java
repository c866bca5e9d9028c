package hk.teltetec.android.sdk.algorithm.protocol;

import hk.teltetec.android.sdk.device.result.ble.BLEEnableWritePermissionCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLESendPermissionCodeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLEWriteDeviceCodeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.BLEWriteDeviceIdCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltHeartRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifyStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltNotifyStepEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRangeResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltRealSensorEventResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageClearCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageQueryCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStartCommandResult;
import hk.teltetec.android.sdk.device.result.ble.belt.BLEBeltStorageStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetClearAllCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetRealDataEventResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.corset.BLECorsetSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleClearAllCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleClearDataCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleCollectDataEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleCollectStartOrStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleCollectStatusCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleDisableAccCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleHistoryGaitCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleHistoryStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRawGaitCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleReadIdCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRealAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRealGaitEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleRealStepEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleSensorStartOrStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStepDetailEventResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStepDetailStartOrStopCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStepSectionsCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleStopSendCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BLEInsoleWriteIdCommandResult;
import hk.teltetec.android.sdk.device.result.ble.insole.BleInsoleFirmwareUpgradeProtectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyADCollectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.pregnancy.BLEPregnancyQueryStatusCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEBreathShirtFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtEcgEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusLocationCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusReteAlertCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtPlusTimeTagCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtRateEventResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSectionRateCommandResult;
import hk.teltetec.android.sdk.device.result.ble.shirt.BLEHeartShirtSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersADCollectCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersBreathCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersClearAllCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersFssAccEventResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersQueryStatusCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersRealDataEventResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSectionBreathCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSectionStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSedentaryCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSedentaryConfigCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSedentaryEventResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersStepCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersSyncTimeCommandResult;
import hk.teltetec.android.sdk.device.result.ble.trousers.BLETrousersTripCommandResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseNetworkStatusEventResult;
import hk.teltetec.android.sdk.device.result.ble.umapbase.BLEUmapBaseSetupWifiCommandResult;

/**
 * BLE协议解析对象类
 *
 */
public class BLEProtocolParseAlg {

    // 加载原生解析库
    static {
        // Runs once, when the class is first initialized, so the native library is loaded before
        // the constructor's InitParse call or any other native method here can run. If the library
        // cannot be found, the load throws UnsatisfiedLinkError and no instance can be created.
        // Every native method below is bound to this library by class, name and parameter list.
        // Renaming one, moving the class to another package or changing a signature breaks that
        // binding, and the call then fails with UnsatisfiedLinkError.
        System.loadLibrary("Protocol");
    }

    /**
     * 实例
     */
    private long inst;

    /**
     * Holds the result of one channel parse. The native parse methods create and fill it, and Java
     * only reads it. ptr is a native value, not a Java reference, and it is what every
     * getBLE...Result method takes as its ptr argument. key tells the kinds of parse result apart.
     * This class does not define which getter fits which key. The class is static, so native code
     * can create it without an outer instance. It has only a default constructor and no setters,
     * so native code fills the fields directly, and their names and types must stay as they are.
     */
    public static class BLEDataParseResult {
        /**
         * BLE协议解析结果
         */
        public long ptr;

        /**
         * BLE协议解析结果Key
         */
        public int key;
    }

    /**
     * 构造函数
     */
    public BLEProtocolParseAlg() {
        // The handle from InitParse is stored once and passed by every wrapper below. All channels
        // parsed through one object therefore share the same native state, while a second
        // BLEProtocolParseAlg gets its own handle. The field is private and is not assigned
        // anywhere else.
        inst = InitParse();
    }

    /**
     * 解析权限通道结果
     *
     * @param binary 权限通道原始数据
     */
    public BLEDataParseResult PermissionChannelParse(byte[] binary) {
        // The leading inst argument is all that selects the native overload with the same name.
        // Calling PermissionChannelParse(binary) here instead would make this method call itself.
        // binary goes through unchanged, including null or an empty array, and the native result
        // is returned as is.
        return PermissionChannelParse(inst, binary);
    }

    /**
     * 解析心率通道结果
     *
     * @param binary 心率通道原始数据
     */
    public BLEDataParseResult HeartRateChannelParse(byte[] binary) {
        // Forwards binary unchanged with this instance's handle. Any check on the data happens in
        // native code, not here.
        return HeartRateChannelParse(inst, binary);
    }

    /**
     * 解析鞋垫实时通道结果
     *
     * @param binary 鞋垫实时通道原始数据
     */
    public BLEDataParseResult InsoleRealTimeChannelParse(byte[] binary) {
        // Passes the insole real-time packet with this instance's handle. The returned object is
        // whatever the native parser builds.
        return InsoleRealTimeChannelParse(inst, binary);
    }

    /**
     * 解析鞋垫历史通道结果
     *
     * @param binary 鞋垫历史通道原始数据
     */
    public BLEDataParseResult InsoleHistoryChannelParse(byte[] binary) {
        // Passes the insole history packet unchanged. It shares this instance's native state with
        // the real-time insole channel.
        return InsoleHistoryChannelParse(inst, binary);
    }

    /**
     * 解析腰带锻炼力度通道结果
     *
     * @param binary 腰带锻炼力度通道原始数据
     */
    public BLEDataParseResult BeltRangeChannelParse(byte[] binary) {
        // Forwards the belt range packet with this instance's handle. Nothing on the Java side
        // checks its length.
        return BeltRangeChannelParse(inst, binary);
    }

    /**
     * 解析腰带储存通道结果
     *
     * @param binary 腰带储存通道原始数据
     */
    public BLEDataParseResult BeltStorageChannelParse(byte[] binary) {
        // Forwards the belt storage packet unchanged, using the handle stored by the constructor.
        return BeltStorageChannelParse(inst, binary);
    }

    /**
     * 解析腰带传感器通道结果
     *
     * @param sensorBinary 腰带传感器通道原始数据
     * @param accX         横向加速度数据
     * @param accY         纵向加速度数据
     * @param accZ         高度加速度数据
     * @param range        基准锻炼力度
     * @param accRange     基准加速力度
     */
    public BLEDataParseResult BeltSeneorChannelParse(byte[] sensorBinary, byte[] accX, byte[] accY, byte[] accZ, int range, int accRange) {
        // The arguments reach the native method in exactly this order. accX, accY and accZ are all
        // byte[], and range and accRange are both int, so swapping two of them still compiles but
        // silently gives the parser the wrong axis or the wrong baseline. Nothing here checks for
        // null or length, and the arrays go to native code as given.
        return BeltSeneorChannelParse(inst, sensorBinary, accX, accY, accZ, range, accRange);
    }

    /**
     * 解析裤子实时通道结果
     *
     * @param binary 裤子实时通道原始数据
     */
    public BLEDataParseResult TrousersRealTimeChannelParse(byte[] binary) {
        // Forwards the trousers real-time packet with this instance's handle. The overload is
        // selected only by the extra long argument.
        return TrousersRealTimeChannelParse(inst, binary);
    }

    /**
     * 解析裤子历史通道结果
     *
     * @param binary 裤子历史通道原始数据
     */
    public BLEDataParseResult TrousersHistoryChannelParse(byte[] binary) {
        // Forwards the trousers history packet unchanged. It uses the same native instance as the
        // other trousers channels on this object.
        return TrousersHistoryChannelParse(inst, binary);
    }

    /**
     * 解析裤子传感器通道结果
     *
     * @param fss  裤子压力原始数据
     * @param accX 横向加速度数据
     * @param accY 竖向加速度数据
     * @param accZ 高度加速度数据
     */
    public BLEDataParseResult TrousersSeneorChannelParse(byte[] fss, byte[] accX, byte[] accY, byte[] accZ) {
        // Follows the native signature's order: pressure data first, then the X, Y and Z
        // acceleration arrays. All four are byte[], so a swapped argument compiles but feeds the
        // parser the wrong data. No null or length check is made on the Java side.
        return TrousersSeneorChannelParse(inst, fss, accX, accY, accZ);
    }

    /**
     * 解析备孕历史通道结果
     *
     * @param binary 备孕历史通道原始数据
     */
    public BLEDataParseResult PregnancyHistoryChannelParse(byte[] binary) {
        // Forwards the pregnancy history packet unchanged, with this instance's handle.
        return PregnancyHistoryChannelParse(inst, binary);
    }

    /**
     * 解析备孕传感器通道结果
     *
     * @param fss  备孕压力原始数据
     * @param accX 横向加速度数据
     * @param accY 竖向加速度数据
     * @param accZ 高度加速度数据
     */
    public BLEDataParseResult PregnancySeneorChannelParse(byte[] fss, byte[] accX, byte[] accY, byte[] accZ) {
        // Same four-array layout as the trousers sensor call: pressure data, then X, Y and Z
        // acceleration. Because every parameter is byte[], argument order is the only thing
        // keeping each array on its intended input.
        return PregnancySeneorChannelParse(inst, fss, accX, accY, accZ);
    }

    /**
     * 解析收托内衣实时通道结果
     *
     * @param binary 收托内衣实时通道原始数据
     */
    public BLEDataParseResult CorsetRealTimeChannelParse(byte[] binary) {
        // Forwards the corset real-time packet unchanged, with this instance's handle.
        return CorsetRealTimeChannelParse(inst, binary);
    }

    /**
     * 解析收托内衣历史通道结果
     *
     * @param binary 收托内衣历史通道原始数据
     */
    public BLEDataParseResult CorsetHistoryChannelParse(byte[] binary) {
        // Forwards the corset history packet unchanged. It shares native state with the corset
        // real-time channel on this object.
        return CorsetHistoryChannelParse(inst, binary);
    }

    /**
     * 解析心率衣实时通道结果
     *
     * @param binary 心率衣实时通道原始数据
     */
    public BLEDataParseResult HeartShirtRealTimeChannelParse(byte[] binary) {
        // Forwards the heart shirt real-time packet with this instance's handle. No Java-side
        // check is made.
        return HeartShirtRealTimeChannelParse(inst, binary);
    }

    /**
     * 解析心率衣传感器通道结果
     *
     * @param binary 心率衣传感器通道原始数据
     */
    public BLEDataParseResult HeartShirtSeneorChannelParse(byte[] binary) {
        // Passes the heart shirt sensor packet as one array. Unlike the trousers and pregnancy
        // sensor calls, the data is not split into pressure and axis arrays here.
        return HeartShirtSeneorChannelParse(inst, binary);
    }

    /**
     * 解析心率衣历史通道结果
     *
     * @param binary 心率衣历史通道原始数据
     */
    public BLEDataParseResult HeartShirtHistoryChannelParse(byte[] binary) {
        // Forwards the heart shirt history packet unchanged, with this instance's handle.
        return HeartShirtHistoryChannelParse(inst, binary);
    }

    /**
     * 解析心率衣写入通道结果
     *
     * @param binary 心率衣写入通道原始数据
     */
    public BLEDataParseResult HeartShirtWriteChannelParse(byte[] binary) {
        // Forwards the heart shirt write channel packet unchanged. The handle is the one stored by
        // the constructor.
        return HeartShirtWriteChannelParse(inst, binary);
    }

    /**
     * 解析呼吸衣传感器通道结果
     *
     * @param binary 呼吸衣传感器通道原始数据
     */
    public BLEDataParseResult BreathShirtSeneorChannelParse(byte[] binary) {
        // Passes the breath shirt sensor packet as a single array, with this instance's handle.
        return BreathShirtSeneorChannelParse(inst, binary);
    }

    /**
     * 解析Plus心率衣ECG通道结果
     *
     * @param binary Plus心率衣ECG通道原始数据
     */
    public BLEDataParseResult HeartShirtPlusEcgChannelParse(byte[] binary) {
        // Forwards the Plus heart shirt ECG packet unchanged, with this instance's handle.
        return HeartShirtPlusEcgChannelParse(inst, binary);
    }

    /**
     * 解析Plus心率衣实时通道结果
     *
     * @param binary Plus心率衣实时通道原始数据
     */
    public BLEDataParseResult HeartShirtPlusRealTimeChannelParse(byte[] binary) {
        // Forwards the Plus heart shirt real-time packet unchanged, with this instance's handle.
        return HeartShirtPlusRealTimeChannelParse(inst, binary);
    }

    /**
     * 解析Plus心率衣写入通道结果
     *
     * @param binary Plus心率衣写入通道原始数据
     */
    public BLEDataParseResult HeartShirtPlusWriteChannelParse(byte[] binary) {
        // Forwards the Plus heart shirt write channel packet unchanged, with this instance's
        // handle.
        return HeartShirtPlusWriteChannelParse(inst, binary);
    }

    /**
     * 解析UMap Base实时通道结果
     *
     * @param binary UMap Base实时通道原始数据
     */
    public BLEDataParseResult UmapBaseRealTimeChannelParse(byte[] binary) {
        // Forwards the UMap Base real-time packet unchanged, with this instance's handle.
        return UmapBaseRealTimeChannelParse(inst, binary);
    }

    /**
     * 解析UMap Base写入通道结果
     *
     * @param binary UMap Base写入通道原始数据
     */
    public BLEDataParseResult UmapBaseWriteChannelParse(byte[] binary) {
        // Forwards the UMap Base write channel packet unchanged. As in every wrapper here, the
        // result comes straight from native code.
        return UmapBaseWriteChannelParse(inst, binary);
    }

    /**
     * 开启写权限指令结果
     *
     * @param ptr 解析对象
     */
    public native BLEEnableWritePermissionCommandResult getBLEEnableWritePermissionCommandResult(long ptr);

    /**
     * 发送权限码指令结果
     *
     * @param ptr 解析对象
     */
    public native BLESendPermissionCodeCommandResult getBLESendPermissionCodeCommandResult(long ptr);

    /**
     * 写入设备ID指令结果
     *
     * @param ptr 解析对象
     */
    public native BLEWriteDeviceIdCommandResult getBLEWriteDeviceIdCommandResult(long ptr);

    /**
     * 写入设备码指令结果
     *
     * @param ptr 解析对象
     */
    public native BLEWriteDeviceCodeCommandResult getBLEWriteDeviceCodeCommandResult(long ptr);

    /**
     * 腰带心率数据
     *
     * @param ptr 解析对象
     */
    public native BLEBeltHeartRateEventResult getBLEBeltHeartRateEventResult(long ptr);

    /**
     * 鞋垫实时步态
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleRealGaitEventResult getBLEInsoleRealGaitEventResult(long ptr);

    /**
     * 鞋垫实时步数
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleRealStepEventResult getBLEInsoleRealStepEventResult(long ptr);

    /**
     * 鞋垫实时步态详情
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleStepDetailEventResult getBLEInsoleStepDetailEventResult(long ptr);

    /**
     * 鞋垫实时传感器数据
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleRealAccEventResult getBLEInsoleRealAccEventResult(long ptr);

    /**
     * 设置设备ID
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleWriteIdCommandResult getBLEInsoleWriteIdCommandResult(long ptr);

    /**
     * 读取设备ID
     *
     * @param ptr 解析对象
     * @return 设备ID
     */
    public native BLEInsoleReadIdCommandResult getBLEInsoleReadIdCommandResult(long ptr);

    /**
     * 同步时间
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleSyncTimeCommandResult getBLEInsoleSyncTimeCommandResult(long ptr);

    /**
     * 停止发送
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleStopSendCommandResult getBLEInsoleStopSendCommandResult(long ptr);

    /**
     * 清空数据
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleClearDataCommandResult getBLEInsoleClearDataCommandResult(long ptr);

    /**
     * 禁用加速度数据
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleDisableAccCommandResult getBLEInsoleDisableAccCommandResult(long ptr);

    /**
     * 清空所有数据
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleClearAllCommandResult getBLEInsoleClearAllCommandResult(long ptr);

    /**
     * 固件升级防护
     *
     * @param ptr 解析对象
     */
    public native BleInsoleFirmwareUpgradeProtectCommandResult getBleInsoleFirmwareUpgradeProtectCommandResult(long ptr);

    /**
     * 采集开始或结束
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleCollectStartOrStopCommandResult getBLEInsoleCollectStartOrStopCommandResult(long ptr);

    /**
     * 采集查询
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleCollectStatusCommandResult getBLEInsoleCollectStatusCommandResult(long ptr);

    /**
     * 传感器开始或结束
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleSensorStartOrStopCommandResult getBLEInsoleSensorStartOrStopCommandResult(long ptr);

    /**
     * 内部步数开始或结束
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleStepDetailStartOrStopCommandResult getBLEInsoleStepDetailStartOrStopCommandResult(long ptr);

    /**
     * 采集的一包数据
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleCollectDataEventResult getBLEInsoleCollectDataEventResult(long ptr);

    /**
     * 历史步态
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleHistoryGaitCommandResult getBLEInsoleHistoryGaitCommandResult(long ptr);

    /**
     * 历史总步数
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleHistoryStepCommandResult getBLEInsoleHistoryStepCommandResult(long ptr);

    /**
     * 历史区间步数
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleStepSectionsCommandResult getBLEInsoleStepSectionsCommandResult(long ptr);

    /**
     * 历史步态详情
     *
     * @param ptr 解析对象
     */
    public native BLEInsoleRawGaitCommandResult getBLEInsoleRawGaitCommandResult(long ptr);

    /**
     * 腰带锻炼力度
     *
     * @param ptr 解析对象
     */
    public native BLEBeltRangeResult getBLEBeltRangeResult(long ptr);

    /**
     * 腰带总步数
     *
     * @param ptr 解析对象
     */
    public native BLEBeltStepCommandResult getBLEBeltStepCommandResult(long ptr);

    /**
     * 腰带实时步数通知指令
     *
     * @param ptr 解析对象
     */
    public native BLEBeltNotifyStepCommandResult getBLEBeltNotifyStepCommandResult(long ptr);

    /**
     * 腰带实时步数
     *
     * @param ptr 解析对象
     */
    public native BLEBeltNotifyStepEventResult getBLEBeltNotifyStepEventResult(long ptr);

    /**
     * 腰带区间步数
     *
     * @param ptr 解析对象
     * @return 区间步数
     */
    public native BLEBeltSectionStepCommandResult getBLEBeltSectionStepCommandResult(long ptr);

    /**
     * 腰带开始储存数据
     *
     * @param ptr 解析对象
     */
    public native BLEBeltStorageStartCommandResult getBLEBeltStorageStartCommandResult(long ptr);

    /**
     * 腰带停止存储数据
     *
     * @param ptr 解析对象
     */
    public native BLEBeltStorageStopCommandResult getBLEBeltStorageStopCommandResult(long ptr);

    /**
     * 腰带存储查询
     *
     * @param ptr 解析对象
     */
    public native BLEBeltStorageQueryCommandResult getBLEBeltStorageQueryCommandResult(long ptr);

    /**
     * 腰带清除所有存储数据
     *
     * @param ptr 解析对象
     */
    public native BLEBeltStorageClearCommandResult getBLEBeltStorageClearCommandResult(long ptr);

    /**
     * 腰带实时传感器数据
     *
     * @param ptr 解析对象
     */
    public native BLEBeltRealSensorEventResult getBLEBeltRealSensorEventResult(long ptr);

    /**
     * 裤子实时数据
     *
     * @param ptr 解析对象
     */
    public native BLETrousersRealDataEventResult getBLETrousersRealDataEventResult(long ptr);

    /**
     * 久坐数据
     *
     * @param ptr 解析对象
     */
    public native BLETrousersSedentaryEventResult getBLETrousersSedentaryEventResult(long ptr);

    /**
     * 裤子同步时间
     *
     * @param ptr 解析对象
     */
    public native BLETrousersSyncTimeCommandResult getBLETrousersSyncTimeCommandResult(long ptr);

    /**
     * 裤子区间步数
     *
     * @param ptr 解析对象
     */
    public native BLETrousersSectionStepCommandResult getBLETrousersSectionStepCommandResult(long ptr);

    /**
     * 裤子区间呼吸
     *
     * @param ptr 解析对象
     */
    public native BLETrousersSectionBreathCommandResult getBLETrousersSectionBreathCommandResult(long ptr);

    /**
     * 裤子步数
     *
     * @param ptr 解析对象
     */
    public native BLETrousersStepCommandResult getBLETrousersStepCommandResult(long ptr);

    /**
     * 裤子呼吸
     *
     * @param ptr 解析对象
     */
    public native BLETrousersBreathCommandResult getBLETrousersBreathCommandResult(long ptr);

    /**
     * 裤子行程
     *
     * @param ptr 解析对象
     */
    public native BLETrousersTripCommandResult getBLETrousersTripCommandResult(long ptr);

    /**
     * 裤子采集开始或结束
     *
     * @param ptr 解析对象
     */
    public native BLETrousersADCollectCommandResult getBLETrousersADCollectCommandResult(long ptr);

    /**
     * 裤子全部清空
     *
     * @param ptr 解析对象
     */
    public native BLETrousersClearAllCommandResult getBLETrousersClearAllCommandResult(long ptr);

    /**
     * 裤子查询当前运行状态
     *
     * @param ptr 解析对象
     */
    public native BLETrousersQueryStatusCommandResult getBLETrousersQueryStatusCommandResult(long ptr);

    /**
     * 裤子久坐指令
     *
     * @param ptr 解析对象
     */
    public native BLETrousersSedentaryCommandResult getBLETrousersSedentaryCommandResult(long ptr);

    /**
     * 裤子久坐配置
     *
     * @param ptr 解析对象
     */
    public native BLETrousersSedentaryConfigCommandResult getBLETrousersSedentaryConfigCommandResult(long ptr);

    /**
     * 裤子压力与加速度数据
     *
     * @param ptr 解析对象
     */
    public native BLETrousersFssAccEventResult getBLETrousersFssAccEventResult(long ptr);

    /**
     * 备孕采集开始或结束
     *
     * @param ptr 解析对象
     */
    public native BLEPregnancyADCollectCommandResult getBLEPregnancyADCollectCommandResult(long ptr);

    /**
     * 备孕查询当前运行状态
     *
     * @param ptr 解析对象
     */
    public native BLEPregnancyQueryStatusCommandResult getBLEPregnancyQueryStatusCommandResult(long ptr);

    /**
     * 备孕压力与加速度数据
     *
     * @param ptr 解析对象
     */
    public native BLEPregnancyFssAccEventResult getBLEPregnancyFssAccEventResult(long ptr);

    /**
     * 收托内衣实时数据
     *
     * @param ptr 解析对象
     */
    public native BLECorsetRealDataEventResult getBLECorsetRealDataEventResult(long ptr);

    /**
     * 同步时间
     *
     * @param ptr 解析对象
     */
    public native BLECorsetSyncTimeCommandResult getBLECorsetSyncTimeCommandResult(long ptr);

    /**
     * 区间步数
     *
     * @param ptr 解析对象
     */
    public native BLECorsetSectionStepCommandResult getBLECorsetSectionStepCommandResult(long ptr);

    /**
     * 总步数
     *
     * @param ptr 解析对象
     */
    public native BLECorsetStepCommandResult getBLECorsetStepCommandResult(long ptr);

    /**
     * 清除所有
     *
     * @param ptr 解析对象
     */
    public native BLECorsetClearAllCommandResult getBLECorsetClearAllCommandResult(long ptr);

    /**
     * 心率衣心率数据
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtRateEventResult getBLEHeartShirtRateEventResult(long ptr);

    /**
     * 心率衣ECG数据
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtEcgEventResult getBLEHeartShirtEcgEventResult(long ptr);

    /**
     * 心率衣获取区间心率
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtSectionRateCommandResult getBLEHeartShirtSectionRateCommandResult(long ptr);

    /**
     * 心率衣同步时间
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtSyncTimeCommandResult getBLEHeartShirtSyncTimeCommandResult(long ptr);

    /**
     * 呼吸衣传感器数据
     *
     * @param ptr 解析对象
     */
    public native BLEBreathShirtFssAccEventResult getBLEBreathShirtFssAccEventResult(long ptr);

    /**
     * 心率Plus衣心率数据
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtPlusRateEventResult getBLEHeartShirtPlusRateEventResult(long ptr);

    /**
     * 心率Plus衣同步时间
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtPlusSyncTimeCommandResult getBLEHeartShirtPlusSyncTimeCommandResult(long ptr);

    /**
     * 心率Plus衣时间标记
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtPlusTimeTagCommandResult getBLEHeartShirtPlusTimeTagCommandResult(long ptr);

    /**
     * 心率Plus衣定位
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtPlusLocationCommandResult getBLEHeartShirtPlusLocationCommandResult(long ptr);

    /**
     * 心率Plus衣心率警报
     *
     * @param ptr 解析对象
     */
    public native BLEHeartShirtPlusReteAlertCommandResult getBLEHeartShirtPlusReteAlertCommandResult(long ptr);

    /**
     * UMap Base网络状态
     *
     * @param ptr 解析对象
     */
    public native BLEUmapBaseNetworkStatusEventResult getBLEUmapBaseNetworkStatusEventResult(long ptr);

    /**
     * UMap Base设置WiFi
     *
     * @param ptr 解析对象
     */
    public native BLEUmapBaseSetupWifiCommandResult getBLEUmapBaseSetupWifiCommandResult(long ptr);

    /**
     * 初始化解析实例
     */
    public native long InitParse();

    /**
     * 解析权限通道结果
     *
     * @param inst   实例对象
     * @param binary 权限通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult PermissionChannelParse(long inst, byte[] binary);

    /**
     * 解析心率通道结果
     *
     * @param inst   实例对象
     * @param binary 心率通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult HeartRateChannelParse(long inst, byte[] binary);

    /**
     * 解析鞋垫实时通道结果
     *
     * @param inst   实例对象
     * @param binary 鞋垫实时通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult InsoleRealTimeChannelParse(long inst, byte[] binary);

    /**
     * 解析鞋垫历史通道结果
     *
     * @param inst   实例对象
     * @param binary 鞋垫历史通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult InsoleHistoryChannelParse(long inst, byte[] binary);

    /**
     * 解析腰带锻炼力度通道结果
     *
     * @param inst   实例对象
     * @param binary 腰带锻炼力度通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult BeltRangeChannelParse(long inst, byte[] binary);

    /**
     * 解析腰带储存通道结果
     *
     * @param inst   实例对象
     * @param binary 腰带储存通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult BeltStorageChannelParse(long inst, byte[] binary);

    /**
     * 解析腰带传感器通道结果
     *
     * @param inst         实例对象
     * @param sensorBinary 腰带传感器通道原始数据
     * @param accX         横向加速度数据
     * @param accY         纵向加速度数据
     * @param accZ         高度加速度数据
     * @param range        基准锻炼力度
     * @param accRange     基准加速力度
     * @return 解析结果
     */
    public native BLEDataParseResult BeltSeneorChannelParse(long inst, byte[] sensorBinary, byte[] accX, byte[] accY, byte[] accZ, int range, int accRange);

    /**
     * 解析裤子实时通道结果
     *
     * @param inst   实例对象
     * @param binary 裤子实时通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult TrousersRealTimeChannelParse(long inst, byte[] binary);

    /**
     * 解析裤子历史通道结果
     *
     * @param inst   实例对象
     * @param binary 裤子历史通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult TrousersHistoryChannelParse(long inst, byte[] binary);

    /**
     * 解析裤子传感器通道结果
     *
     * @param inst 实例对象
     * @param fss  裤子压力原始数据
     * @param accX 横向加速度数据
     * @param accY 竖向加速度数据
     * @param accZ 高度加速度数据
     * @return 解析结果
     */
    public native BLEDataParseResult TrousersSeneorChannelParse(long inst, byte[] fss, byte[] accX, byte[] accY, byte[] accZ);

    /**
     * 解析备孕历史通道结果
     *
     * @param inst   实例对象
     * @param binary 备孕历史通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult PregnancyHistoryChannelParse(long inst, byte[] binary);

    /**
     * 解析备孕传感器通道结果
     *
     * @param inst 实例对象
     * @param fss  原始FSS数据
     * @param accX 横向加速度数据
     * @param accY 竖向加速度数据
     * @param accZ 高度加速度数据
     * @return 解析结果
     */
    public native BLEDataParseResult PregnancySeneorChannelParse(long inst, byte[] fss, byte[] accX, byte[] accY, byte[] accZ);

    /**
     * 解析智能内衣实时通道结果
     *
     * @param inst   实例对象
     * @param binary 智能内衣实时通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult CorsetRealTimeChannelParse(long inst, byte[] binary);

    /**
     * 解析智能内衣历史通道结果
     *
     * @param inst   实例对象
     * @param binary 智能内衣历史通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult CorsetHistoryChannelParse(long inst, byte[] binary);

    /**
     * 解析心率电子衣实时通道结果
     *
     * @param inst   实例对象
     * @param binary 心率电子衣实时通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult HeartShirtRealTimeChannelParse(long inst, byte[] binary);

    /**
     * 解析心率电子衣传感器通道结果
     *
     * @param inst   实例对象
     * @param binary 心率电子衣传感器通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult HeartShirtSeneorChannelParse(long inst, byte[] binary);

    /**
     * 解析心率电子衣历史通道结果
     *
     * @param inst   实例对象
     * @param binary 心率电子衣历史通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult HeartShirtHistoryChannelParse(long inst, byte[] binary);

    /**
     * 解析心率电子衣写入通道结果
     *
     * @param inst   实例对象
     * @param binary 心率电子衣写入通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult HeartShirtWriteChannelParse(long inst, byte[] binary);

    /**
     * 解析呼吸衣传感器通道结果
     *
     * @param inst   实例对象
     * @param binary 呼吸衣传感器通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult BreathShirtSeneorChannelParse(long inst, byte[] binary);

    /**
     * 解析心率Plus衣ECG通道结果
     *
     * @param inst   实例对象
     * @param binary 心率Plus衣ECG通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult HeartShirtPlusEcgChannelParse(long inst, byte[] binary);

    /**
     * 解析心率Plus衣实时通道结果
     *
     * @param inst   实例对象
     * @param binary 心率Plus衣实时通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult HeartShirtPlusRealTimeChannelParse(long inst, byte[] binary);

    /**
     * 解析心率Plus衣写入通道结果
     *
     * @param inst   实例对象
     * @param binary 心率Plus衣写入通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult HeartShirtPlusWriteChannelParse(long inst, byte[] binary);

    /**
     * 解析UMap Base实时通道结果
     *
     * @param inst   实例对象
     * @param binary UMap Base实时通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult UmapBaseRealTimeChannelParse(long inst, byte[] binary);

    /**
     * 解析UMap Base写入通道结果
     *
     * @param inst   实例对象
     * @param binary UMap Base写入通道原始数据
     * @return 解析结果
     */
    public native BLEDataParseResult UmapBaseWriteChannelParse(long inst, byte[] binary);
}
