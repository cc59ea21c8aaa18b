/*
 * Builds a gain-setting request whose value travels in num, with start address 1.
 */
package xsc.cn.fishmsg.entity.send;

import xsc.cn.fishmsg.util.CoreConstant;

public class GainSendMsg extends SendMsg {

    public GainSendMsg(short data) {
        function=CoreConstant.GAIN_FUNC;
        startAddress=1;//地址不变
        num=data;
    }
}
