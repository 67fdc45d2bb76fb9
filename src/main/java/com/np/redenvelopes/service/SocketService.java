/*
 * Keeps one WebSocket per logged-in user open, turns each incoming JSON message into an app
 * broadcast, and sends the user's location to the server. onStartCommand creates the RegionBiz and
 * UserBiz helpers and then starts the connection. onOpen starts the heartbeat loop, announces
 * "online" and sends the location; receiverBroadcast resends it on each location update. The
 * static isConnect flag, isOpen and isClose are shared by the socket callbacks, the Handler
 * heartbeat and the service lifecycle. After a close or an error the service waits 5 s and
 * reconnects, unless onDestroy has already set isClose.
 */
package com.np.redenvelopes.service;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.WalletBean;
import com.np.redenvelopes.biz.RegionBiz;
import com.np.redenvelopes.biz.UserBiz;
import com.np.redenvelopes.interf.Config;
import com.np.redenvelopes.interf.NApplication;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

//socket服务
public class SocketService extends BaseService {

    /**
     * These four names are both the JSON fields read from message data and the Intent extra names.
     * They are public so broadcast receivers can read the same keys.
     */
    public static final String KEY_RED_ENVELOPES_ID = "redPacketId";  //红包id
    public static final String KEY_IS_ENCRYPTED_RED_ENVELOPES = "redPacketIsEncrypted";  //是否加密
    public static final String KEY_IS_SYSTEM_RED_ENVELOPES = "redPacketIsSystem";  //是否系统
    public static final String KEY_RED_ENVELOPES_TYPE = "redPacketType";

    /**
     * Replaced on each reconnect and set to null by closeWebSokcet, so code that runs later, such
     * as network callbacks, must check it again.
     */
    private WebSocketClient client;
    /**
     * Static, so it is shared by all instances. It is set true as soon as connect() is called,
     * before the handshake finishes, so it means "a connection was started" rather than "open".
     */
    private static boolean isConnect; //连接的状态
    private RegionBiz region;
    private UserBiz user;
    /**
     * Set only in onDestroy. The reconnect paths in onClose and onError check it after their
     * sleep.
     */
    private boolean isClose;  //用来控制是否手动关闭socket或自动重连
    private boolean isOpen;  //socket是否打开

