/*
 * Holds one ad source's settings for an ad slot. AdConfigManager.parse builds one instance per
 * entry of a slot's source array, fills it through the setters, and stores the instances in a list
 * sorted by request priority. Most fields are public and also have setters, so callers can read or
 * change them either way. Only adWeight and adMod are private and go through their accessors.
 * Instances are Serializable and have no locking of their own.
 */
package com.smart.system.jjcommon.config;

import java.io.Serializable;

public class AdConfigData implements Serializable {

    public String adId;
    public String adName;
    public int adType;
    /**
     * Defaults to 0; parse overwrites it with the slot's "om" value, which optInt also turns into
     * 0 when the key is missing.
     */
    public int adOpenMode = 0;
    public String partnerName = "TC";
    public String partnerAppId;
    public String partnerPosId;
    /**
     * This default only holds for instances built outside parse, because parse always calls
     * setPartnerChannel with optString("ch") and so replaces it even when the key is missing.
     */
    public String partnerChannel = "AD_D1009_Video";                //渠道包名
    public int partnerType;
    /**
     * isDirectAccess treats only the value 1 as direct, so this default of 0 and every other value
     * count as not direct.
     */
    public int partnerAccessType = 0;
    public int partnerAdslotSid;//广告平台上的广告位ID

    public boolean csEnabled = false;
    public boolean casEnabled = false;
    public int partnerMcc = 0;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. parse passes optLong("cv", 0), so a parsed source without
     * "cv" gets 0 rather than this default.
     */
    public long adCacheTime = 30 * 60 * 1000; // 默认30分钟
    /**
     * Sort key for a slot's source list: parse orders sources ascending by this value, so a source
     * with priority 1 comes before one with 3.
     */
    public int requestPriority;
    public long priorityTime;//时间优先级
    public int requestCount;
    public int adPloy = 1;
    public String source = "unknow";
    private int adWeight = 10;//广告筛选时的权重
    /**
     * Stored as a fraction; parse turns the percent-style "mod" value into it, for example 30 into
     * 0.3.
     */
    private double adMod = 0.3;//默认为0.3
    public long expireTime=0;//ei 过期时间

    /**
     * Sets only the four identifying values; everything else keeps its field default until a
     * setter runs.
     */
    public AdConfigData(String partnerAppId, String partnerPosId, String adId, int adType) {
        this.partnerAppId = partnerAppId;
        this.partnerPosId = partnerPosId;
        this.adId = adId;
        this.adType = adType;
    }

    public void setPartnerMcc(int partnerMcc) {
        this.partnerMcc = partnerMcc;
    }

    public void setPartnerAccessType(int partnerAccessType) {
        this.partnerAccessType = partnerAccessType;
    }

    public void setPartnerAdslotSid(int partnerAdslotSid) {
        this.partnerAdslotSid = partnerAdslotSid;
    }

    public void setPartnerChannel(String partnerChannel) {
        this.partnerChannel = partnerChannel;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void setPartnerType(int partnerType) {
        this.partnerType = partnerType;
    }

    public void setRequestPriority(int requestPriority) {
        this.requestPriority = requestPriority;
    }

    public void setPriorityTime(long priorityTime) {
        this.priorityTime = priorityTime;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public String getAdId() {
        return adId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setAdMod(double adMod) {
        this.adMod = adMod;
    }

    public void setAdWeight(int adWeight) {
        this.adWeight = adWeight;
    }

    public void setReserved(int recommendEnabled) {

    }

    /**
     * Longer form that parse logs for each built source; it adds open mode, channel, timing,
     * counts, access type, ploy, weight, mod, both flags and the slot sid, but leaves out
     * adCacheTime, partnerMcc, expireTime and source.
     */
    public String toLogString() {
        return "[" +
                "adId= " + adId +
                ", adName= " + adName +
                ", adType= " + adType +
                ", adOpenMode= " + adOpenMode +
                ", partnerName= " + partnerName +
                ", partnerAppId= " + partnerAppId +
                ", partnerPosId= " + partnerPosId +
                ", partnerChannel= " + partnerChannel +
                ", partnerType= " + partnerType +
                ", priorityTime= " + priorityTime +
                ", requestPriority= " + requestPriority +
                ", requestCount= " + requestCount +
                ", partnerAccessType= " + partnerAccessType +
                ", adPloy= " + adPloy +
                ", mAdWeight= " + adWeight +
                ", mAdMod= " + adMod +
                ", cs= " + csEnabled +
                ", cas= " + casEnabled +
                ", partnerAdslotSid= " + partnerAdslotSid +
                "]";
    }

    public int getAdPloy() {
        return this.adPloy;
    }

    public int getAdType() {
        return this.adType;
    }

    public int getPartnerAccessType() {
        return this.partnerAccessType;
    }

    public String getPartnerName() {
        return this.partnerName;
    }

    public String getPartnerPosId() {
        return this.partnerPosId;
    }

    public int getPartnerType() {
        return this.partnerType;
    }

    public int getRequestPriority() {
        return this.requestPriority;
    }

    public long getPriorityTime() {
        return this.priorityTime;
    }

    public int getRequestCount() {
        return this.requestCount;
    }

    public double getAdMod() {
        return adMod;
    }

    public int getAdWeight() {
        return adWeight;
    }

    /**
     * True only for partnerAccessType 1, which parse takes from a source's "at" key.
     */
    public boolean isDirectAccess() {
        return partnerAccessType == 1;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    @Override
    public String toString() {
        // codeId is Object's identity-based hashCode, since this class does not override it, so it
        // can tell apart two sources whose printed fields are identical.
        return "[" +
                "id= " + adId +
                ", name= " + adName +
                ", p-Name= " + partnerName +
                ", p-AppId= " + partnerAppId +
                ", p-PosId= " + partnerPosId +
                ", adType= " + adType +
                ", partnerType= " + partnerType +
                ", priority= " + requestPriority +
                ", codeId= " + hashCode() +
                "]";
    }

    public void setAdOpenMode(int adOpenMode) {
        this.adOpenMode = adOpenMode;
    }

    public void setAdPloy(int ploy) {
        this.adPloy = ploy;
    }

    public void setCasEnabled(boolean casEnabled) {
        this.casEnabled = casEnabled;
    }

    public void setCsEnabled(boolean csEnabled) {
        this.csEnabled = csEnabled;
    }

    public void setAdCacheTime(long adCacheTime) {
        this.adCacheTime = adCacheTime;
    }

}
