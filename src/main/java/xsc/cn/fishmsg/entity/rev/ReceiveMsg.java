/*
 * Common base of inbound frames, holding the header fields, the per-type payload buffer and the
 * function codes the parser matches.
 */
package xsc.cn.fishmsg.entity.rev;

import xsc.cn.fishmsg.FishPayload;

/**
 * Description:接收消息的模板
 */

public abstract class ReceiveMsg {

    public static byte DataFunc = 0x04;
    public static byte GainFunc = 0x05;
    public static byte MHzFunc = 0x06;
    public static byte RangeFunc = 0x07;
    public static byte SystemInfoFunc = 0x03;

    public byte address = 1;//规定了是1不变的
    public byte function = 0;
    /**
     * The parser moves straight to the body when the received length equals this value.
     */
    public short num = 0;//长度信息 注意高低位
    public int crc = 0;
    // 实际包含的长度 多变的
    public int realNum = 0;

    /**
     * Each subclass constructor allocates this buffer. The parser appends raw bytes to it and
     * unpacket reads them back.
     */
    public FishPayload fishPayload = null;

    //考虑data数据段可以自管理 '是否校验正常' 便于切包时校验一些中断重传情况。
    public abstract boolean checkLen(short length);

    //收到消息组合包的逻辑
    public abstract ReceiveMsg unpacket();

}