    private Handler handler = new Handler();
    /**
     * Runs on the main-thread Handler. It reschedules itself every 30 s even while the socket is
     * closed, until onDestroy removes it.
     */
    private Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            if (client != null && isOpen){
                // A WebSocket ping control frame, sent only while the socket is open.
                client.sendPing();
            }
            sendHeartBeat();
        }
    };

    /**
     * The handler has at most one pending heartbeat, so both onOpen and the Runnable itself can
     * call this.
     */
    private void sendHeartBeat(){
        // Drops a pending run first, so a reopen does not start a second loop.
        handler.removeCallbacks(heartBeat);
        handler.postDelayed(heartBeat, 30000);
    }

    /**
     * parsingData switches on the value of this field. The four constants below are the actions it
     * handles.
     */
    private final String KEY_ACTION = "action";  //类型
    private final String VALUE_YY_PRICE = "redpacket-up";  //发送yy币的改变
    private final String VALUE_CHANGE_ENCRYPT = "redpacket-unencrypt";  //发送红包解密
    private final String VALUE_RED_ENVELOPES = "redpacket-show";  //发送红包
    private final String VALUE_RED_ENVELOPES_ACCEPT = "redpacket-hide";  //发送红包被领取了

    //发送gps相关信息
    private void sendLocationMessage(){
        // Only sends while the handshake has finished. Otherwise the next onOpen sends the
        // location anyway.
        if (client != null && isOpen) {
            try {
                // The province, city and district names are first turned into server ids by an
                // asynchronous RegionBiz request. A failed request sends nothing.
                region.getID(NApplication.user.getAddress().getProvince(),
                        NApplication.user.getAddress().getCity(),
                        NApplication.user.getAddress().getDistrict(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {}

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            ResponseBean res = region.parsingID(response.body().string());
                            if (res.isSuccess()) {
                                // Checked again because the socket may have been closed and set to
                                // null while the region request was in flight.
                                if (client != null) {
                                    // The parsed data is read as a map with the keys proviceId,
                                    // cityId and areaId.
                                    Map<String, String> id = (HashMap<String, String>) res.getData();
                                    String message = "{\"action\":\"location-change\",\"data\":{" +
                                            "\"latitude\":\"" + NApplication.user.getAddress().getLatitudeY() + "\"," +
                                            "\"longitude\":\"" + NApplication.user.getAddress().getLongitudeX() + "\"," +
                                            "\"userProviceId\":\"" + id.get("proviceId") + "\"," +
                                            "\"userCityId\":\"" + id.get("cityId") + "\"," +
                                            "\"userAreaId\":\"" + id.get("areaId") + "\" } }";
                                    client.send(message);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }


    private void parsingData(String message){
        // Logs every raw message before parsing it.
        Log.i("paladin", "============= message = " + message);
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A message without an action, or data that is not valid JSON, throws JSONException.
            // The catch below logs it and the message is dropped.
            String action = jsonObject.getString(KEY_ACTION);
            switch (action){
                case VALUE_YY_PRICE:  //yy币的变化
                    parsingYYPrice(jsonObject.getString("data"));
                    break;

                case VALUE_CHANGE_ENCRYPT:  //红包解密
                    parsingChangeEncrypt(jsonObject.getString("data"));
                    break;

                case VALUE_RED_ENVELOPES:  //红包
                    parsingRedEnvelopes(jsonObject.getString("data"));
                    break;

                case VALUE_RED_ENVELOPES_ACCEPT:  //红包已经被领取
                    parsingRedEnvelopesAccept(jsonObject.getString("data"));
                    break;

                // Unknown actions are ignored.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析yy币的变化
    private void parsingYYPrice(String data) throws JSONException {
        // The data argument is not read. The server message only triggers a fresh wallet request
        // with the user's token. On success the new yy price is stored in NApplication and then
        // YYPriceUpdate is broadcast.
        try {
            user.requestUserWallet(NApplication.user.getToken(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {}

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBean res = user.parsingRequestUserWallet(response.body().string());
                        if (res.isSuccess()){
                            NApplication.user.setWallet((WalletBean) res.getData());
                            NApplication.yyPrice = NApplication.user.getWallet().getYyPrice();
                            Intent intent = new Intent();
                            intent.setAction("com.np.redenvelopes.YYPriceUpdate");
                            sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //红包解密
    private void parsingChangeEncrypt(String data) throws JSONException {
        // Only the red envelope id is forwarded, so receivers look it up themselves.
        JSONObject jsonObject = new JSONObject(data);
        String ID = jsonObject.getString(KEY_RED_ENVELOPES_ID);
        Intent intent = new Intent();
        intent.setAction("com.np.redenvelopes.redEnvelopesEncryptUpdate");
        intent.putExtra(KEY_RED_ENVELOPES_ID, ID);
        sendBroadcast(intent);
    }

    //接收红包的信息
    private void parsingRedEnvelopes(String data) throws JSONException {
        // Every field below is required. If one is missing, getString, getInt or getLong throws,
        // and no broadcast is sent for this message.
        JSONObject jsonObject = new JSONObject(data);
        Intent intent = new Intent();
        intent.setAction("com.np.redenvelopes.redEnvelopesUpdate");
        intent.putExtra(KEY_RED_ENVELOPES_ID, jsonObject.getString(KEY_RED_ENVELOPES_ID));
        intent.putExtra(KEY_IS_ENCRYPTED_RED_ENVELOPES, jsonObject.getInt(KEY_IS_ENCRYPTED_RED_ENVELOPES));
        intent.putExtra(KEY_IS_SYSTEM_RED_ENVELOPES, jsonObject.getInt(KEY_IS_SYSTEM_RED_ENVELOPES));
        intent.putExtra(KEY_RED_ENVELOPES_TYPE, jsonObject.getInt(KEY_RED_ENVELOPES_TYPE));
        // The creation time is sent on under its own JSON name, as a long.
        intent.putExtra("redPacketCreateTimeUx" , jsonObject.getLong("redPacketCreateTimeUx"));
        sendBroadcast(intent);
    }

    //接收红包已被领取的信息
    private void parsingRedEnvelopesAccept(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        Intent intent = new Intent();
        intent.setAction("com.np.redenvelopes.redEnvelopesAcceptUpdate");
        intent.putExtra(KEY_RED_ENVELOPES_ID, jsonObject.getString(KEY_RED_ENVELOPES_ID));
        sendBroadcast(intent);
    }

    /**
     * Acts as a toggle. When no connection has been started, it builds a client if needed and
     * connects. When isConnect is already true, it closes the current client instead.
     */
    private void webSocketConnect(){
        if (client == null)
            initConnect();
        Log.i("paladin", "============= ----------- connect");
        if (!isConnect) {
            // connect() returns at once. Results come later through onOpen, onError and onClose on
            // the client's own thread.
            client.connect();
            isConnect = true;
        }else
            closeWebSokcet();
    }

    /**
     * Used both for shutdown and before each reconnect.
     */
    private void closeWebSokcet(){
        try {
            client.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The finally block runs even when close throws. Setting the field to null is what
            // makes the later onClose of this client see client != this, so it does not start a
            // reconnect of its own.
            client = null;
            isConnect = false;
        }
    }


    //初始化连接
    private void initConnect(){
        Log.i("paladin", "============= ----------- initConnect");
        try {
            // The endpoint is Config.WEB_SOCKET_URL with the user id appended, so
            // NApplication.user must be set before the first connect.
            client = new WebSocketClient(new URI(Config.WEB_SOCKET_URL + NApplication.user.getUserId())) {
                //链接成功
                @Override
                public void onOpen(ServerHandshake serverHandshakeData) {
                    Log.i("paladin", "============= ----------- open");
                    isOpen = true;
                    // Every open restarts the single heartbeat loop.
                    sendHeartBeat();
                    Intent intent = new Intent();
                    intent.setAction("com.np.redenvelopes.online");
                    sendBroadcast(intent);
                    // The location is sent on every open, so the server gets the position again
                    // after each reconnect.
                    sendLocationMessage();
                }

                //接收消息
                @Override
                public void onMessage(String message) {
                    Log.i("paladin", "============= ----------- message");
                    parsingData(message);
                }

                //客户端断开连接
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i("paladin", "============= ----------- close");
                    isOpen = false;
                    // After a manual shutdown, isClose is already true, so no reconnect happens. A
                    // client that onError already replaced is not the current one and does nothing.
                    if (!isClose && client == this) {  //是否手动退出
                        try {
                            // Sleeping blocks this client's callback thread for the 5 s delay
                            // before the reconnect.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Closing first resets isConnect and drops this closed client, so the call
                        // below builds and connects a new one, unless the service was destroyed
                        // during the sleep.
                        closeWebSokcet();
                        if (!isClose)
                            webSocketConnect();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.i("paladin", "============= ----------- error");
                    isOpen = false;
                    // Closing first resets isConnect and nulls the client, so the call below
                    // builds and connects a new client, unless the service was destroyed during
                    // the sleep.
                    closeWebSokcet();
                    try {
                        // Same 5 s delay as in onClose, but here the client was already dropped
                        // before the wait.
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    if (!isClose)
                        webSocketConnect();
                }
            };
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService.
        return null;
    }

    @Override
    public void onCreate() {
        isOpen = false;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The helpers are created again on each start. They must exist before the connect below,
        // because onOpen calls sendLocationMessage, which uses region.
        region = new RegionBiz();
        user = new UserBiz();
        // Only a start while not connected goes through the toggle, so a repeated start keeps the
        // socket.
        if (!isConnect)
            webSocketConnect();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void receiverBroadcast(String action, Intent intent) {
        // Every other action is ignored.
        if ("com.np.redenvelopes.locationUpdate".equals(action)) //接收到位置更新
            sendLocationMessage();
    }

    @Override
    public void onDestroy() {
        // Set before closing, so the onClose that this close triggers, and any reconnect waiting
        // in its sleep, do not reconnect.
        isClose = true;
        // Stops the heartbeat loop, which would otherwise keep rescheduling itself.
        handler.removeCallbacks(heartBeat);
        closeWebSokcet();
        super.onDestroy();
    }

}
