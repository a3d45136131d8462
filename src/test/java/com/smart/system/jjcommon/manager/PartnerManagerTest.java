/*
 * Calls the partner ad managers with configs built from a partner name, an ad type and a partner
 * type, and records each error code their listeners receive. The recorded list is compared right
 * after the calls, so each mismatch must be reported within its load call and in call order. The
 * factory test checks which manager each partner name maps to.
 */
package com.smart.system.jjcommon.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.BMobAdManager;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.ads.VivoAdManager2;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.xiaomi.XiaomiAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The managers check a config's types before they load and answer a mismatch, a context that is no
 * activity or a missing SDK with their error code (carried as the failure message).
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerManagerTest {
    /**
     * Fully set up, so a load given this activity can get past the context check.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdPosition position = new AdPosition.Builder().build();
    private final List<String> errors = new ArrayList<>();

    @Test
    public void vivoReportsAWrongTypeAndAContextThatIsNoActivity() {
        VivoAdManager2 vivo = VivoAdManager2.getInstance();
        // Named banner and reward; each is passed to a load of another kind to provoke the type
        // error.
        AdConfigData banner = config("VIVO", 6, 2);
        AdConfigData reward = config("VIVO", 10, 6);
        vivo.loadRewardAd(activity, "scene", banner, listener(JJAdManager.RewardAdListener.class), false);
        // Type 10 with partner type 7 instead of 6 is also reported as e102.
        vivo.loadRewardAd(activity, "scene", config("VIVO", 10, 7), listener(JJAdManager.RewardAdListener.class), false);
        vivo.loadSplashAd(activity, "scene", new FrameLayout(activity), banner, listener(JJAdManager.LoadSplashListener.class), false, position);
        vivo.loadBannerAd(activity, "scene", reward, listener(JJAdManager.BannerAdListener.class), position);
        vivo.loadFeedAd(activity, "scene", config("VIVO", 3, 7), 1, false, listener(JJAdManager.FeedAdListener.class), position);
        vivo.loadAd(activity, "scene", reward, listener(JJAdManager.AdViewListener.class), position);
        // The Application, not an activity, gives e101 even with the reward config.
        vivo.loadRewardAd(activity.getApplication(), "scene", reward, listener(JJAdManager.RewardAdListener.class), false);
        assertEquals("[e102, e102, e102, e102, e102, e102, e101]", errors.toString());
    }

    @Test
    public void theFactoryNamesTheManagersAndThoseWithoutSdkReportTheirCode() {
        AdManagerFactory factory = AdManagerFactory.getInstance();
        // VIVO with partner type 2 maps to the shared VivoAdManager2 instance.
        assertSame(VivoAdManager2.getInstance(), factory.getManager(activity, config("VIVO", 6, 2)));
        AdConfigData direct = config("VIVO", 6, 2);
        direct.setPartnerAccessType(1);
        // The same config with access type 1 gets no manager, and neither does an unknown partner
        // name.
        assertNull(factory.getManager(activity, direct));
        assertNull(factory.getManager(activity, config("NOBODY", 6, 2)));

        BaseAdManager bmob = factory.getManager(activity, config("BMOB", 10, 6));
        assertSame(BMobAdManager.getInstance(), bmob);
        // This load reports e102 and the next manager reports e100, per the expected list.
        bmob.loadRewardAd(activity, "scene", config("BMOB", 10, 6), listener(JJAdManager.RewardAdListener.class), false);
        XiaomiAdManager.getInstance().loadRewardAd(activity, "scene", config("XIAOMI", 10, 6), listener(JJAdManager.RewardAdListener.class), false);
        assertEquals("[e102, e100]", errors.toString());
    }

    private static AdConfigData config(String partner, int adType, int partnerType) {
        AdConfigData config = new AdConfigData("media", "position", "G", adType);
        config.setPartnerName(partner);
        config.setPartnerType(partnerType);
        return config;
    }

    /**
     * A listener of that type that records the error codes (e100 to e109) its callbacks carry.
     */
    private <T> T listener(Class<T> type) {
        // The proxy implements only the given listener interface and returns null from every
        // method, so it fits methods that return void or an object.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (Object arg : args == null ? new Object[0] : args) {
                // Any String argument matching e10 and one digit counts as a code, whatever method
                // carries it.
                if (arg instanceof String && ((String) arg).matches("e10\\d")) {
                    errors.add((String) arg);
                }
            }
            return null;
        }));
    }
}
