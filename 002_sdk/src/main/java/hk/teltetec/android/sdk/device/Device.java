package hk.teltetec.android.sdk.device;

import android.support.annotation.NonNull;

import hk.teltetec.android.sdk.device.callback.DeviceCommandCallback;
import hk.teltetec.android.sdk.device.callback.DeviceConnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceDisconnectCallback;
import hk.teltetec.android.sdk.device.callback.DeviceEventCallback;
import hk.teltetec.android.sdk.device.callback.DeviceSettingCallback;
import hk.teltetec.android.sdk.device.callback.DeviceUpgradeCallback;
import hk.teltetec.android.sdk.device.enumeration.DeviceType;
import hk.teltetec.android.sdk.device.params.DeviceCommandParams;
import hk.teltetec.android.sdk.device.params.DeviceSettingParams;
import hk.teltetec.android.sdk.device.result.DeviceScanResult;
import hk.teltetec.android.sdk.device.result.DeviceSettingResult;

import java.io.File;
import java.util.Map;

/**
 * Device接口
 */
public interface Device {
    /**
     * 蓝牙不打开错误
     */
    int ERROR_BLE_OFF = 400;
    /**
     * 设备权限校验错误
     */
    int ERROR_AUTHENTICATION_INVALID = 401;
    /**
     * 设备权限校验超时
     */
    int ERROR_AUTHENTICATION_TIMEOUT = 403;
    /**
     * 重复的连接
     */
    int ERROR_ALREADY_CONNECTED = 500;
    /**
     * 已断开连接
     */
    int ERROR_IS_DISCONNECTED = 501;
    /**
     * service 不存在
     */
    int ERROR_SERVICE_NOT_EXISTS = 502;
    /**
     * Characteristic 不存在
     */
    int ERROR_CHARACTERISTIC_NOT_EXISTS = 503;
    /**
     * 功能不支持
     */
    int ERROR_FUNCTION_NOT_SUPPORT = 504;
    /**
     * Service发现超时
     */
    int ERROR_SERVICE_DISCOVERY_TIMEOUT = 505;
    /**
     * 需要等待上一条指定执行结束再次发送
     */
    int ERROR_LAST_COMMAND_NOT_DONE = 601;
    /**
     * 参数的错误
     */
    int ERROR_INVALID_PARAMS = 602;
    /**
     * 超时
     */
    int ERROR_IS_TIME_OUT = 701;
    /**
     * 当前版本已经是最新版本
     */
    int ERROR_ALREADY_UPGRADE = 801;
    /**
     * 升级文件不存在
     */
    int ERROR_UPGRADE_FILE_NOT_EXISTS = 810;
    /**
     * 升级未知错误
     */
    int ERROR_UPGRADE_OTHER_ERROR = 899;


    /**
     * 打开(初始化)
     *
     * @param deviceScanResult 设备扫描的结果
     */
    void open(@NonNull DeviceScanResult deviceScanResult);

    /**
     * 连接, 一般在调用open之后执行
     *
     * @param callback 回调
     */
    void connect(@NonNull DeviceConnectCallback callback);

    /**
     * 连接, 一般在调用open之后执行
     *
     * @param timeout  超时时间
     * @param callback 回调
     */
    void connect(int timeout, @NonNull DeviceConnectCallback callback);

    /**
     * 使用扫描结果连接
     *
     * @param deviceScanResult 设备扫描的结果
     * @param callback         回调
     */
    void connect(@NonNull DeviceScanResult deviceScanResult, @NonNull DeviceConnectCallback callback);

    /**
     * 断开连接
     *
     * @param callback 命令回调
     */
    void disconnect(@NonNull DeviceDisconnectCallback callback);


    /**
     * 监听事件
     *
     * @param key 监听事件KEY
     * @param cb  命令回调
     */
    void on(@NonNull String key, @NonNull DeviceEventCallback cb);

    /**
     * 卸载事件
     *
     * @param key 卸载事件KEY
     * @param cb  命令回调
     */
    void un(@NonNull String key, @NonNull DeviceEventCallback cb);

    /**
     * 卸载所有事件
     */
    void unAllEvent();

    /**
     * 执行指令
     *
     * @param key      指令
     * @param params   参数
     * @param callback 命令回调
     */
    void command(@NonNull String key, @NonNull DeviceCommandParams params, @NonNull DeviceCommandCallback callback);

    /**
     * 执行指令
     *
     * @param key        指令
     * @param params     参数
     * @param timeout    超时时间
     * @param cb         命令回调
     */
    void command(@NonNull String key, @NonNull DeviceCommandParams params, int timeout, @NonNull DeviceCommandCallback cb);

    /**
     * 执行开始采集指令
     *
     * @param params   参数
     * @param callback 命令回调
     */
    void start(@NonNull DeviceCommandParams params, @NonNull DeviceCommandCallback callback);

    /**
     * 执行结束采集指令
     *
     * @param params   参数, 可以为空
     * @param callback 命令回调
     */
    void stop(DeviceCommandParams params, @NonNull DeviceCommandCallback callback);


    /**
     * 执行结束采集(默认结束参数)
     *
     * @param callback 命令回调
     */
    void stop(@NonNull DeviceCommandCallback callback);

    /**
     * 设置配置
     *
     * @param params   设置参数 {@link hk.teltetec.android.sdk.device.params.DeviceSettingParams}
     * @param callback 回调
     */
    void setting(@NonNull DeviceSettingParams params, @NonNull DeviceSettingCallback callback);

    /**
     * 读取配置项
     *
     * @param callback 命令回调
     */
    void readSetting(@NonNull DeviceSettingCallback callback);

    /**
     * 直接获取设备配置信息
     *
     * @return 返回设备配置信息
     */
    DeviceSettingResult getSetting();

    /**
     * 固件升级命令
     *
     * @param file     升级文件
     * @param callback 升级回调
     */
    boolean upgrade(@NonNull File file, @NonNull DeviceUpgradeCallback callback);

    /**
     * 设备启动时的配置信息
     *
     * @return 启动时的配置
     */
    Map<String, Object> getStartConfig();

    /**
     * 判断是否已连接
     *
     * @return 是否已连接
     */
    boolean isConnected();

    boolean isClose();

    /**
     * 判断设备信息是否已读取
     */
    boolean isInfoRead();

    /**
     * 是否正在升级
     *
     * @return true:正在升级；false:未在升级
     */
    boolean isUpgrading();

    /**
     * 是否正在使能断线重连
     *
     * @return true:是；false:否
     */
    boolean isEnableReconnect();

    /**
     * 设置是否使能断线重连标志位
     *
     * @param enabled true:使能断线重连；false:取消使能断线重连
     */
    void setEnableReConnect(boolean enabled);

    /**
     * 获取设备信息
     *
     * @param key 信息KEY
     * @return 相对应的值
     */
    String getInfo(@NonNull String key);

    /**
     * 获取扩展的参数值
     *
     * @return 扩展的参数值
     */
    Map<String, String> getExtraInfo();

    /**
     * 获取设备Mac地址
     *
     * @return 设备Mac地址
     */
    String getAddress();

    /**
     * 获取设备种类
     *
     * @return device type
     */
    DeviceType getDeviceType();

    /**
     * 读取设备信息
     */
    void readDeviceInfo();

    /**
     * 读取设备信息
     */
    void readDeviceInfo(@NonNull DeviceCommandCallback callback);

    boolean isApplicationMode();

    boolean isStarted();

    /**
     * 是否已读取启动配置
     */
    boolean isReadStartConfig();

    /**
     * Sets the flag that isReadStartConfig reports.
     */
    void setReadStartConfig(boolean readStartConfig);

}
