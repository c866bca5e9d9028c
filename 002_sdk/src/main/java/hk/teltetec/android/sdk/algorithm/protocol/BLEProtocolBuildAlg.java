/*
 * Declares the Java entry points of a native command builder for the devices named in the method
 * names: insole, belt, trousers, pregnancy, corset, heart shirt and Umap base. Every method is
 * static and native, resolved against the library loaded in the static block. All of them except
 * valid return a byte array. The class keeps no Java state, so nothing ties one call to another.
 * Dates and times are passed as separate shorts; the trousers, corset and heart-shirt builders
 * take a time zone first, and the Wi-Fi setup builder takes one last.
 */
package hk.teltetec.android.sdk.algorithm.protocol;

/**
 * Has no fields and only the implicit public constructor, so no instance is needed; call the
 * methods on the class itself.
 */
public class BLEProtocolBuildAlg {

    static {
        // Loading happens once, when the class is first initialized; a missing library raises
        // UnsatisfiedLinkError there, and later uses of the class then fail with
        // NoClassDefFoundError.
        System.loadLibrary("Protocol");
    }

    /**
     * 验证生产厂商id，产品id，版本id，保留时间的有效性
     */
    public static native int valid(String manufacturerId,
                                   short productId,
                                   short version,
                                   long time);

    /**
     * 构建使能写权限的命令
     */
    public static native byte[] buildEnableWritePermissionCommand();

    /**
     * 构建发送权限的命令
     */
    public static native byte[] buildSendPermissionCommand(int permission);

    /**
     * 构建写入设备id的命令
     */
    public static native byte[] buildWriteDeviceIdCommand(String deviceId);

    /**
     * 构建写入设备码的命令
     */
    public static native byte[] buildWriteDeviceCodeCommand(String deviceCode);

    /**
     * 构建查询设备历史步态的命令
     */
    public static native byte[] buildInsoleHistoryGaitCommand(short year,
                                                             short month,
                                                             short day);

    /**
     * 构建查询设备历史步数的命令
     */
    public static native byte[] buildInsoleHistoryStepCommand(short year,
                                                             short month,
                                                             short day);

    /**
     * 构建查询设备原始步态的命令
     */
    public static native byte[] buildInsoleRawGaitCommand(short startHour, short startMinute,
                                                          short endHour, short endMinute, short duration);

    /**
     * 构建查询设备某时间段内步数的命令
     */
    public static native byte[] buildInsoleSectionStepCommand(short startHour, short startMinute,
                                                              short endHour, short endMinute, short param5);

    /**
     * 构建同步时间的命令
     */
    public static native byte[] buildInsoleSyncTimeCommand(short year, short month, short day,
                                                           short hour, short minute, short second);

    /**
     * 构建心跳包命令
     */
    public static native byte[] buildInsoleHeartbeatCommand(short year, short month, short day,
                                                           short hour, short minute, short second);

    /**
     * 构建设置用户识别码的命令
     */
    public static native byte[] buildInsoleWriteUserIdCommand(long userId);

    /**
     * 构建读取用户识别码的命令
     */
    public static native byte[] buildInsoleReadUserIdCommand();

    /**
     * 构建暂停发送的命令
     */
    public static native byte[] buildInsoleStopSendCommand(short year, short month, short day, short stopTimeLen);

    /**
     * 构建删除某天数据的命令
     */
    public static native byte[] buildInsoleClearDataCommand(short year, short month, short day);

    /**
     * 构建删除全部数据的命令
     */
    public static native byte[] buildInsoleClearAllCommand();

    /**
     * 构建开启或关闭传感器的命令
     */
    public static native byte[] buildInsoleSensorStartOrStopCommand(short flag);

    /**
     * 构建开启或关闭详细步态的命令
     */
    public static native byte[] buildInsoleStepDetailStartOrStopCommand(short flag);

    /**
     * 构建开始采集的命令
     */
    public static native byte[] buildInsoleCollectStartCommand(short flag);

    /**
     * Same signature as buildInsoleCollectStartCommand, but it is a separate native entry point,
     * so the two may return different bytes for the same flag.
     */
    public static native byte[] buildInsoleCollectStartCommand2(short flag);

    /**
     * 构建停止采集的命令
     */
    public static native byte[] buildInsoleCollectStopCommand();

    /**
     * Separate native counterpart of buildInsoleCollectStopCommand, which likewise takes no
     * arguments.
     */
    public static native byte[] buildInsoleCollectStopCommand2();

    /**
     * 构建查询采集状态的命令
     */
    public static native byte[] buildInsoleCollectStatusCommand();

    /**
     * 构建启动加速度的命令
     */
    public static native byte[] buildInsoleEnableAccCommand(short range);

    /**
     * 构建关闭加速度的命令
     */
    public static native byte[] buildInsoleDisableAccCommand();

    /**
     * 构建OTA升级的命令
     */
    public static native byte[] buildInsoleOTAUpgradeCommand();

    /**
     * Takes a date, then five more shorts known only by position; all eight must be passed in this
     * order, since Java checks only their types.
     */
    public static native byte[] buildBeltStepCommand(short year, short month, short day,
                                          short param4, short param5, short param6,
                                          short param7, short param8);
    /**
     * Same shape as buildInsoleSectionStepCommand: start and end hour and minute, then a fifth
     * short named only by position.
     */
    public static native byte[] buildBeltSectionStepCommand(short startHour, short startMinute,
                                          short endHour, short endMinute, short param5);
    /**
     * Date and time followed by a seventh short; no argument is range-checked on the Java side.
     */
    public static native byte[] buildBeltNotifyStepCommand(short year, short month, short day,
                                          short hour, short minute, short second,
                                          short param7);
    /**
     * Storage start takes a full date and time plus a duration; the stop, query and clear builders
     * below need no arguments.
     */
    public static native byte[] buildBeltStorageStartCommand(short year, short month,
                                          short day,short hour, short minute, short second,
                                          short duration);
    public static native byte[] buildBeltStorageStopCommand();
    public static native byte[] buildBeltStorageQueryCommand();
    public static native byte[] buildBeltStorageClearCommand();

