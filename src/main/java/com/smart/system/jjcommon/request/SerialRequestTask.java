/*
 * Tries a group's ad configs one at a time instead of all at once. run() loads the list for
 * groupId on first use, sets the shared lifecycle state to UNKNOWN and calls requestNext.
 * requestNext advances adIndex, skips configs without a manager and hands the next config to the
 * subclass through onRequestStart. A further attempt begins only when requestNext or startNewRound
 * is called again. It stops with onError once the list is exhausted or the priority window has
 * closed. currentAd, lastAd and startTime carry the state between attempts and feed the reports.
 */
package com.smart.system.jjcommon.request;

import android.content.Context;

import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.manager.AdManagerFactory;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.report.AdReportTracker;

import java.util.List;

public abstract class SerialRequestTask implements Runnable {
    private final Context context;
    private final String groupId;
    private final String sceneId;
    /**
     * Loaded once and kept, like adIndex, so a repeated run() continues from the next unrequested
     * config.
     */
    private List<AdConfigData> adList = null;
    private AdConfigData currentAd = null;
    private AdConfigData lastAd = null;
    private int adIndex = 0;
    private boolean resumed = false;
    /**
     * Start of the latest real request; it stays 0 until the first one, which canDoNext treats as
     * always allowed.
     */
    private long startTime;

    SerialRequestTask(Context context, String sceneId, String groupId) {
        this.context = context;
        this.sceneId = sceneId;
        this.groupId = groupId;
    }

    private AdConfigData nextAd() {
        AdLogger.log("SerialRequestTask", "getNextAd  total ads" + adList.size() + " currentad index" + adIndex);
        // At the end of the list, returns null and leaves currentAd unchanged.
        if (adIndex >= adList.size()) {
            return null;
        }
        currentAd = adList.get(adIndex);
        AdLogger.log("SerialRequestTask", "getNextAd  total ads" + adList.size() + " currentad index" + adIndex + " "
                + currentAd.adName + "posid=" + currentAd.partnerPosId);
        adIndex++;
        return currentAd;
    }

    /**
     * 广告请求成功报告
     *
     * @param adData 配置信息
     */
    public void reportSuccess(AdConfigData adData) {
        AdLogger.log("SerialRequestTask", "onDone ->");
        AdLogger.log("SerialRequestTask", "请求广告成功 -> " + currentAd);
        long curTime = System.currentTimeMillis();
        long cost = curTime - startTime;
        AdReportTracker.reportGroupResult(context, groupId, adData, sceneId, true,
                "0", "success", cost, isResumed());
    }

    public void reportEvent(AdConfigData adData, String event, boolean succ, String code, String msg, boolean isLastOne) {
        AdReportTracker.reportAdEvent(context, adData, event, succ, code, msg, getStartTime(), isResumed(), isLastOne);
    }

    /**
     * 广告错误请求报告
     */
    public void onError(String errorCode) {
        AdLogger.log("SerialRequestTask", "onError ->");
        AdLogger.log("SerialRequestTask", "请求广告失败 ->" + (lastAd == null ? "" : lastAd));
        // The hook runs before the report, and lastAd advances only afterwards. When the window
        // has closed, the report names the last config actually requested, not the newly picked
        // one.
        onRequestFailed(errorCode);
        long curTime = System.currentTimeMillis();
        long cost = curTime - startTime;
        AdReportTracker.reportGroupResult(context, groupId, lastAd, sceneId, false,
                errorCode, "groupfialed", cost, isResumed());
        lastAd = currentAd;
    }

    public void setResumed(boolean isResume) {
        resumed = isResume;
    }

    /**
     * 判断是否可以进行下一个
     */
    public boolean canDoNext() {
        AdLogger.log("SerialRequestTask",
                "canDoNext  total ads" + (System.currentTimeMillis() - startTime) + " currentad index"
                        + currentAd.priorityTime);
        // Compares the time since the previous request started against the priorityTime of the
        // config nextAd just picked. Example: previous start at 10 000 ms and priorityTime 3000;
        // at 12 500 the gap is 2500 < 3000, so it proceeds; at 13 000 it stops.
        return startTime == 0 || (System.currentTimeMillis() - startTime < currentAd.priorityTime);
    }

