/*
 * Builds a frequency-setting request whose value travels in num.
 */
package xsc.cn.fishmsg.entity.send;

import xsc.cn.fishmsg.util.CoreConstant;

public class MHzSendMsg extends SendMsg {

    public MHzSendMsg(short data) {
        function=CoreConstant.MHZ_FUNC;
        startAddress=1;//地址不变
        num=data;
    }
}
