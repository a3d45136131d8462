/*
 * Requests every ad config of a group at once and settles on a single outcome. run() sorts the
 * configs by requestPriority, where a smaller value ranks higher, and starts one request per
 * config through a manager. It also arms two timers on the main-thread handler: a priority window
 * taken from the first requested config, and a 30 s limit. Subclasses report answers through
 * onSuccess and onFail. A success from the best outstanding priority, or any success after the
 * window, ends the task at once; an earlier lower-ranked success is only cached, for
 * onPriorityTimeout to deliver. taskOver marks the task as settled, and the timers and onSuccess
 * ignore events once it is set.
 */
package com.smart.system.jjcommon.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.log.AdLogger;
import com.smart.system.jjcommon.manager.AdManagerFactory;
import com.smart.system.jjcommon.manager.BaseAdManager;
import com.smart.system.jjcommon.report.AdReportTracker;
import com.smart.system.jjcommon.util.prefs.AdRequestCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 并行请求任务：同时请求分组内的各个广告，在优先时段内按优先级选择结果回调
 */
public abstract class ParallelRequestTask<V> implements Runnable {
    private static final String TAG = "ParallelRequestTask";
    /**
     * Hard limit measured from startTime; isTimeout compares against it in onFail, and the
     * MSG_TASK_NOT_PRIORITY timer fires after it.
     */
    private static final int TASK_TIMEOUT_MILLIS = 30 * 1000;
    private static final int MSG_TASK_NOT_PRIORITY = 2001;
    private static final int MSG_TASK_PRIORITY = 1001;
    /**
     * Live requests keyed by config. run() fills the map; an entry drops out when its request
     * fails or when another ad wins, and isInterrupted reports any config that is no longer here.
     */
    protected WeakHashMap<AdConfigData, AdRequestListener> cacheListeners = new WeakHashMap<>();
    protected String groupId;
    protected Context context;
    protected String sceneId;
    protected boolean taskOver;
    /**
     * Requests still unanswered: run() sets it to the list size minus any configs skipped by the
     * limit, and each onSuccess or onFail takes one off.
     */
    protected int taskCount;
    protected AdPosition position;
    protected long priorityDuration = 0L;//优先级处理时间
    /**
     * Smallest requestPriority among the entries in priorities, or Integer.MAX_VALUE when there
     * are none.
     */
    protected int topPriority = Integer.MAX_VALUE;//当前最高优先级
    /**
     * One entry per started request, duplicates included; resetTopPriority removes a single
     * matching entry when the top request fails.
     */
    protected List<Integer> priorities = new ArrayList<>();//记录优先级队列
    protected long startTime;//计时开始时间
    /**
     * Cached ad that isBetterCache compares new successes against and that onPriorityTimeout
     * delivers.
     */
    protected AdConfigData topCacheAd;
    /**
     * Bound to the main looper, so both timer callbacks and the posted doRequest calls run on the
     * main thread. Both cases check taskOver because removeDelayMessage clears only the 30 s
     * message, so the priority message can still arrive after the task has ended.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_TASK_PRIORITY: {
                    if (taskOver) {
                        AdLogger.log(TAG, "task is over.");
                        return;
                    }
                    AdLogger.log("测试", "优先时段计时结束 -> this= " + ParallelRequestTask.this.hashCode());
                    ParallelRequestTask.this.onPriorityTimeout();
                    break;
                }
                case MSG_TASK_NOT_PRIORITY: {
                    if (taskOver) {
                        AdLogger.log(TAG, "task is over.");
                        return;
                    }
                    AdLogger.log("测试", "非优先时段计时结束 -> this= " + ParallelRequestTask.this.hashCode());
                    ParallelRequestTask.this.onTimeout();
                    break;
                }
                default: {
                    AdLogger.log(TAG, "msg defalut");
                    break;
                }
            }
        }
    };

    /**
     * 优先时段事件
     */
    private void onPriorityTimeout() {
        AdLogger.log(TAG, "handleMsgPriority ->");

        // An empty cache at the end of the window changes nothing. The task keeps waiting: the
        // next success falls outside the window and ends the task directly, or the 30 s timer
        // fails it.
        if (isCacheEmpty()) {
            AdLogger.log(TAG, "priority result: " + " cache null.");
            return;
        }

        taskOver = true;

        // Keeps only the winner's listener, so isInterrupted then reports every other config as
        // interrupted.
        removeInvalidCache(topCacheAd);

        AdLogger.log(TAG, "priority result: callback app.");
        AdLogger.log("测试", "回调请求结果： " + topCacheAd + " this= " + hashCode());

        // callbackResult receives a null listener and a null value with isLast true, unlike the
        // direct path in onSuccess.
        reportResult(topCacheAd, true);
        //广告加载成功回调
        callbackResult(null, null, true);
        //广告任务结束回调
        onTaskFinished();

        removeDelayMessage();

        // Counts a delivered request against the config's limit, which isRequestLimitReached reads
        // in later runs.
        AdRequestCounter counter = AdRequestCounter.getInstance(context.getApplicationContext());
        counter.incrementRequestCount(topCacheAd);
    }

