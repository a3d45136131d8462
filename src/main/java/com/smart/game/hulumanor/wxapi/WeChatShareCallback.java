package com.smart.game.hulumanor.wxapi;

/**
 * The answer to a WeChatApi share, on the main thread.
 */
public interface WeChatShareCallback {
    void onSuccess();

    void onFail(String msg);
}
