/*
 * Builds the system information request, asking for four values from start address 0.
 */
package xsc.cn.fishmsg.entity.send;

import xsc.cn.fishmsg.util.CoreConstant;

public class SystemInfoSendMsg extends SendMsg {
    //生成系统信息请求报文使用
    public SystemInfoSendMsg() {
        function=CoreConstant.SYSTEM_FUNC;
        startAddress=0;//地址恒定为0
        num=4;
    }
}
