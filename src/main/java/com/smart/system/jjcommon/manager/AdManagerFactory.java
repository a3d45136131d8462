/*
 * Picks the platform ad manager for an ad config by its partner name, from a lazily created
 * singleton that keeps no state of its own. getManager and obtainManager apply the same checks
 * first: a null config is logged and yields null, and a direct-access config yields null without
 * any lookup. Otherwise getManager resolves the partner through that platform's getInstance and
 * then runs init with the caller's context. obtainManager resolves it through peekInstance and
 * skips init. The two lookups keep separate copies of the same partner-name table, so a new
 * partner must be added to both switches.
 */
package com.smart.system.jjcommon.manager;

import android.content.Context;

import com.smart.system.jjcommon.BaiduAdManager;
import com.smart.system.jjcommon.BMobAdManager;
import com.smart.system.jjcommon.ads.VivoAdManager2;
import com.smart.system.jjcommon.adsource.TtAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.gdt.GDTAdManager;
import com.smart.system.jjcommon.gromore.TTGroMoreAdManager;
import com.smart.system.jjcommon.jd.JdAdManager;
import com.smart.system.jjcommon.jj.JjAdManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.oppo.OppoAdManager;
import com.smart.system.jjcommon.plb.PlbAdManager;
import com.smart.system.jjcommon.sigmob.SigmobAdManager;
import com.smart.system.jjcommon.tt.TTAdManager;
import com.smart.system.jjcommon.xiaomi.XiaomiAdManager;

/**
 * 按合作方名称获取对应平台的广告管理器
 */
public final class AdManagerFactory {
    /**
     * Volatile so that a thread which sees a non-null reference also sees the fully constructed
     * object under the double-checked locking in getInstance.
     */
    private static volatile AdManagerFactory instance;

    /**
     * Private so getInstance is the only way to obtain the factory.
     */
    private AdManagerFactory() {
    }

    public static AdManagerFactory getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AdManagerFactory.class) {
                if (instance == null) {
                    instance = new AdManagerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing: it clears neither the factory instance nor any platform manager.
     */
    public void release() {
    }

    /**
     * Names are matched exactly and case-sensitively, so "tt" or "Xiaomi" fall to default and give
     * null; a null name makes the string switch throw NullPointerException before any case is
     * tried.
     */
    private BaseAdManager getSdkRealManager(String partnerName) {
        BaseAdManager result = null;
        switch (partnerName) {
            case "XIAOMI":
                result = XiaomiAdManager.getInstance();
                break;
            case "BD":
                result = BaiduAdManager.getInstance();
                break;
            case "JD":
                result = JdAdManager.getInstance();
                break;
            case "JJ":
                result = JjAdManager.getInstance();
                break;
            case "SM":
                result = SigmobAdManager.getInstance();
                break;
            case "TC":
                result = GDTAdManager.getInstance();
                break;
            case "TT":
                result = TTAdManager.getInstance();
                break;
            // UM maps to TtAdManager, a different class from the TTAdManager used for TT.
            case "UM":
                result = TtAdManager.getInstance();
                break;
            case "PLB":
                result = PlbAdManager.getInstance();
                break;
            case "BMOB":
                result = BMobAdManager.getInstance();
                break;
            case "OPPO":
                result = OppoAdManager.getInstance();
                break;
            case "TTGM":
                result = TTGroMoreAdManager.getInstance();
                break;
            case "VIVO":
                result = VivoAdManager2.getInstance();
                break;
            default:
                result = null;
                break;
        }

        // Logged for every lookup, including unknown names that return null.
        AdLogger.log("AdMagerFactory", "getSDKRealAdManager");
        return result;
    }

    /**
     * Mirrors getSdkRealManager case for case but calls peekInstance, and logs nothing.
     */
    private BaseAdManager getManagerByPartner(String partnerName) {
        BaseAdManager result = null;
        switch (partnerName) {
            case "XIAOMI":
                result = XiaomiAdManager.peekInstance();
                break;
            case "BD":
                result = BaiduAdManager.peekInstance();
                break;
            case "JD":
                result = JdAdManager.peekInstance();
                break;
            case "JJ":
                result = JjAdManager.peekInstance();
                break;
            case "SM":
                result = SigmobAdManager.peekInstance();
                break;
            case "TC":
                result = GDTAdManager.peekInstance();
                break;
            case "TT":
                result = TTAdManager.peekInstance();
                break;
            case "UM":
                result = TtAdManager.peekInstance();
                break;
            case "PLB":
                result = PlbAdManager.peekInstance();
                break;
            case "BMOB":
                result = BMobAdManager.peekInstance();
                break;
            case "OPPO":
                result = OppoAdManager.peekInstance();
                break;
            case "TTGM":
                result = TTGroMoreAdManager.peekInstance();
                break;
            case "VIVO":
                result = VivoAdManager2.peekInstance();
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * 创建BaseAdManager
     *
     * @param config 配置信息
     * @return BaseAdManager
     */
    public BaseAdManager getManager(Context context, AdConfigData config) {
        BaseAdManager adManager = null;
        if (config == null) {
            AdLogger.log("AdMagerFactory", "getManager config null.");
            return null;
        }
        AdLogger.log("AdMagerFactory", String.format("getManager partner = %s, p-type = %d, p-accessType = %d"
                , config.getPartnerName(), config.getPartnerType(), config.getPartnerAccessType()));

        // Direct-access partners get no SDK manager here, so callers must handle null for them as
        // well as for unknown partners.
        if (config.isDirectAccess()) {
            adManager = null;

        } else {
            adManager = getSdkRealManager(config.getPartnerName());
            if (adManager != null) {
                // init runs on every call, but it only fills appId while it is empty, so repeated
                // calls keep the first id.
                adManager.init(context);
            }
        }

        return adManager;
    }

    /**
     * Unlike getManager, this uses peekInstance() and never calls init.
     */
    public BaseAdManager obtainManager(AdConfigData config) {
        BaseAdManager adManager = null;
        if (config == null) {
            AdLogger.log("AdMagerFactory", "obtainManager config null.");
            return null;
        }


        // Same check as in getManager, so for a given config both methods agree on whether a
        // manager can be returned at all.
        if (config.isDirectAccess()) {
            adManager = null;

        } else {
            adManager = getManagerByPartner(config.getPartnerName());
        }

        return adManager;
    }

}
