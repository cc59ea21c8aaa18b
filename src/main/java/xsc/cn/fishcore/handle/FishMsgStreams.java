/*
 * Groups the two callback contracts of a connection. FishMsgInputStream carries connection events,
 * signal values and parsed messages into the app. FishMsgOutputStream lets the app send raw bytes
 * or SendMsg packets and manage the link.
 */
package xsc.cn.fishcore.handle;

import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.send.SendMsg;

/**
 * Description: 消息流总接口集合
 */
public class FishMsgStreams {

    public interface FishMsgInputStream {
        //输入流定义即对应外部支持，由外部回调提供实现
        void fishNotifyConnected();
        void fishNotifyDisconnected();
        void fishNotifyConnectError();
        void fishNotifySign(int sign);
        void fishNotifyReceivedData(ReceiveMsg msg);
    }


    public interface FishMsgOutputStream {
        void sendMsg(byte[] msg);
        void sendMavPacket(SendMsg packet);
        void closeConnection();
        void toggleConnectionState();
        void queryConnectionState();
        boolean isConnected();
    }

}
