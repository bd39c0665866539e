/*
 * Mutable holder for one quote record with its app context: the quote text, its meaning and
 * category name, the app's ids, template and local database path, and display data such as the
 * master's name, image name, daily images and icon. It has only the implicit no-argument
 * constructor, so every String and Bitmap field starts as null and each int as 0 until a setter
 * fills it. Unlike SubscribeClass it does not implement Serializable.
 */
package com.daldaro.one.daily.model;

import android.graphics.Bitmap;

public class FavoriteClass {

    private String masterName;
    /**
     * Quote id within the app's data, kept apart from rowId; 0 until set.
     */
    private int appQuoteId;
    private String appTitleName;
    private String appDescription;
    private String appId;
    private String appLocalDbPath;
    /**
     * String ids, not ints, so they are compared as text wherever they are matched.
     */
    private String appCateId;
    private String templateId;
    private String quote;
    private String cateName;
    private String quoteMeaning;
    private String appDailyImages;
    /**
     * Row id of the owning entry; 0 until set, so 0 cannot tell an unset row from a real row 0.
     */
    private int rowId;
    /**
     * Icon held in memory as a decoded Bitmap; null until set.
     */
    private Bitmap masterIcon;
    /**
     * The snake-case accessors getSharing_msg and setSharing_msg follow this field name.
     */
    private String sharing_msg;
    private String masterImageName;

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

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public String getAppTitleName() {
        return appTitleName;
    }

    public void setAppTitleName(String appTitleName) {
        this.appTitleName = appTitleName;
    }

    public String getSharing_msg() {
        return sharing_msg;
    }

    public void setSharing_msg(String sharing_msg) {
        this.sharing_msg = sharing_msg;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getQuoteMeaning() {
        return quoteMeaning;
    }

    public void setQuoteMeaning(String quoteMeaning) {
        this.quoteMeaning = quoteMeaning;
    }

    public String getMasterImageName() {
        return masterImageName;
    }

    public void setMasterImageName(String masterImageName) {
        this.masterImageName = masterImageName;
    }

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

    public int getAppQuoteId() {
        return appQuoteId;
    }

    public void setAppQuoteId(int appQuoteId) {
        this.appQuoteId = appQuoteId;
    }

    public Bitmap getMasterIcon() {
        return masterIcon;
    }

    public void setMasterIcon(Bitmap masterIcon) {
        this.masterIcon = masterIcon;
    }
}
