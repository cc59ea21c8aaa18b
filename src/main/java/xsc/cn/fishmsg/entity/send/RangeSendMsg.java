/*
 * Builds a range-setting request whose value travels in num, with start address 1.
 */
package xsc.cn.fishmsg.entity.send;

import xsc.cn.fishmsg.util.CoreConstant;

public class RangeSendMsg extends SendMsg {

    public RangeSendMsg(short data) {
        function=CoreConstant.RANGE_FUNC;
        startAddress=1;//地址不变
        num=data;
    }
}
