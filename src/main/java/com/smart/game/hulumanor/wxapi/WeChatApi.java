package com.smart.game.hulumanor.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The game's link to WeChat through the OpenSDK: login (an auth code), sharing to a chat and
 * one-time subscribe messages. A request that WeChat takes leaves its callback pending (one per
 * kind; a newer request replaces it) until WeChat answers through WXEntryActivity, which hands the
 * answer to handleIntent. Callbacks run on the main thread.
 */
public class WeChatApi {
    private static final String TAG = "WeChatApi";
    private static WeChatApi instance;

    private final Context context;
    private final IWXAPI api;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile WeChatAuthCallback authCallback;
    private volatile WeChatShareCallback shareCallback;
    private volatile WeChatSubscribeCallback subscribeCallback;

    private WeChatApi(Context context) {
        this.context = context;
        String appId = context.getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public static synchronized WeChatApi getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatApi(context.getApplicationContext());
        }
        return instance;
    }

    public void sendAuth(WeChatAuthCallback callback) {
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        String error = send(request);
        if (error == null) {
            authCallback = callback;
        } else {
            mainHandler.post(() -> callback.onFail(error));
        }
    }

    /**
     * @param userName the mini program's original id (gh_...)
     * @param webpageUrl the page that WeChat versions without mini programs open instead
     */
    public void shareMiniProgram(String userName, String path, String title, Bitmap thumb, String description, String webpageUrl, WeChatShareCallback callback) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.userName = userName;
        miniProgram.path = path;
        miniProgram.webpageUrl = webpageUrl;
        share(message(miniProgram, title, description, thumb), callback);
    }

    public void shareWebPage(String webpageUrl, String title, String description, Bitmap thumb, WeChatShareCallback callback) {
        share(message(new WXWebpageObject(webpageUrl), title, description, thumb), callback);
    }

    public void shareText(String text, WeChatShareCallback callback) {
        share(message(new WXTextObject(text), null, text, null), callback);
    }

    /**
     * A null bitmap (an unreadable file) leaves the image empty, which the SDK refuses.
     */
    public void shareImage(Bitmap bitmap, WeChatShareCallback callback) {
        share(message(new WXImageObject(bitmap), null, null, null), callback);
    }

    /**
     * Asks the user to accept one message of the template set in R.string.wechat_subscribe_template_id
     * for the given scene.
     */
    public void subscribeMessage(int scene, WeChatSubscribeCallback callback) {
        SubscribeMessage.Req request = new SubscribeMessage.Req();
        request.scene = scene;
        request.templateID = context.getString(R.string.wechat_subscribe_template_id);
        String error = send(request);
        if (error == null) {
            subscribeCallback = callback;
        } else {
            mainHandler.post(() -> callback.onFail(error));
        }
    }

    /**
     * Nothing to do: WeChat's answer arrives through WXEntryActivity whether the game is paused or
     * not, and a request left unanswered stays pending until WeChat answers or a newer one replaces it.
     */
    public void onPause() {
    }

    /**
     * Nothing to do, as in onPause; the game hides its own loading view on resume.
     */
    public void onResume() {
    }

    /**
     * Called by WXEntryActivity on the main thread; the SDK checks that the intent comes from WeChat
     * and turns it into an answer.
     */
    public void handleIntent(Intent intent) {
        if (!api.handleIntent(intent, eventHandler)) {
            Log.d(TAG, "handleIntent: not an answer from WeChat");
        }
    }

    private void share(WXMediaMessage message, WeChatShareCallback callback) {
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.message = message;
        request.scene = SendMessageToWX.Req.WXSceneSession;
        String error = send(request);
        if (error == null) {
            shareCallback = callback;
        } else {
            mainHandler.post(() -> callback.onFail(error));
        }
    }

    private static WXMediaMessage message(WXMediaMessage.IMediaObject object, String title, String description, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        return message;
    }

    /**
     * Returns null when WeChat took the request, else the reason to show the user.
     */
    private String send(BaseReq request) {
        if (!api.isWXAppInstalled()) {
            return "未安装微信";
        }
        if (!api.sendReq(request)) {
            Log.d(TAG, "sendReq refused, type " + request.getType());
            return "微信请求发送失败";
        }
        return null;
    }

    private static String failMessage(BaseResp response) {
        if (!TextUtils.isEmpty(response.errStr)) {
            return response.errStr;
        }
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return "已取消";
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                return "授权被拒绝";
            default:
                return "微信返回错误 " + response.errCode;
        }
    }

    private final IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq request) {
            // WeChat opening the game (e.g. from a shared message) needs nothing beyond the start
        }

        @Override
        public void onResp(BaseResp response) {
            Log.d(TAG, "onResp type " + response.getType() + ", errCode " + response.errCode);
            boolean ok = response.errCode == BaseResp.ErrCode.ERR_OK;
            if (response instanceof SendAuth.Resp && authCallback != null) {
                WeChatAuthCallback callback = authCallback;
                authCallback = null;
                if (ok) {
                    callback.onSuccess(((SendAuth.Resp) response).code);
                } else {
                    callback.onFail(failMessage(response));
                }
            } else if (response instanceof SendMessageToWX.Resp && shareCallback != null) {
                WeChatShareCallback callback = shareCallback;
                shareCallback = null;
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFail(failMessage(response));
                }
            } else if (response instanceof SubscribeMessage.Resp && subscribeCallback != null) {
                SubscribeMessage.Resp subscribe = (SubscribeMessage.Resp) response;
                WeChatSubscribeCallback callback = subscribeCallback;
                subscribeCallback = null;
                // the user taps "confirm" or "cancel"
                if (ok && "confirm".equals(subscribe.action)) {
                    callback.onSuccess(subscribe.openId, subscribe.scene);
                } else {
                    callback.onFail(ok ? "已取消" : failMessage(response));
                }
            }
        }
    };
}
