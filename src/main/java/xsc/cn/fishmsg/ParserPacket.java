/*
 * Reassembles inbound frames one byte at a time with a state machine: start address, function
 * code, two length bytes with the low byte first, then a body whose size each message type
 * decides. The frame's bytes pile up in the message's own payload buffer, and unpacket decodes and
 * CRC-checks them once the body is complete. The instance keeps its state between calls, so the
 * bytes of one stream must be fed to it in order.
 */
package xsc.cn.fishmsg;

import xsc.cn.fishmsg.entity.rev.FishDataRevMsg;
import xsc.cn.fishmsg.entity.rev.GainAndMHzRevMsg;
import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.rev.SystemInfoRevMsg;

/**
 * Description:状态机
 */

public class ParserPacket {
    public static byte STARTADDRESS = 1;//开始地点位地址

    //状态机当前状态，一些变量
    private Statue statue = Statue.ADDRESS;
    ReceiveMsg receiveMsg = null;//中间对象
    private int halfLen = 0;//长度的低8位

    //处理消息缓存用
    private int currentLen = 0;//当前计量的消息长度

    public enum Statue {
        ADDRESS, FUNCTION, LEN1, LEN2, DATA
    }

    /**
     * 状态机解析接口
     *
     * @param b
     * @return 包 or null
     */
    public ReceiveMsg parseByte(byte b) {

        switch (statue) {
            case ADDRESS:
                //校验位地址
                if (b == STARTADDRESS) {
                    statue = Statue.FUNCTION;
                }
                currentLen = 0;
                break;
            case FUNCTION:
                //判断功能码
                receiveMsg = getRevMsg(b);
                if (receiveMsg != null) {
                    statue = Statue.LEN1;
                    // The start byte and function code are stored first, so the payload holds the
                    // whole frame that the CRC covers.
                    receiveMsg.fishPayload.add(STARTADDRESS);
                    receiveMsg.fishPayload.add(b);
                } else
                    statue = Statue.ADDRESS;
                break;
            case LEN1:
                halfLen = b;
                statue = Statue.LEN2;
                receiveMsg.fishPayload.add(b);
                break;
            case LEN2:
                //符合长度则直接进入数据
                short len = (short) (((b & 0xff) << 8) + (halfLen & 0xff));
                if (len == receiveMsg.num) {
                    statue = Statue.DATA;
                } else {
                    //其它情况校验是否合理
                    if (receiveMsg.checkLen(len)) {
                        //更新后的数据 注意自己改变的时候参考实体策略
                        statue = Statue.DATA;
                    } else {
                        //不合理就丢弃重头开始分析
                        statue = Statue.ADDRESS;
                    }
                }

                receiveMsg.fishPayload.add(b);
                break;
            case DATA:
                receiveMsg.fishPayload.add(b);
                currentLen++;
                // realNum counts the body bytes after the four header bytes; the result of
                // unpacket is null when the CRC does not match.
                if (currentLen == receiveMsg.realNum) {
                    currentLen = 0;
                    statue = Statue.ADDRESS;
                    return receiveMsg.unpacket();
                }
                break;
            default:
        }
        return null;
    }

    public ReceiveMsg getRevMsg(byte function) {

        //收到了系统消息
        if (function == ReceiveMsg.SystemInfoFunc) {
            return new SystemInfoRevMsg();
        }
        //收到了数据
        if (function == ReceiveMsg.DataFunc) {
            return new FishDataRevMsg();
        }
        //其它消息
        if (function == ReceiveMsg.GainFunc || function == ReceiveMsg.MHzFunc || function == ReceiveMsg.RangeFunc) {
            return new GainAndMHzRevMsg();
        }
        return null;
    }

}
