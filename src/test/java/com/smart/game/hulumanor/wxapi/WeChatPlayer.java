package com.smart.game.hulumanor.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays WeChat for the tests, against the real OpenSDK: WeChat is "installed" with its signing
 * certificate, the request the SDK sends is read from the activity it starts in WeChat (a subscribe
 * message: from the query to WeChat's content provider), and WeChat's answer comes as the intent WeChat
 * sends to <package>.wxapi.WXEntryActivity, with the SDK's checksum.
 */
public class WeChatPlayer {
    private static final String WECHAT = "com.tencent.mm";
    private static final List<String> queries = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String appId = app.getString(R.string.wechat_app_id);

    /**
     * A fresh process: the WeChatApi kept from an earlier test holds that test's Application.
     */
    public WeChatPlayer() throws Exception {
        Field instance = WeChatApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        queries.clear();
    }

    /**
     * A package com.tencent.mm signed with WeChat's certificate (which the SDK holds), declaring its
     * OpenSDK level in its meta-data, and WeChat's content provider.
     */
    public WeChatPlayer install() throws Exception {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = WECHAT;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Robolectric.buildContentProvider(Provider.class).create("com.tencent.mm.sdk.comm.provider");
        return this;
    }

    /**
     * The request as WeChat receives and checks it: sender package, content and checksum.
     */
    public Intent takeRequest() throws Exception {
        Intent request = shadowOf(app).getNextStartedActivity();
        assertNotNull("a request went to WeChat", request);
        assertEquals(new ComponentName(WECHAT, "com.tencent.mm.plugin.base.stub.WXEntryActivity"), request.getComponent());
        assertEquals(app.getPackageName(), request.getStringExtra(ConstantsAPI.APP_PACKAGE));
        String content = request.getStringExtra(ConstantsAPI.CONTENT);
        assertEquals("weixin://sendreq?appid=" + appId, content);
        assertArrayEquals(checksum(content, request.getIntExtra(ConstantsAPI.SDK_VERSION, 0), app.getPackageName()),
                request.getByteArrayExtra(ConstantsAPI.CHECK_SUM));
        return request;
    }

    public SendMessageToWX.Req takeShare() throws Exception {
        return new SendMessageToWX.Req(takeRequest().getExtras());
    }

    /**
     * The last subscribe message asked of WeChat's provider: [appId, 1, scene, templateId, null].
     */
    public String takeSubscribe() {
        assertEquals(1, queries.size());
        return queries.remove(0);
    }

    public void answer(BaseResp response) throws Exception {
        Bundle bundle = new Bundle();
        response.toBundle(bundle);
        answer(bundle);
    }

    /**
     * WeChat answers a subscribe message with a "show message" request whose extension carries
     * wx_internal_resptype=subscribemessage and the result as query parameters.
     */
    public void answerSubscribe(String query) throws Exception {
        ShowMessageFromWX.Req request = new ShowMessageFromWX.Req();
        request.message = new WXMediaMessage();
        request.message.messageExt = "weixin://subscribemessage?wx_internal_resptype=subscribemessage&" + query;
        Bundle bundle = new Bundle();
        request.toBundle(bundle);
        answer(bundle);
    }

    /**
     * Delivers the answer with WeChat's message extras as Android would: to the activity the manifest
     * exports under <package>.wxapi.WXEntryActivity.
     */
    private void answer(Bundle answer) throws Exception {
        String content = "weixin://sendresp?appid=" + appId;
        Intent intent = new Intent();
        intent.setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        intent.putExtras(answer);
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        intent.putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, WECHAT);
        intent.putExtra(ConstantsAPI.CONTENT, content);
        intent.putExtra(ConstantsAPI.CHECK_SUM, checksum(content, Build.SDK_INT, WECHAT));
        ActivityInfo entry = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        assertTrue("WeChat can start WXEntryActivity", entry.exported);
        assertEquals(WXEntryActivity.class.getName(), entry.name);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
    }

    /**
     * The SDK's message checksum: the lower-case hex MD5, as bytes, of characters 1 to 8 of
     * content + sdkVersion + sender package + "mMcShCsTr".
     */
    private static byte[] checksum(String content, int sdkVersion, String appPackage) throws Exception {
        String text = content + sdkVersion + appPackage + "mMcShCsTr";
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.substring(1, 9).getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().getBytes();
    }

    /**
     * WeChat's content provider: the SDK sends a subscribe message as a query to it.
     */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if ("/openTypeWebview".equals(uri.getPath())) {
                queries.add(String.join(", ", selectionArgs));
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
