package com.smart.game.hulumanor.wxapi;

/**
 * The answer to WeChatApi.subscribeMessage, on the main thread.
 */
public interface WeChatSubscribeCallback {
    /** The user confirmed the one-time subscribe message for scene. */
    void onSuccess(String openId, int scene);

    void onFail(String msg);
}
