/*
 * Requests a group of ad configurations in ascending request-priority order, without letting a
 * slow request block the next. Each start counts one pending request. If the configuration has a
 * positive priority time, it also arms a main-looper timeout whose expiry starts a new round while
 * the earlier request is still outstanding. Results come back through the inner adapter, which
 * decrements the count, hands only the first success to the caller's listener and cancels the
 * timeout. A failed result starts a new round, and onError declares the whole group failed, only
 * once no other request is pending.
 */
package com.smart.system.jjcommon.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.smart.system.jjcommon.AdBaseView;
import com.smart.system.jjcommon.AdInfo;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.report.AdReportTracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreloadRequestTask extends SerialRequestTask {
    private Context context;
    private String logTag = PreloadRequestTask.class.getSimpleName();
    private ListenerAdapter listenerAdapter;
    private String sceneId;
    private String groupId;
    /**
     * What-code of the timeout message; the same value arms, checks and cancels it and tags the
     * log lines.
     */
    private int requestId = hashCode();
    /**
     * Requests started but not yet answered: incremented in onRequestStart and decremented by
     * every result callback, so failure handling waits until it reaches zero.
     */
    private int pendingCount = 0;
    /**
     * Set when the first view or preload success is handed on; any result arriving after that is
     * dropped.
     */
    private boolean adShown = false;
    protected AdPosition position;

    /**
     * Results go to the preload listener, and isFeed becomes the resumed flag that makes
     * onRequestStart load through loadAdByInfo instead of loadAd.
     */
    public PreloadRequestTask(Context context, String sceneId, String groupId, JJAdManager.PreLoadAdEventListener preloadAdEventListener, AdPosition position, boolean isFeed) {
        super(context, sceneId, groupId);
        this.context = context;
        this.sceneId = sceneId;
        this.groupId = groupId;
        this.listenerAdapter = new ListenerAdapter(preloadAdEventListener);
        this.position = position;
        setResumed(isFeed);
    }

    /**
     * Results go to the view listener; setResumed is not called, so the resumed flag keeps
     * whatever value the superclass holds.
     */
    public PreloadRequestTask(Context context, String sceneId, String groupId, JJAdManager.AdEventListener adEventListener, AdPosition position) {
        super(context, sceneId, groupId);
        this.context = context;
        this.sceneId = sceneId;
        this.groupId = groupId;
        this.listenerAdapter = new ListenerAdapter(adEventListener);
        this.position = position;
    }

    //SerialRequestTask impl
    @Override
    public boolean canDoNext() {
        // Answers true unconditionally, so this task adds no condition of its own to moving on.
        return true;
    }

    @Override
    public void onRequestStart(Context context, String sceneId, AdConfigData adConfigData, BaseAdManager adManager) {
        // Counted before the load call, so a result delivered from inside loadAd still finds this
        // request pending.
        pendingCount++;
        AdLogger.debug(logTag, "当前正在请求广告数量->" + pendingCount+"hashcode"+hashCode() + "delaytime=" + adConfigData.getPriorityTime());
        // Example: a priority time of 800 means that, without an earlier success or final failure,
        // handleMessage starts the next round after 800 ms and the count rises to 2 once it
        // starts; 0 or less arms nothing, so only a callback advances.
        if(adConfigData.getPriorityTime()>0) {
            timeoutHandler.sendEmptyMessageDelayed(requestId, adConfigData.getPriorityTime());
        }
        //组装广告信息
        AdInfo.AdInfoBuilder builder = new AdInfo.AdInfoBuilder();
        builder.setAdConfigData(adConfigData);
        builder.setFromId(sceneId);
        builder.setAdPosition(position);
        builder.setAdViewListener(this.listenerAdapter);
        AdInfo adInfo = builder.build();
        // Resumed tasks pass the built AdInfo with 1; others hand the same config, listener and
        // position straight to loadAd, so the builder's result goes unused there.
        if(isResumed()) {
            adManager.loadAdByInfo(context,adInfo,1);
        }else{
            adManager.loadAd(this.context, this.sceneId, adConfigData, this.listenerAdapter, this.position);
        }
    }

    @Override
    public void onListLoaded(List<AdConfigData> list) {
        //按priority 从小到大排序
        Collections.sort(list, new Comparator<AdConfigData>() {
            @Override
            public int compare(AdConfigData adConfigData, AdConfigData t1) {
                return compareByRequestPriority(adConfigData, t1);
            }

            private int compareByRequestPriority(AdConfigData adConfigData1, AdConfigData adConfigData2) {
                int priority1 = adConfigData1.getRequestPriority();
                int priority2 = adConfigData2.getRequestPriority();
                return (priority1 - priority2);
            }
        });
    }

    @Override
    public void onError(String rtnCode) {
        AdLogger.debug(logTag, "没有下一个广告可请求 onError -> 当前正在请求的广告" + this.pendingCount);
        // A request still in flight may yet succeed, so the group is not declared failed while any
        // remain.
        if (this.pendingCount > 0) {
            return;
        }
        AdLogger.debug(logTag, "请求广告失败 ->" + hashCode());
        // Cancelled so a pending timeout cannot start another round after the group has already
        // failed.
        if (this.timeoutHandler.hasMessages(requestId)) {
            AdLogger.debug(logTag, "请求广告失败 ->移除消息");
            this.timeoutHandler.removeMessages(requestId);
        }
        onRequestFailed(rtnCode);

        // Reported only when an ad was attempted, with the elapsed time measured from
        // getStartTime.
        if(this.getLastAd()!=null) {
            long requestMills = System.currentTimeMillis() - this.getStartTime();
            AdReportTracker.reportGroupResult(this.context, this.groupId, this.getLastAd(), this.sceneId, false, rtnCode, "groupfialed", requestMills, this.isResumed());
        }
    }

    @Override
    public void onRequestFailed(String rtnCode) {
        AdLogger.debug(logTag, "整个分组广告请求结束，失败->");
        if (this.listenerAdapter != null) {
            this.listenerAdapter.notifyAllFailed();
        }
    }

    /**
     * Only the listener field matching the constructor used is set and the other stays null, so
     * every forward is null-guarded.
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

        /**
         * Notifies whichever listener was given that the whole group failed: onError for a view
         * listener, preLoadedAd(false) for a preload listener.
         */
        public void notifyAllFailed() {
            AdLogger.debug(logTag, "整组广告请求结束，且失败" +requestId);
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
            if (success) {
                // Like a view result: counted off, the timeout dropped, and only the first is
                // handed on.
                pendingCount--;
                if (adShown) {
                    return;
                }
                timeoutHandler.removeMessages(requestId);
                if (preLoadListener != null) {
                    adShown = true;
                    preLoadListener.preLoadedAd(success);
                }
                reportSuccess(configData);
            } else {
                // Same handling as onAdFailed: count the request off, ignore it once an ad has
                // been shown, and move on only when it was the last one outstanding.
                pendingCount--;
                if(adShown){
                    AdLogger.debug(logTag, "请求一个广告返回，已经有广告展示，不在展示其他广告"+requestId);
                    return;
                }
                // Example: two requests in flight; the first fails and the count drops to 1,
                // returning here; the second fails and the count reaches 0, so the timeout is
                // removed and a new round is posted.
                if(pendingCount>0) {
                    return;
                }
                if (timeoutHandler.hasMessages(requestId)) {
                    AdLogger.debug(logTag, "请求一个广告失败 ->移除消息");
                    timeoutHandler.removeMessages(requestId);
                }
                // Posted rather than called, so the new round starts on the main thread after this
                // callback has returned.
                timeoutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startNewRound("current ad failed");
                    }
                });
            }
        }

        @Override
        public void onAdFailed(AdConfigData configData, String code, String message) {
            AdLogger.debug(logTag, "请求一个广告失败" + requestId);
            reportEvent(configData, sceneId, false, code, message, false);
            pendingCount--;
            if(adShown){
                AdLogger.debug(logTag, "请求一个广告返回，已经有广告展示，不在展示其他广告"+requestId);
                return;
            }
            if(pendingCount>0) {
                return;
            }
            if (timeoutHandler.hasMessages(requestId)) {
                AdLogger.debug(logTag, "请求一个广告失败 ->移除消息");
                timeoutHandler.removeMessages(requestId);
            }
            timeoutHandler.post(new Runnable() {
                @Override
                public void run() {
                    startNewRound("current ad failed");
                }
            });
        }

        @Override
        public void onAdViewResult(AdBaseView adBaseView) {
            // The success event is reported before the adShown check, so results arriving late are
            // still reported even though they are not shown.
            if(adBaseView != null && adBaseView.getAdConfigData() != null) {
                reportEvent(adBaseView.getAdConfigData(), sceneId, true, "0", "success", adBaseView.getUseCache());
            }
            pendingCount--;
            AdLogger.debug(logTag, "请求一个广告返回，当前正在请求其他广告数" + pendingCount);
            if(adShown){
                AdLogger.debug(logTag, "请求一个广告返回，已经有广告展示，不在展示其他广告"+requestId);
                return;
            }
            // A null view counts as a failed request and follows the same path as onAdFailed.
            if (adBaseView != null) {
                AdLogger.debug(logTag, "请求一个广告成功" + requestId);
                if (timeoutHandler.hasMessages(requestId)) {
                    timeoutHandler.removeMessages(requestId);
                }
                if ( adListener != null){
                    if(!adShown) {
                        AdLogger.debug(logTag, "展示请求成功的广告" + requestId);
                        if (adBaseView.getAdConfigData() != null) {
                            reportSuccess(adBaseView.getAdConfigData());
                        }
                        adShown = true;
                        adListener.onAdLoaded(adBaseView);
                    }
                }
            } else {
                if(pendingCount>0) {
                    return;
                }
                if (timeoutHandler.hasMessages(requestId)) {
                    AdLogger.debug(logTag, "请求一个广告失败 ->移除消息");
                    timeoutHandler.removeMessages(requestId);
                }
                timeoutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startNewRound("current ad failed");
                    }
                });
            }
        }

    }

    // 请求超时后开始请求下一个广告
    protected Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Reached only when no success or final failure removed the message first; messages
            // with any other code are ignored.
            if (msg.what == requestId) {
                AdLogger.debug(logTag, "超时，开始请求下一个 -> this= "+requestId);
                startNewRound("timeout");
            }
        }
    };
}
