/*
 * Function codes for outgoing requests; each equals the matching code in ReceiveMsg.
 */
package xsc.cn.fishmsg.util;

public class CoreConstant {

    public static byte GAIN_FUNC = 0x05;//设置增益
    public static byte MHZ_FUNC = 0x06;//设置频率
    public static byte RANGE_FUNC = 0x07;//设置量程
    public static byte SYSTEM_FUNC=0x03;//请求系统信息

}
