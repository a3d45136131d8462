/*
 * Drives each WeChat job the game calls through JavaScriptToJavaBridge, from the bridge call to
 * the script sent back to the game. Each test builds a fresh WeChatPlayer, starts the game and
 * signals a load start. A job is then called, WeChatPlayer takes the request the SDK sent, and a
 * made-up response is delivered. awaitScripts then waits for the matching Global callback. The
 * loading view is checked around the request, and thumbnails and images are decoded back into
 * bitmaps to check their size and source.
 */
package com.smart.game.hulumanor.wxapi;

import static com.smart.game.GameTestSupport.awaitScripts;
import static com.smart.game.GameTestSupport.idle;
import static com.smart.game.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.smart.game.cocos2dx.AppActivity;
import com.smart.game.cocos2dx.ProgressView;
import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The WeChat jobs as the game calls them through JavaScriptToJavaBridge, with WeChatPlayer playing WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {
    private ActivityController<AppActivity> controller;
    private AppActivity game;
    private WeChatPlayer weChat;

    @Before
    public void start() throws Exception {
        // Built before the game starts, so the WeChatApi singleton and the provider queries left
        // by an earlier test are cleared first.
        weChat = new WeChatPlayer();
        controller = startGame(true);
        game = controller.get();
        JavaScriptToJavaBridge.onLoadStart();
        idle();
    }

    @Test
    public void authFromWeixinGivesWeChatsCodeWhileTheLoadingViewShows() throws Exception {
        weChat.install();
        JavaScriptToJavaBridge.authFromWeixin("auth-1");
        idle();
        // The request's extras are read back into a SendAuth.Req, as WeChat would read them, to
        // check the scope asked for.
        assertEquals("snsapi_userinfo", new SendAuth.Req(weChat.takeRequest().getExtras()).scope);
        // The loading view stays up while the answer from WeChat is awaited.
        assertTrue(loading());

        SendAuth.Resp response = new SendAuth.Resp();
        response.code = "code-1";
        weChat.answer(response);
        // The callback carries the id the game passed and the code from the response, and by then
        // the loading view is gone.
        awaitScripts("Global.onAuthFromWXCallback(true,'auth-1','code-1')");
        assertFalse(loading());
    }

    @Test
    public void authFailsWithTheMessageAndAToastOnARefusalOrWithoutWeChat() throws Exception {
        // WeChat is not installed yet, so the job fails at once, with the same message in both the
        // callback and a toast.
        JavaScriptToJavaBridge.authFromWeixin("auth-2");
        idle();
        awaitScripts("Global.onAuthFromWXCallback(false,'auth-2','未安装微信')");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());

        weChat.install();
        JavaScriptToJavaBridge.authFromWeixin("auth-3");
        idle();
        // Consumes and checks the auth request before the refusal is answered.
        weChat.takeRequest();
        SendAuth.Resp refusal = new SendAuth.Resp();
        // A denied auth gives its own message instead of the one for a missing app.
        refusal.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        weChat.answer(refusal);
        awaitScripts("Global.onAuthFromWXCallback(false,'auth-3','授权被拒绝')");
        idle();
        assertEquals("授权被拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTextToWXSendsTheText() throws Exception {
        weChat.install();
        JavaScriptToJavaBridge.shareTextToWX("text-1", "来玩消消乐");
        idle();
        SendMessageToWX.Req request = weChat.takeShare();
        // Text goes to the chat session scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene);
        assertEquals("来玩消消乐", ((WXTextObject) request.message.mediaObject).text);
        weChat.answer(new SendMessageToWX.Resp());
        awaitScripts("Global.onShareToWXCallback(true,'text-1')");
    }

    @Test
    public void shareImageToWXSendsTheFilesImage() throws Exception {
        weChat.install();
        JavaScriptToJavaBridge.shareImageToWX("image-1", imageFile(64, 48));
        idle();
        byte[] image = ((WXImageObject) weChat.takeShare().message.mediaObject).imageData;
        Bitmap sent = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The image is sent at the file's own 64 by 48 size.
        assertEquals(64, sent.getWidth());
        assertEquals(48, sent.getHeight());
        weChat.answer(new SendMessageToWX.Resp());
        awaitScripts("Global.onShareToWXCallback(true,'image-1')");
    }

    @Test
    public void shareWebPageToWXCarriesItsFieldsAndThumbnail() throws Exception {
        weChat.install();
        JavaScriptToJavaBridge.shareToWX("page-1", "https://example.com/a", "标题", "描述");
        idle();
        SendMessageToWX.Req request = weChat.takeShare();
        assertEquals("https://example.com/a", ((WXWebpageObject) request.message.mediaObject).webpageUrl);
        assertEquals("标题", request.message.title);
        assertEquals("描述", request.message.description);
        // With no image file, the 120 by 120 thumbnail comes from the bundled image, so its centre
        // is not red.
        assertThumb(request, 120, null);
        SendMessageToWX.Resp failure = new SendMessageToWX.Resp();
        // A failed send answers the game with false.
        failure.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        weChat.answer(failure);
        awaitScripts("Global.onShareToWXCallback(false,'page-1')");

        JavaScriptToJavaBridge.shareWebPageToWX("page-2", "https://example.com/b", "标题", "描述", imageFile(200, 100));
        idle();
        // A 200 by 100 red file still yields a square 120 by 120 thumbnail, now taken from the
        // file.
        assertThumb(weChat.takeShare(), 120, Color.RED);
        weChat.answer(new SendMessageToWX.Resp());
        awaitScripts("Global.onShareToWXCallback(true,'page-2')");
    }

    @Test
    public void shareMiniProgramToWXCarriesItsFieldsAndThumbnail() throws Exception {
        weChat.install();
        JavaScriptToJavaBridge.shareMiniProgramToWX("mini-1", "gh_0123456789ab", "pages/index/index?from=share",
                "标题", imageFile(50, 50), "描述", "https://example.com/fallback");
        idle();
        SendMessageToWX.Req request = weChat.takeShare();
        WXMiniProgramObject miniProgram = (WXMiniProgramObject) request.message.mediaObject;
        // the SDK's own wire form for WeChat: "@app" after the original id, ".html" after the page
        assertEquals("gh_0123456789ab@app", miniProgram.userName);
        assertEquals("pages/index/index.html?from=share", miniProgram.path);
        assertEquals("https://example.com/fallback", miniProgram.webpageUrl);
        assertEquals("标题", request.message.title);
        assertEquals("描述", request.message.description);
        // Mini program thumbnails are 300 by 300, made here from the 50 by 50 file.
        assertThumb(request, 300, Color.RED);
        weChat.answer(new SendMessageToWX.Resp());
        awaitScripts("Global.onShareToWXCallback(true,'mini-1')");
    }

    @Test
    public void subscribeMessageForWeixinGivesTheOpenIdOrNothing() throws Exception {
        weChat.install();
        String template = game.getString(R.string.wechat_subscribe_template_id);
        JavaScriptToJavaBridge.subscribeMessageForWeixin(7);
        idle();
        // The provider query's arguments joined by commas: the app id, 1, the scene 7, the
        // template id from resources and null.
        assertEquals(game.getString(R.string.wechat_app_id) + ", 1, 7, " + template + ", null", weChat.takeSubscribe());
        weChat.answerSubscribe("openid=open-1&template_id=" + template + "&scene=7&action=confirm");
        // A confirm answer gives true, the open id, the scene and 0.
        awaitScripts("Global.onSubscribeMessageCallback(true,'open-1',7,0)");

        JavaScriptToJavaBridge.subscribeMessageForWeixin(3);
        idle();
        weChat.takeSubscribe();
        weChat.answerSubscribe("openid=open-1&template_id=" + template + "&scene=3&action=cancel");
        // A cancel answer gives false and an empty open id, still with its scene.
        awaitScripts("Global.onSubscribeMessageCallback(false,'',3,0)");
    }

    @Test
    public void theLoadingViewHidesWhenTheUserComesBackWithoutAnAnswer() throws Exception {
        weChat.install();
        JavaScriptToJavaBridge.shareTextToWX("text-2", "你好");
        idle();
        weChat.takeRequest();
        assertTrue(loading());
        // Pausing and resuming stands for the user coming back from WeChat with no answer
        // delivered.
        controller.pause().resume();
        idle();
        assertFalse(loading());
    }

    private boolean loading() {
        // Runs idle first, as the checks after each bridge call do, before the view's state is
        // read.
        idle();
        return ProgressView.getInstance(game).isShowing();
    }

    /**
     * A PNG file of one colour (red), as the game writes its screenshots.
     */
    private String imageFile(int width, int height) throws Exception {
        // Every pixel is red, so a thumbnail's centre pixel tells whether it was made from this
        // file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The file goes into the app's cache directory, and its path is what the bridge calls
        // receive.
        File file = File.createTempFile("share", ".png", game.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The thumbnail is size x size; with a colour, it is the file's (else the bundled image).
     */
    private static void assertThumb(SendMessageToWX.Req request, int size, Integer colour) {
        byte[] data = request.message.thumbData;
        Bitmap thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(size, thumb.getWidth());
        assertEquals(size, thumb.getHeight());
        // Only the centre pixel is sampled, with loose bounds on each channel, since scaling and
        // compression can shift the exact red.
        int pixel = thumb.getPixel(size / 2, size / 2);
        boolean red = Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
        // The colour argument is only tested for null: a non-null one means the centre must be
        // red, and null means it must not be.
        assertEquals("thumbnail from the file", colour != null, red);
    }
}
