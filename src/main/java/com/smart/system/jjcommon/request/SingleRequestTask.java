/*
 * Requests a group of ad configurations strictly one at a time, with no timeout and no pending
 * count, so the next configuration is tried only after the current one answers. Configurations are
 * ordered by weight scaled by mod raised to the number of times each has been requested. Every
 * failure callback starts the next round directly, and every success is forwarded to whichever
 * listener the task was built with. Non-resumed requests are counted in AdStatistics, and those
 * counts feed the next sort, lowering the score of configurations requested often when mod is
 * below 1.
 */
package com.smart.system.jjcommon.request;

import android.content.Context;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdInfo;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.util.prefs.AdStatistics;
import com.smart.system.jjcommon.report.AdReportTracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SingleRequestTask extends SerialRequestTask {
    private Context context;
    private String logTag = SingleRequestTask.class.getSimpleName();
    private ListenerAdapter listenerAdapter;
    private String sceneId;
    private String groupId;
    protected AdPosition position;

    /**
     * isFeed becomes the resumed flag that selects loadAdByInfo in onRequestStart.
     */
    public SingleRequestTask(Context context, String sceneId, String groupId, JJAdManager.PreLoadAdEventListener preloadAdEventListener, AdPosition position, boolean isFeed) {
        super(context, sceneId, groupId);
        this.context = context;
        this.sceneId = sceneId;
        this.groupId = groupId;
        this.listenerAdapter = new ListenerAdapter(preloadAdEventListener);
        this.position = position;
        setResumed(isFeed);
    }

    /**
     * Leaves the resumed flag as the superclass holds it, and forwards results to the view
     * listener.
     */
    public SingleRequestTask(Context context, String sceneId, String groupId, JJAdManager.AdEventListener adEventListener, AdPosition position) {
        super(context, sceneId, groupId);
        this.context = context;
        this.sceneId = sceneId;
        this.groupId = groupId;
        this.listenerAdapter = new ListenerAdapter(adEventListener);
        this.position = position;
    }

    @Override
    public boolean canDoNext() {
        // Answers true unconditionally, adding no condition of its own to moving on.
        return true;
    }

    //SerialRequestTask impl
    @Override
    public void onRequestStart(Context context, String sceneId, AdConfigData adConfigData, BaseAdManager adManager) {
        AdLogger.debug(logTag, "singleRequest->" +adConfigData.partnerName);
        AdInfo.AdInfoBuilder builder = new AdInfo.AdInfoBuilder();
        builder.setAdConfigData(adConfigData);
        builder.setFromId(sceneId);
        builder.setAdPosition(position);
        builder.setAdViewListener(listenerAdapter);
        AdInfo adInfo = builder.build();
        // The resumed path does not increment the AdStatistics count, so only loadAd requests
        // lower a configuration's later sort score.
        if(isResumed()) {
            adManager.loadAdByInfo(context,adInfo,1);
        }else{
            // Counted before loading, so the next onListLoaded already sees this request even if
            // the load fails.
            AdStatistics.getInstance(this.context.getApplicationContext()).increaseRequestCount(adConfigData.adId, adConfigData.partnerPosId);
            adManager.loadAd(this.context, this.sceneId, adConfigData, listenerAdapter, this.position);
        }
    }

    @Override
    public void onError(String rtnCode) {
        AdLogger.debug(logTag, "没有下一个广告可请求 onError -> ");
        this.onRequestFailed(rtnCode);
        // Reported as a group failure with rtnCode and the time elapsed since getStartTime.
        long requestMills = System.currentTimeMillis() - this.getStartTime();
        AdReportTracker.reportGroupResult(this.context, this.groupId, this.getLastAd(), this.sceneId, false, rtnCode, "groupfialed", requestMills, this.isResumed());
    }

    @Override
    public void onListLoaded(List<AdConfigData> list) {
        //按 权重 * mod^已请求次数 从大到小排序
        Collections.sort(list, new Comparator<AdConfigData>() {
            @Override
            public int compare(AdConfigData cfg1, AdConfigData cfg2) {
                return compareByWeight(cfg1, cfg2);
            }

            private int compareByWeight(AdConfigData adConfigData1, AdConfigData adConfigData2) {
                // Counts are read from AdStatistics on every comparison, so the order reflects the
                // counts at the moment of sorting.
                int count1 = AdStatistics.getInstance(context.getApplicationContext()).getRequestCount(adConfigData1.adId, adConfigData1.partnerPosId);
                int count2 = AdStatistics.getInstance(context.getApplicationContext()).getRequestCount(adConfigData2.adId, adConfigData2.partnerPosId);
                AdLogger.debug(logTag, "ascSort。。01" + adConfigData1.getAdWeight() + "count" + count1+"mod=" + adConfigData1.getAdMod());
                AdLogger.debug(logTag, "ascSort。02。" + adConfigData2.getAdWeight()+ "count" + count2 + "mod=" + adConfigData2.getAdMod());
                AdLogger.debug(logTag, "ascSort。01。" + Math.pow(adConfigData1.getAdMod(), count1));
                AdLogger.debug(logTag, "ascSort。02。" + Math.pow(adConfigData2.getAdMod(), count2));
                AdLogger.debug(logTag, "ascSort.." + adConfigData1.partnerName +adConfigData1.getAdWeight() * Math.pow(adConfigData1.getAdMod(), count1) + "o2=" + adConfigData2.partnerName + adConfigData2.getAdWeight() * Math.pow(adConfigData2.getAdMod(), count2));
                // Arguments are passed in swapped order, so the higher score sorts first.
                return Double.compare(adConfigData2.getAdWeight() * Math.pow(adConfigData2.getAdMod(), count2), adConfigData1.getAdWeight() * Math.pow(adConfigData1.getAdMod(), count1));
            }
        });
    }

    @Override
    public void onRequestFailed(String rtnCode) {
        AdLogger.debug(logTag, "整个分组广告请求结束，失败->");
        if (this.listenerAdapter != null) {
            this.listenerAdapter.notifyAllFailed();
        }
    }

    /**
     * Only the listener matching the constructor used is set, so every forward is null-guarded.
     */
    private class ListenerAdapter implements JJAdManager.AdViewListener {
        private JJAdManager.AdEventListener adListener;
        private JJAdManager.PreLoadAdEventListener preLoadListener;

        public ListenerAdapter(JJAdManager.PreLoadAdEventListener listener) {
            preLoadListener = listener;
        }

        public ListenerAdapter(JJAdManager.AdEventListener listener) {
            adListener = listener;
        }

        @Override
        public void onAdClose() {
            AdLogger.debug(logTag, "onAdClose ->");
            if (adListener != null) {
                adListener.onAdClose();
            }
        }

        @Override
        public void onAdExposure() {
            AdLogger.debug(logTag, "onADExposure ->");
            if (adListener != null) {
                adListener.onADExposure();
            }
        }

        public void notifyAllFailed() {
            AdLogger.debug(logTag, "整组广告请求结束，且失败");
            if (adListener != null) {
                adListener.onError();
            }
            if(preLoadListener !=null){
                preLoadListener.preLoadedAd(false);
            }
        }

        //JJAdManager.AdViewListener
        @Override
        public void onPreloadResult(boolean success, AdConfigData configData, String code, String message) {
            AdLogger.debug(logTag, "preLoadSuccess ->" + success);
            reportEvent(configData, sceneId, success, code, message, false);
            // No dedupe here: each successful preload is forwarded and reported as it arrives.
            if (success) {
                if (preLoadListener != null) {
                    preLoadListener.preLoadedAd(success);
                }
                reportSuccess(configData);
            } else {
                // The next round starts synchronously inside this callback, on whatever thread
                // delivered it.
                startNewRound("current ad failed");
            }
        }

        @Override
        public void onAdFailed(AdConfigData configData, String code, String message) {
            AdLogger.debug(logTag, "请求一个广告失败");
            reportEvent(configData, sceneId, false, code, message, false);
            startNewRound("current ad failed");
        }

        @Override
        public void onAdViewResult(AdBaseView adBaseView) {
            AdLogger.debug(logTag, "请求一个广告返回");
            if(adBaseView != null && adBaseView.getAdConfigData() != null) {
                reportEvent(adBaseView.getAdConfigData(), sceneId, true, "0", "success", adBaseView.getUseCache());
            }
            // A null view counts as a failure. A non-null view with only a preload listener is
            // reported as an event but handed to no listener.
            if(adBaseView != null){
                if ( adListener != null){
                    AdLogger.debug(logTag, "展示请求成功的广告");
                    if (adBaseView.getAdConfigData() != null) {
                        reportSuccess(adBaseView.getAdConfigData());
                    }
                    adListener.onAdLoaded(adBaseView);
                }
            } else {
                // Like onAdFailed, this starts the next configuration immediately; there is
                // nothing outstanding to wait for.
                startNewRound("current ad failed");
            }
        }
    }
}
