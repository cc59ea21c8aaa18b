/*
 * Binds an Android context to FishMsgService and forwards send, state-query and connect-toggle
 * calls to it, acting as the output side of the fish message streams. Binding is asynchronous, so
 * service stays null until onServiceConnected hands the given input stream to the service. Until
 * then, every call except closeConnection asks to bind again and does nothing else, and
 * isConnected reports false. Connection events then reach the input stream from the service, not
 * from this class.
 */
package cn.jalritro.fish.common.communication.serverfish;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import xsc.cn.fishcore.handle.FishMsgStreams;
import xsc.cn.fishmsg.entity.send.SendMsg;

public class FishMsgClient implements FishMsgStreams.FishMsgOutputStream {

    Context context;

    private FishMsgService service;

    FishMsgStreams.FishMsgInputStream inputStream;

    /**
     * Binding starts right away, but no call made in the same turn can reach the service, because
     * the connection callback arrives later.
     */
    public FishMsgClient(Context context, FishMsgStreams.FishMsgInputStream inputStream){
        this.context = context;
        this.inputStream = inputStream;
        init();
    }

    public void init(){
        Intent intent = new Intent(context, FishMsgService.class);
        context.bindService(intent,mConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder){
            FishMsgService.MsgBinder msgBinder = (FishMsgService.MsgBinder) binder;
            service = msgBinder.getService();
            // The service's handler can only deliver notifications once this has run; before it,
            // the service holds no input stream.
            service.setInputStream(inputStream);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void sendMavPacket(SendMsg msg) {
        if(service == null){
            init();
            return;
        }
        service.sendMavPacket(msg);
    }

    @Override
    public void sendMsg(byte[] bytes) {
        if(service == null){
            init();
            return;
        }
        service.sendMsg(bytes);
    }

    @Override
    public boolean isConnected() {
        if(service == null){
            init();
            return false;
        }
        return service.isConnect;
    }

    @Override
    public void queryConnectionState() {
        if(service == null){
            init();
            return;
        }

        if(service.isConnect){
            service.onConnect();
        }else{
            service.onDisconnect();
        }
    }

    @Override
    public void closeConnection() {
        if(service != null){
            service.disconnect();
        }
    }

    @Override
    public void toggleConnectionState() {
        if(service == null){
            init();
            return;
        }

        if(service.isConnect){
            service.disconnect();
        }else{
            service.connect();
        }
    }
}