    /**
     * The time zone is a separate argument, in whole hours, ahead of the local date and time.
     */
    public static native byte[] buildTrousersSyncTimeCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute,
                                          short second);

    /**
     * Section-step request: time zone first, then the date down to the minute, with no seconds
     * field.
     */
    public static native byte[] buildTrousersSectionStepCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute);

    public static native byte[] buildTrousersSectionBreatheCommand(short timeZone, short year, short month,
                                           short day, short hour, short minute);

    /**
     * Fourteen shorts: a flag, the time zone, then six start and six end fields; nothing in Java
     * compares start with end.
     */
    public static native byte[] buildTrousersTripHistoryCommand(short flag, short timeZone, short startYear,
                                          short startMonth, short startDay,short startHour,
                                          short startMinute,short startSecond, short endYear, short endMonth,
                                          short endDay, short endHour, short endMinute,
                                          short endSecond);

    /**
     * Carries the date only down to the hour, after the time zone.
     */
    public static native byte[] buildTrousersStepCommand(short timeZone, short year, short month,
                                          short day, short hour);

    /**
     * Breath request stops at the day, one field shorter than the step request above.
     */
    public static native byte[] buildTrousersBreathCommand(short timeZone, short year, short month,
                                          short day);

    /**
     * Same argument list as buildTrousersSyncTimeCommand; only the native side tells the two
     * commands apart.
     */
    public static native byte[] buildTrousersHeartbeatCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute,
                                          short second);

    /**
     * Both the start-or-stop flag and the time zone are shorts, so neither can exceed 32767.
     */
    public static native byte[] buildTrousersCollectStartOrStopCommand(short enable, short timeZone, short year,
                                          short month, short day, short hour,
                                          short minute, short second);

    public static native byte[] buildTrousersClearAllCommand();

    /**
     * Takes the same seven shorts as the trousers sync-time and heartbeat builders.
     */
    public static native byte[] buildTrousersRangeCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute,
                                          short second);

    /**
     * Sedentary query takes the time zone and a date only.
     */
    public static native byte[] buildTrousersSedentaryCommand(short timeZone, short year, short month,
                                          short day);

    /**
     * Takes three shorts and no time zone; isOpen here is a plain parameter, unrelated to the
     * isOpen flags of the algorithm wrappers.
     */
    public static native byte[] buildTrousersSedentaryConfigCommand(short isOpen, short nActDuration, short actDuration);

    /**
     * The pregnancy builders carry no time fields; only the start-or-stop call takes an argument.
     */
    public static native byte[] buildPregnancyHeartbeatCommand();
    public static native byte[] buildPregnancyCollectStartOrStopCommand(short enable);
    public static native byte[] buildPregnancyRangeCommand();

    /**
     * Like buildTrousersSyncTimeCommand, this takes the time zone separately from the date.
     */
    public static native byte[] buildCorsetSyncTimeCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute,
                                          short second);

    /**
     * Corset builders repeat the trousers argument lists: section step stops at the minute, step
     * at the hour, and heartbeat goes to the second.
     */
    public static native byte[] buildCorsetSectionStepCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute);

    public static native byte[] buildCorsetStepCommand(short timeZone, short year, short month,
                                          short day, short hour);

    public static native byte[] buildCorsetHeartbeatCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute,
                                          short second);

    /**
     * Like the trousers and insole clear-all builders, this takes no arguments.
     */
    public static native byte[] buildCorsetClearAllCommand();

    /**
     * Same seven-short layout as the other sync-time builders that carry a time zone.
     */
    public static native byte[] buildHeartShirtSyncTimeCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute,
                                          short second);

    /**
     * Thirteen shorts: the time zone, then the six start fields, then the six end fields. The start
     * and end are not checked against each other here.
     */
    public static native byte[] buildHeartShirtSectionRateCommand(short timeZone, short startYear, short startMonth,
                                              short startDay,short startHour,short startMinute,
                                               short startSecond, short endYear,short endMonth, short endDay,
                                                short endHour, short endMinute, short endSecond);

    /**
     * The flag comes before the time zone, as in buildTrousersTripHistoryCommand, followed by a
     * single date and time.
     */
    public static native byte[] buildHeartShirtPlusTimeTagCommand(short flag, short timeZone, short year,
                                          short month, short day, short hour,
                                          short minute, short second);

    public static native byte[] buildHeartShirtPlusHeartbeatCommand(short timeZone, short year, short month,
                                          short day, short hour, short minute,
                                          short second);

    /**
     * A single short option is the only input.
     */
    public static native byte[] buildHeartShirtPlusLocationCommand(short option);

    /**
     * Maximum first, then minimum; the order is fixed only by position, so swapped arguments still
     * compile.
     */
    public static native byte[] buildHeartShirtPlusSetupRateAlertCommand(short maxRate, short minRate);

    /**
     * Besides valid and the device id and code builders, this is the only method taking strings;
     * its time zone comes last, unlike the wearable builders, where it comes first.
     */
    public static native byte[] buildUmapBaseSetupWifiCommand(String ssid, short securityType,
                                          String password, short timeZone);
}