    public void reportCurrentSuccess() {
        AdLogger.log("SerialRequestTask", "onDone ->");
        AdLogger.log("SerialRequestTask", "请求广告成功 -> " + currentAd);
        long curTime = System.currentTimeMillis();
        long cost = curTime - startTime;

        AdReportTracker.reportGroupResult(context, groupId, currentAd, sceneId, true,
                "0", "success", cost, isResumed());
    }

    public abstract void onRequestStart(Context context, String sceneId, AdConfigData adData, BaseAdManager adManager);

    public abstract void onRequestFailed(String code);

    public void startNewRound(String errorCode) {
        AdLogger.log("SerialRequestTask", "开始新一轮请求判断 ->");
        requestNext();
    }

    public AdConfigData getLastAd() {
        return lastAd;
    }

    public AdConfigData getCurrentAd() {
        return currentAd;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * 请求下一个
     */
    public void requestNext() {
        // lastAd keeps the config tried before this call; when the list is exhausted, currentAd
        // stays the same, so the two end up equal.
        lastAd = currentAd;
        AdConfigData adData = nextAd();
        // The null check comes first, so canDoNext is consulted only when a config remains.
        if (adData == null || !canDoNext()) {
            AdLogger.log("SerialRequestTask", "已经无广告分组数据可请求");
            onError("0");
            return;
        }

        BaseAdManager adManager = AdManagerFactory.getInstance().getManager(context, adData);
        if (adManager == null) {
            AdLogger.log("SerialRequestTask", "AdManager null, doNext ->");
            AdLogger.log("SerialRequestTask", "开始新一轮请求 ->");
            // A config without a manager is skipped without touching startTime, so the window is
            // still measured from the last real request. Recursion goes no deeper than the number
            // of configs left.
            requestNext();
        } else {
            AdLogger.log("SerialRequestTask", "doNext adData= " + adData);
            AdLogger.log("SerialRequestTask", "开始请求广告 -> adData= " + adData);
            startTime = System.currentTimeMillis();
            AdReportTracker.reportRequestStart(context, adData, sceneId, isResumed());
            onRequestStart(context, sceneId, adData, adManager);

            // Forwards the lifecycle state recorded at this moment to the new manager; UNKNOWN,
            // which run() sets, forwards nothing.
            AdLifecycle.AdLifecycleState lifecycleState = AdLifecycle.getInstance().getState();
            if (lifecycleState == AdLifecycle.AdLifecycleState.RESUME) {//透传onresume
                adManager.onResume(groupId);
            } else if (lifecycleState == AdLifecycle.AdLifecycleState.PAUSE) { //透传 onpause
                adManager.onPause(groupId);
            } else if (lifecycleState == AdLifecycle.AdLifecycleState.DESTROY) {//透传ondestory
                adManager.onDestroy(groupId);
            }
        }
    }

    public boolean isResumed() {
        return resumed;
    }

    public void onListLoaded(List<AdConfigData> adList) {
    }

    @Override
    public void run() {
        AdReportTracker.reportTaskStart(context, groupId, sceneId, resumed);
        // The null check means a repeated run() reuses the stored list instead of reloading it.
        if (adList == null) {
            adList = AdConfigManager.getAdConfigMap().get(groupId);
            if (adList == null || adList.isEmpty()) {
                AdLogger.log("SerialRequestTask", "config empty");
                AdReportTracker.reportGroupResult(context, groupId, null, sceneId, false,
                        "0", "config empty", 0L, isResumed());
                onRequestFailed("config empty");
                return;
            }
        }

        AdLogger.log("SerialRequestTask", "request run ->");
        AdLifecycle.getInstance().setState(AdLifecycle.AdLifecycleState.UNKNOWN);
        onListLoaded(adList);
        requestNext();
    }
}
