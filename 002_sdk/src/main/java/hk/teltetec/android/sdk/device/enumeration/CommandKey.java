/*
 * Defines the numeric command codes used to address device operations, as plain int constants
 * numbered without gaps from 1 to 71. The first five are general commands: write permission,
 * device ID and code writes, and heart-rate packets. The rest are grouped by device family:
 * insole, belt, trousers, pregnancy belt, corset, heart shirt, breath shirt, smart heart-rate
 * monitor and base station. Because the codes are bare ints with no enum or range check, each
 * value must stay unique. A new command should therefore take the next free number, 72, since a
 * reused number would make two keys indistinguishable.
 */
package hk.teltetec.android.sdk.device.enumeration;

/**
 * 设备命令代码
 */
public class CommandKey
{
    /**
     * 是否可写控制，获取信息之前都需要使用此命令验证返回数据
     */
    public final static int EnableWritePermission = 1;
    /**
     * Code 2 has no description of its own. It sits between the write-permission check and the
     * device ID and code writes, so renumbering it would shift nothing else.
     */
    public final static int SendPermission = 2;
    /**
     * 写设备ID
     */
    public final static int WriteDeviceId = 3;
    /**
     * 写设备编号
     */
    public final static int WriteDeviceCode = 4;
    /**
     * 心率包传输
     */
    public final static int HeartRateEvent = 5;
    /**
     * 步态数据传输
     */
    public final static int InsoleGaitEvent = 6;
    /**
     * 计步数据传输
     */
    public final static int InsoleStepEvent = 7;
    /**
     * 静止校准数据传输
     */
    public final static int InsoleACCEvent = 8;
    /**
     * 写入配置表数据
     */
    public final static int InsoleWriteId = 9;
    /**
     * 读取配置表数据
     */
    public final static int InsoleReadId = 10;
    /**
     * 同步时间
     */
    public final static int InsoleSyncTime = 11;
    /**
     * 停止发送数据
     */
    public final static int InsoleStopSend = 12;
    /**
     * 清除步数以及步态数据
     */
    public final static int InsoleClearData = 13;
    /**
     * 禁用gsensor
     */
    public final static int InsoleDisableAcc = 14;
    /**
     * 清除(配置表及参数）数据
     */
    public final static int InsoleClearAll = 15;
    /**
     * 升级固件
     */
    public final static int InsoleOTAUpgrade = 16;
    /**
     * 采集数据控制
     */
    public final static int InsoleCollectStartOrStop = 17;
    /**
     * 采集状态
     */
    public final static int InsoleCollectStatus = 18;
    /**
     * 采集数据
     */
    public final static int InsoleCollectEvent = 19;
    /**
     * 历史步态
     */
    public final static int InsoleHisoryGait = 20;
    /**
     * 历史步数
     */
    public final static int InsoleHistoryStep = 21;
    /**
     * 分段步数
     */
    public final static int InsoleSectionStep = 22;
    /**
     * 受力数据
     */
    public final static int InsoleRawGait = 23;

    /**
     * 带子读取历史活动记录
     */
    public final static int BeltReadRange = 24;
    /**
     * 查询带子步数
     */
    public final static int BeltStep = 25;
    /**
     * 带子活动记录
     */
    public final static int BeltNotifyStep = 26;
    /**
     * 带子活动记录
     */
    public final static int BeltNotifyStepEvent = 27;
    /**
     * 查询带子时间表计步
     */
    public final static int BeltSectionStep = 28;
    /**
     * 暂存区状态查询
     */
    public final static int BeltStorageQuery = 29;
    /**
     * 暂存区接收数据
     */
    public final static int BeltStorageStart = 30;
    /**
     * 擦除暂存区数据
     */
    public final static int BeltStorageClear = 31;
    /**
     * 暂停存储
     */
    public final static int BeltStorageStop = 32;

    /**
     * 带子事件
     */
    public final static int BeltsensorEvent = 33;

    /**
     * 鞋垫GSENSOR控制
     */
    public final static int InsoleSensorStartOrStop = 34;

    /**
     * 鞋垫停留时间强制上传控制
     */
    public final static int InsoleStepDetailStartOrStop = 35;

    /**
     * 停留时间
     */
    public final static int InsoleStepDetailEvent = 36;

    /**
     * 同步时间
     */
    public final static int TrousersSyncTime = 37;

    /**
     * 分段计步
     */
    public final static int TrousersSectionStep = 38;

    /**
     * 分段呼吸
     */
    public final static int TrousersSectionBreathe = 39;
    /**
     * 查询步数
     */
    public final static int TrousersStep = 40;
    /**
     * 查询GPS轨迹
     */
    public final static int TrousersTrip = 41;
    /**
     * 步数和呼吸传输
     */
    public final static int TrousersNotifyStepOrBreathe = 42;
    /**
     * 采集控制
     */
    public final static int TrousersCollect = 43;
    /**
     * 清除数据
     */
    public final static int TrousersClearAll = 44;
    /**
     * APP查询采集数据
     */
    public final static int TrousersRange = 45;

    /**
     * 裤子Gsensor以及呼吸数据
     */
    public final static int TrousersSensorsEvent = 46;
    /**
     * 采集控制
     */
    public final static int PregnancyCollect = 47;
    /**
     * 查询区间
     */
    public final static int PregnancyRange = 48;
    /**
     * 传输数据
     */
    public final static int PregnancySensorsEvent = 49;

    /**
     * 同步时间
     */
    public final static int CorsetSyncTime = 50;

    /**
     * 查询活动记录
     */
    public final static int CorsetSectionStep = 51;

    /**
     * 实时活动记录
     */
    public final static int CorsetStep = 52;

    /**
     * 清除活动记录
     */
    public final static int CorsetClearAll = 53;

    /**
     * 活动记录数据包
     */
    public final static int CorsetNotifyStep = 54;
    /**
     * 呼吸数据回复
     */
    public final static int TrouserBreathe = 55;
    /**
     * 实时心率传输
     */
    public final static int HeartShirtRate = 56;
    /**
     * 上传数据
     */
    public final static int HeartShirtSensorsEvent = 57;
    /**
     * 同步时间
     */
    public final static int HeartShirtSyncTime = 58;
    /**
     * 查询心率历史记录
     */
    public final static int HeartShirtSectionRate = 59;
    /**
     * 呼吸服整包上传
     */
    public final static int BreathShirtSensorsEvent = 60;
    /**
     * 锻炼提醒
     */
    public final static int TrousersNotifyActRemind = 61;
    /**
     * 久坐控制
     */
    public final static int TrousersSedentary = 62;
    /**
     * 久坐配置查询
     */
    public final static int TrousersSedentaryConfig = 63;
    /**
     * 智能心率计 ECG
     */
    public final static int HeartShirtPlusEcgEvent = 64;
    /**
     * 智能心率计 HRV
     */
    public final static int HeartShirtPlusHrAndAlert = 65;
    /**
     * 智能心率计 同步时间
     */
    public final static int HeartShirtPlusSyncTime = 66;
    /**
     * 智能心率计 解析时间戳
     */
    public final static int HeartShirtPlusTimeTag = 67;
    /**
     * 智能心率计 位置
     */
    public final static int HeartShirtPlusLocation = 68;
    /**
     * 智能心率计 设置报警值
     */
    public final static int HeartShirtPlusSetupRateAlert = 69;

    /**
     * 基站与服务器连接状态
     */
    public final static int UmapBaseNetWorkStatusEvent = 70;
    /**
     * 基站配置WIFI连接
     */
    public final static int UmapBaseSetupWifi = 71;

}