    protected abstract AdRequestListener createListener(AdConfigData adData);

    private boolean allRequestsAnswered() {
        // True once every started request has answered; configs skipped by the limit were already
        // subtracted in run().
        boolean over = taskCount <= 0;
        AdLogger.log(TAG, String.format("checkTaskOver taskCount= %d, isOver= %b", taskCount, over));
        return over;

    }

    private void onTimeout() {
        AdLogger.log(TAG, "handleTimeOut ->");
        AdLogger.log("测试", "回调请求结果： " + "已经超时了，还没请求结果... this= " + hashCode());
        // With nothing cached the task fails here, so a request that never answers does not keep
        // the caller waiting. A cache is left to the priority timer.
        removeDelayMessage();
        if (isCacheEmpty()) {
            taskOver = true;
            reportResult(null, false);
            callbackFail(null, true);
        }
    }


    private void reportResult(AdConfigData adData, boolean success) {
        long now = System.currentTimeMillis();
        long cost = now - startTime;
        AdReportTracker.reportGroupResult(context, groupId, adData, sceneId, success,
                "0", "group", cost,
                false);
    }

    private void sortByPriority(List<AdConfigData> datas) {
        Collections.sort(datas, new Comparator<AdConfigData>() {

            public int compareRequestPriority(AdConfigData lhs, AdConfigData rhs) {
                // Ascending order, so the smallest value, which is the highest rank, comes first.
                // Collections.sort reorders the given list in place.
                return lhs.getRequestPriority() - rhs.getRequestPriority();
            }

            @Override
            public int compare(AdConfigData o1, AdConfigData o2) {
                return compareRequestPriority(o1, o2);
            }
        });
    }


    protected boolean isInPriorityTime() {
        long interval = System.currentTimeMillis() - startTime;
        // Inclusive: with priorityDuration 2000, a success at exactly 2000 ms still counts as
        // inside the window.
        return interval <= priorityDuration;
    }

    protected boolean isTopPriority(int priority) {
        // A priority is top when no smaller value is still tracked. Example: with 1 and 3 tracked,
        // topPriority is 1; a success with 3 gives 1 >= 3, which is false, so it is cached, while
        // a success with 1 wins.
        boolean isTop = this.topPriority >= priority;
        AdLogger.log(TAG, String.format("isTopPriority= %b -> [%d, %d]", isTop, this.topPriority, priority));
        return isTop;
    }


    protected boolean isBetterCache(AdConfigData newA, AdConfigData oldA) {
        if (oldA == null) {
            return true;
        }

        if (newA == null) {
            return false;
        }

        // Strict comparison, so an equal priority never replaces the cached ad and the first of
        // two equals is kept.
        return newA.getRequestPriority() < oldA.getRequestPriority();
    }

