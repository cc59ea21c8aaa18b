/*
 * Routes each parsed inbound message to the matching part of the FishDrone given to the
 * constructor. Every receiveData call first reports a heartbeat and then picks a branch by the
 * message's runtime type. Fish data goes through fishManager first and reaches fishData only when
 * that call returns a complete message, not null.
 */
package xsc.cn.fishcore.handle;

import xsc.cn.fishcore.drone.FishDrone;
import xsc.cn.fishmsg.entity.rev.FishDataRevMsg;
import xsc.cn.fishmsg.entity.rev.GainAndMHzRevMsg;
import xsc.cn.fishmsg.entity.rev.ReceiveMsg;
import xsc.cn.fishmsg.entity.rev.SystemInfoRevMsg;

/**
 * Description:消息调度类
 * 处理收到的信息实体，分发不同消息实体到具体的处理业务，由构造方法注入
 */

public class FishMsgHandler {
    private FishDrone drone;//持有功能集合的实体对象

    public FishMsgHandler(FishDrone drone) {
        this.drone = drone;
    }

    //设置信号量
    public void setSign(int sign) {
        drone.sign.setSignV(sign);
    }

    //按消息类型分发
    public void receiveData(ReceiveMsg msg) {
        //收到消息了，心跳
        drone.hb.onHeartbeat();

        // Any other ReceiveMsg subtype matches no branch and only counts as a heartbeat.
        if (msg instanceof FishDataRevMsg) {
            FishDataRevMsg rst = drone.fishManager.setFishDataMsg((FishDataRevMsg) msg);//dataManager携带数据到达完整性分支处理
            if (rst != null) {//是完整的消息
                drone.fishData.setFishData(rst);
            }
        } else if (msg instanceof GainAndMHzRevMsg) {//其它消息
            drone.gainAndMHz.setGainMHz((GainAndMHzRevMsg) msg);
        } else if (msg instanceof SystemInfoRevMsg) {
            drone.systemInfo.setSystemInfo((SystemInfoRevMsg) msg);
        }
    }

}
