package hk.teltetec.android.sdk.device.enumeration;

/**
 * 设备类型
 */
public enum DeviceType {
    Belt(1),      //腰带
    Band(2),      //手环
    SMan(3),      //SMan
    Insole(4),    //鞋垫
    Futon(7),     //被子
    Kedian(8),    //柯点
    Pi(10),       //肺康
    PiInsole(11), //肺康2.0鞋垫
    HeartShirt(13), //心电服
    BreathShirt(14), //胸腹服
    HeartBelt(15),      //心率带
    PiAsthma(16), //哮喘服
    Trousers(17), //运动裤
    BeltPregn(18),  //孕妇带
    Corset(19),    //塑身衣
    UmapBase(20),  //基站
    HeartShirtPlus(21), //智能心率计
    /**
     * Unknown has code 0 but is declared last, so its ordinal is 17. Codes also skip 5, 6, 9 and
     * 12, so use getValue(), never ordinal().
     */
    Unknown(0);    //未知设备


    private int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