    protected void addPriority(int priority) {
        AdLogger.log(TAG, "addPriorityCache mCurTopPriority= " + topPriority + ", priority=" + priority);
        priorities.add(priority);
        if (topPriority > priority) {
            topPriority = priority;
        }
    }


    protected abstract boolean isCacheEmpty();

    protected abstract void onCacheAd(AdConfigData adData, V v);

    /**
     * 发送优先时段和最大任务等待时间控制的消息
     *
     */
    protected void sendDelayMessage() {
        AdLogger.log(TAG, "sendDelayTaskMessage ->");
        AdLogger.log("测试", "优先时段计时开始 -> this= " + hashCode());
        // The hasMessages checks keep a repeated call from arming a second timer of either kind.
        if (!handler.hasMessages(MSG_TASK_PRIORITY)) {
            handler.sendEmptyMessageDelayed(MSG_TASK_PRIORITY, priorityDuration);
        }

        if (!handler.hasMessages(MSG_TASK_NOT_PRIORITY)) {
            handler.sendEmptyMessageDelayed(MSG_TASK_NOT_PRIORITY, TASK_TIMEOUT_MILLIS);
        }
    }

    protected void removeInvalidCache(AdConfigData keptAd) {
        AdLogger.log(TAG, "removeInvalid adData =" + keptAd);
        if (keptAd == null) {
            cacheListeners.clear();
            AdLogger.log(TAG, "removeInvalid clear");
        } else {
            Iterator<Map.Entry<AdConfigData, AdRequestListener>> it = cacheListeners.entrySet().iterator();
            AdLogger.log(TAG, "removeInvalid mCacheListeners.size= " + cacheListeners.size());

            while (it.hasNext()) {
                Map.Entry<AdConfigData, AdRequestListener> entry = it.next();
                AdConfigData next = entry.getKey();
                // Identity comparison: only the exact kept instance survives, even if another key
                // equals it.
                if (keptAd != next) {
                    AdLogger.log(TAG, "removeInvalid remove key= " + next);
                    it.remove();
                }
            }
        }
    }

    protected void removeDelayMessage() {
        AdLogger.log(TAG, "removeDelayTaskMessage ->");
        handler.removeMessages(MSG_TASK_NOT_PRIORITY);
    }

    protected void resetTopPriority() {
        AdLogger.log(TAG, "resetTopPriority -> mCurTopPriority= " + topPriority);
        // Removes one occurrence of the current top value, then takes the minimum of what remains.
        // Example: [1, 1, 3] becomes [1, 3] and the top stays 1; [1, 3] becomes [3] and the top
        // becomes 3. An emptied list resets to Integer.MAX_VALUE, so isTopPriority then holds for
        // any value.
        Iterator<Integer> iterator = priorities.iterator();
        while (iterator.hasNext()) {
            Integer integer = iterator.next();
            if (integer == topPriority) {
                iterator.remove();
                AdLogger.log(TAG, "resetTopPriority -> old mCurTopPriority remove.");
                break;
            }
        }


        if (priorities.isEmpty()) {
            AdLogger.log(TAG, "resetTopPriority -> cache empty");
            topPriority = Integer.MAX_VALUE;
        } else {
            topPriority = priorities.size() == 1 ? priorities.get(0) : Collections.min(priorities);
            AdLogger.log(TAG, "resetTopPriority -> new mCurTopPriority= " + topPriority);
        }
    }

    protected boolean isTimeout() {
        long now = System.currentTimeMillis();
        long interval = now - startTime;
        return interval >= TASK_TIMEOUT_MILLIS;
    }


    protected abstract void doRequest(BaseAdManager adManager, AdConfigData adData, AdRequestListener listener);

    protected abstract void callbackResult(AdRequestListener listener, V v, boolean isLast);

    protected abstract void callbackFail(AdRequestListener listener, boolean isLast);


    protected abstract void onTaskFinished();

