/*
 * Keeps one shared helper around the Android Wi-Fi and connectivity services. It holds two
 * independent multicast locks and a pair of calls that steer the whole process onto a cellular
 * network or back. init must run first, since it fills in the managers and locks that the other
 * methods use. Both binding calls drop the previous network request, file a new one with the
 * single reused callback, then poll for that callback to report. The callback binds the process to
 * the network that arrives and records in isBing4G whether that network lacks Wi-Fi, which decides
 * whether the next bind or unbind call acts at all.
 */
package cn.jalritro.fish.common.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 设置网络
 */
public class WifiUtils {
    private Context context = null;
    private WifiManager wifiManager = null;
    ConnectivityManager connectivityManager=null;
    private WifiManager.MulticastLock lock = null ;                // 组播锁
    private WifiManager.MulticastLock fishlock = null ;                // 组播锁
    /**
     * Each lock gets its own tag, so the GPS and fish channels can hold multicast reception
     * separately; returning this lets getInstance().init(context) chain.
     */
    public WifiUtils init(Context context){
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE) ;
        lock = wifiManager.createMulticastLock("Gps_Need_UDP") ;
        fishlock = wifiManager.createMulticastLock("Fish_Need_UDP") ;
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.context = context ;
        return this ;
    }

    /**
     * 开启组播锁
     */
    public void lockUDP(){
        // Android multicast locks count acquisitions by default, so two lockUDP calls followed by
        // one releaseUDP leave reception enabled.
        lock.acquire() ;
    }

    /**
     * 关闭组播锁
     */
    public void releaseUDP(){
        // The isHeld check turns a release on a lock that was never acquired into a no-op.
        if(lock.isHeld()){
            lock.release() ;
        }
    }

    /**
     * 开启组播锁
     */
    public void lockFishUDP(){
        fishlock.acquire() ;
    }

    /**
     * 关闭组播锁
     */
    public void releaseFishUDP(){
        if(fishlock.isHeld()){
            fishlock.release() ;
        }
    }

    /**
     * 单例设计模式
     */
    private static WifiUtils utils = null;
    /**
     * The outer null test skips locking once the instance exists; the inner one stops two threads
     * that both passed the outer test from each creating an instance.
     */
    public static WifiUtils getInstance(){
        if(utils==null){
            synchronized (WifiUtils.class){
                if(utils == null){
                    utils = new WifiUtils();
                }
            }
        }
        return utils;
    }

    /**
     * This one callback object is unregistered before each new request, so the same object can be
     * handed to requestNetwork again.
     */
    CustomNetworkCallback callback = new CustomNetworkCallback();

    /**
     * Cleared just before each request and set by onAvailable; the bind methods poll it to learn
     * that the new network is in place.
     */
    public boolean isBingSuccess = false;
    public boolean isBing4G = false;

    /**
     * 解除绑定网络
     */
    public void unBingNetWork(){

            // Before the first request nothing is registered, and the platform rejects
            // unregistering an unknown callback; that exception is ignored.
            try{
                if(callback != null){
                    connectivityManager.unregisterNetworkCallback(callback);
                }
            }catch (Exception e){
            }

    }

    public Object lockObj = new Object();

    /**
     * 解除强制4G
     */
    public void unBindToNetworkWith4G(){
        // Shares lockObj with bindToNetworkWith4G, so one call's unregister, request and wait
        // steps finish before the other call's begin.
        synchronized (lockObj){
            if(!isBing4G){
                return;
            }
            Log.i("mylog", "bubangding");
            unBingNetWork();
            try {
                NetworkRequest.Builder nr = new NetworkRequest.Builder();
                nr.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                nr.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);//切换成移动网络
                // With two transport types the request matches a network that has either one, so
                // Wi-Fi can be chosen again.
                nr.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);  //查找允许使用的网络
                isBingSuccess = false;
                connectivityManager.requestNetwork(nr.build(), callback);  //绑定网络
                // Waits at most 40 rounds of 50 ms, about 2 s, and leaves early once onAvailable
                // has bound the network; on timeout it returns quietly and the request stays
                // filed.
                int i = 0;
                while (i<40 && !isBingSuccess){
                    Thread.sleep(50);
                    i++;
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * 强制4G
     */
    public void bindToNetworkWith4G(){
        synchronized (lockObj) {
            if (isBing4G) {
                return;
            }
            Log.i("mylog", "bangding");
            unBingNetWork();
            try {
                NetworkRequest.Builder nr = new NetworkRequest.Builder();
                nr.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                nr.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);//切换成移动网络
                isBingSuccess = false;
                connectivityManager.requestNetwork(nr.build(), callback);
                int i = 0;
                while (i < 40 && !isBingSuccess) {
                    Thread.sleep(50);
                    i++;
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * @return 判断Wifi是否开启
     */
    public boolean isWifiEnable() {
        if(wifiManager != null) {
            return wifiManager.isWifiEnabled();
        } else {
            return false ;
        }
    }

    /**
     * 开启Wifi
     */
    public void openWifi() {
        if(wifiManager != null) {
            if(!isWifiEnable()) {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    public WifiInfo getConnectionInfo(){
        return  wifiManager.getConnectionInfo();
    }

    public class CustomNetworkCallback extends ConnectivityManager.NetworkCallback{
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // Any network without Wi-Fi transport counts as 4G here, and that value drives the
            // early returns in both bind methods.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                isBing4G = false;
                Log.i("mylog","是wifi连接");
            } else {
                isBing4G = true;
                Log.i("mylog","是4G");
            }
            // Binding happens before isBingSuccess is set, so a polling caller resumes only after
            // process traffic already uses this network.
            connectivityManager.bindProcessToNetwork(network);
            isBingSuccess = true;
        }

    }
}
