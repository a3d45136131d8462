package com.smart.game.hulumanor.wxapi;

/**
 * The answer to WeChatApi.sendAuth, on the main thread.
 */
public interface WeChatAuthCallback {
    /** The user agreed; code is the one-time auth code the game's server exchanges for a token. */
    void onSuccess(String code);

    void onFail(String msg);
}