    public void startRequest(AdConfigData adData, AdRequestListener listener) {
        AdLogger.log(TAG, "startRequestWork ->");
        AdManagerFactory factory = AdManagerFactory.getInstance();
        BaseAdManager adManager = factory.getManager(context, adData);
        AdLogger.log(TAG, "manager= " + adManager);

        // No manager for this config, so it is counted as a failed request right away; the task
        // fails only once the other requests have failed too.
        if (adManager == null) {
            AdLogger.log(TAG, "request config empty.");
            onFail(adData, listener);
            return;
        }

        // preload runs at once on the calling thread, while doRequest is posted to the main-thread
        // handler and runs later, outside run()'s loop.
        adManager.preload(context, adData);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                AdReportTracker.reportRequestStart(context, adData, sceneId, false);
                AdLogger.log("测试", "开始请求广告 -> " + adData + " this= " + ParallelRequestTask.this.hashCode());
                doRequest(adManager, adData, listener);
            }
        };

        handler.post(runnable);
    }

    public void reportAdEvent(AdConfigData adData, String event, boolean success, String code, String msg, boolean isLastRequest) {
        AdReportTracker.reportAdEvent(context, adData, event, success, code, msg, 0L, false, isLastRequest);
    }

    public void onSuccess(V v, AdConfigData adData, AdRequestListener listener) {
        AdLogger.log(TAG, "handleSuccess ->");
        AdLogger.log("测试", "请求广告成功： " + adData + " this= " + hashCode());
        // Counted before the taskOver check, so answers arriving after the task ended still reduce
        // the count.
        taskCount--;

        if (taskOver) {
            AdLogger.log(TAG, "handleSuccess task is called back.");
            return;
        }

        // Inside the window, a success that is not the best outstanding priority is only cached,
        // and it replaces the cached ad only when it ranks strictly higher. Outside the window, or
        // from the top priority, the success wins at once.
        if (isInPriorityTime() && !isTopPriority(adData.getRequestPriority())) {
            if (isCacheEmpty()) {
                AdLogger.log(TAG, "handleSuccess cache empty");
                onCacheAd(adData, v);
            } else if (isBetterCache(adData, topCacheAd)) {
                AdLogger.log(TAG, "handleSuccess cache replace");
                onCacheAd(adData, v);
            }
            return;
        }

        taskOver = true;

        removeInvalidCache(adData);
        //广告任务结束回调
        onTaskFinished();

        removeDelayMessage();

        AdLogger.log(TAG, "handleSuccess result: task over.");

        AdLogger.log("测试", "回调请求结果： " + adData + " this= " + hashCode());
        reportResult(adData, true);

        //广告加载成功回调
        if (listener != null) {
            // isLast is false here, whereas onPriorityTimeout passes true. A null listener skips
            // the callback, but the task has already ended and been reported.
            callbackResult(listener, v, false);
        }

        AdRequestCounter counter = AdRequestCounter.getInstance(context.getApplicationContext());
        counter.incrementRequestCount(adData);
    }

    protected void onFail(AdConfigData adData, AdRequestListener listener) {

        AdLogger.log(TAG, "handleFail ->");
        AdLogger.log("测试", "请求广告失败： " + adData + " this= " + hashCode());
        taskCount--;

        // Past 30 s a failure ends the task at once, whatever is cached, unless it has ended.
        if (isTimeout()) {
            removeDelayMessage();

            if (!taskOver) {
                reportResult(adData, false);
                if (listener != null) {
                    callbackFail(listener, false);
                }
            }
            taskOver = true;
            AdLogger.log(TAG, "handleFail -> " + "result: time out");
        } else {
            // A failure from the best outstanding priority drops that value, so a lower-ranked
            // request can become top and win directly when it succeeds.
            if (isTopPriority(adData.getRequestPriority())) {
                //重置
                resetTopPriority();
            }

            AdLogger.log(TAG, "handleFail old size= " + cacheListeners.size());
            // Removing the entry makes isInterrupted true for this config.
            cacheListeners.remove(adData);
            AdLogger.log(TAG, "handleFail cur size= " + cacheListeners.size());

            if (allRequestsAnswered()) {
                // Fails when nothing is cached or the priority window has already closed.
                // Otherwise the cached ad is delivered now rather than waiting for the window to
                // close.
                if (isCacheEmpty() || !handler.hasMessages(MSG_TASK_PRIORITY)) {
                    if (!taskOver) {
                        removeDelayMessage();
                        AdLogger.log(TAG, "handleFail result: callback app.");

                        reportResult(adData, false);

                        if (listener != null) {
                            callbackFail(listener, false);
                        }
                    }
                    taskOver = true;
                } else {
                    //有缓存
                    AdLogger.log(TAG, "handleFail but has cached.");
                    onPriorityTimeout();
                }
            } else {
                AdLogger.log(TAG, "handleFail task not over.");
            }
        }
    }

    @Override
    public void run() {
        AdReportTracker.reportTaskStart(context, groupId, sceneId, false);

        final List<AdConfigData> configDataList = AdConfigManager.getAdConfigMap().get(groupId);
        if (configDataList == null || configDataList.isEmpty()) {
            AdLogger.log(TAG, "configData empty.");
            reportResult(null, false);
            callbackFail(null, true);
            return;
        }

        sortByPriority(configDataList); //按照优先级排序。。
        // taskOver is reset and startTime is taken before any request starts, so isInPriorityTime,
        // isTimeout and reportResult all measure from here.
        taskOver = false;
        startTime = System.currentTimeMillis();
        AdLogger.log(TAG, String.format("mCurTimeMillis= %d, mCurTopPriority= %d", startTime, topPriority));
        taskCount = configDataList.size(); //记录任务数,总数=待请求数

        for (int i = 0; i < configDataList.size(); i++) {
            final AdConfigData adData = configDataList.get(i);
            // The list is sorted by priority, so hitting one limit also skips every later,
            // lower-priority config. Those are taken off the count; with none left to answer,
            // the task fails here.
            if (isRequestLimitReached(adData)) {
                AdLogger.log(TAG, "limit max= " + adData);
                // Example: with five configs and the limit hit at index 2, this subtracts 3,
                // leaving 2 for the requests already started.
                taskCount -= configDataList.size() - i;
                if (allRequestsAnswered() && !taskOver) {
                    taskOver = true;
                    reportResult(null, false);
                    callbackFail(null, true);
                }
                break;
            }

            AdLogger.log(TAG, String.format("mPriorityDurtion= %d, adData= %s", priorityDuration, adData));
            if (priorityDuration == 0L) { //只计时一次，其余的任务都共享
                // The first requested config's priorityTime sets the window for the whole task; if
                // that value is 0, the next config sets it instead.
                priorityDuration = adData.getPriorityTime();
                sendDelayMessage();
            }

            AdRequestListener listener = createListener(adData);

            // Registered, along with its priority, before startRequest, because a missing manager
            // makes startRequest call onFail at once. That call removes this entry, may reset the
            // top priority, and may end the task.
            cacheListeners.put(adData, listener);

            addPriority(adData.getRequestPriority());
            startRequest(adData, listener);
        }
    }

    protected boolean isRequestLimitReached(AdConfigData adData) {
        AdRequestCounter counter = AdRequestCounter.getInstance(context.getApplicationContext());
        int cnt = counter.getRequestCount(adData);
        int maxCount = adData.getRequestCount();
        // A negative limit means unlimited. Otherwise the config is blocked once its stored count
        // exceeds the limit: a limit of 3 blocks at a count of 4 but not at 3.
        boolean max = maxCount >= 0 && cnt > maxCount;
        if (max) {
            AdLogger.log(TAG, "request Max");
        }
        return max;
    }


    protected boolean isInterrupted(AdConfigData adData) {
        if (adData == null) {
            AdLogger.log(TAG, "isTaskInterrupted -> ad null.");
            return true;
        }

        // True for a null config or for one no longer tracked, such as after it failed or after
        // another ad won.
        boolean interrupted = !cacheListeners.containsKey(adData);
        AdLogger.log(TAG, String.format("interrupted= %b, adData= %s", interrupted, adData));
        return interrupted;
    }

}
