/*
 * Holds one app subscription row: where its quote store lives, which template it uses, its quote
 * counter and random order, and display data. Wisdom_Fragment reads quoteNumber,
 * isShowRandomQuotes and randomNumberString to choose a quote index, and later copies most fields
 * into MyApplication when the row is opened. The class is Serializable, but the icon Bitmap is
 * transient and comes back null after deserialization.
 */
package com.daldaro.one.daily.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SubscribeClass implements Serializable{

    private String TAG = getClass().getSimpleName();

    private String masterName;
    private String appId;
    private String appTitleName;
    private String appDescription;
    private String appLocalDbPath;
    private String appDbVersion;
    private String appCateId;
    private String templateId;
    private String appDailyImages;
    /**
     * Chooses between the comma-separated order in randomNumberString and the plain counter in
     * quoteNumber.
     */
    private boolean isShowRandomQuotes;
    /**
     * Starts empty and the setter turns null into empty, so the getter never returns null and
     * callers can split it directly.
     */
    private String randomNumberString = "";
    /**
     * Counter for the current quote; Wisdom_Fragment reads quote quoteNumber + 1, or uses it
     * modulo the random order's length.
     */
    private int quoteNumber;
    /**
     * Stored as an int; WisdomClass treats only 1 as subscribed.
     */
    private int isSubscribedApp;
    private int rowId;
    /**
     * Transient because Bitmap is not Serializable, so the field is skipped when the object is
     * serialized.
     */
    private transient Bitmap masterIcon;
    private String fbSharingMsg;
    private boolean isShowQuote;
    private boolean showHideApp;
    /**
     * Defaults to the empty string, which isShowTodayApp reports as null.
     */
    private String showTodayApp = "";
    private String musicFileName;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getAppLocalDbPath() {
        return appLocalDbPath;
    }

    public void setAppLocalDbPath(String appLocalDbPath) {
        this.appLocalDbPath = appLocalDbPath;
    }

    public String getAppDailyImages() {
        return appDailyImages;
    }

    public void setAppDailyImages(String appDailyImages) {
        this.appDailyImages = appDailyImages;
    }

    public String getAppCateId() {
        return appCateId;
    }

    public void setAppCateId(String appCateId) {
        this.appCateId = appCateId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppTitleName() {
        return appTitleName;
    }

    public void setAppTitleName(String appTitleName) {
        this.appTitleName = appTitleName;
    }

    public String getFbSharingMsg() {
        return fbSharingMsg;
    }

    public void setFbSharingMsg(String fbSharingMsg) {
        this.fbSharingMsg = fbSharingMsg;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    /**
     * Returns the raw int flag, not a boolean, despite the is- prefix.
     */
    public int isSubscribedApp() {
        return isSubscribedApp;
    }

    public void setSubscribedApp(int isSubscribedApp) {
        this.isSubscribedApp = isSubscribedApp;
    }

    public Bitmap getMasterIcon() {
        return masterIcon;
    }

    public void setMasterIcon(Bitmap masterIcon) {
        this.masterIcon = masterIcon;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isShowRandomQuotes() {
        return isShowRandomQuotes;
    }

    public void setShowRandomQuotes(boolean showRandomQuotes) {
        isShowRandomQuotes = showRandomQuotes;
    }

    public String getRandomNumberString() {
        return randomNumberString;
    }

    public void setRandomNumberString(String randomNumberString) {
        this.randomNumberString = (randomNumberString != null) ? randomNumberString : "";
    }

    public int getQuoteNumber() {
        return quoteNumber;
    }

    public void setQuoteNumber(int quoteNumber) {
        this.quoteNumber = quoteNumber;
    }

    /**
     * Returns null for the empty string and for null, otherwise the stored value; "" gives null,
     * "1" gives "1".
     */
    public String isShowTodayApp() {
        if(showTodayApp != null && showTodayApp.equals(""))
            return null;
        else
        return showTodayApp;
    }

    public void setTodayApp(String todayApp) {
        this.showTodayApp = todayApp;
    }

    public String getAppDbVersion() {
        return appDbVersion;
    }

    public void setAppDbVersion(String appDbVersion) {
        this.appDbVersion = appDbVersion;
    }

    public boolean isShowHideApp() {
        return showHideApp;
    }

    public void setShowHideApp(boolean showHideApp) {
        this.showHideApp = showHideApp;
    }

    public String getMusicFileName() {
        return musicFileName;
    }

    public void setMusicFileName(String musicFileName) {
        this.musicFileName = musicFileName;
    }
}
