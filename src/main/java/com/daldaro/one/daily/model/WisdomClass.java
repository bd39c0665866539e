/*
 * Row model for one card in the wisdom list, built once per subscription row by Wisdom_Fragment.
 * It has only getters after the constructor, so a card's values cannot be replaced once created.
 */
package com.daldaro.one.daily.model;

import android.graphics.Bitmap;

public class WisdomClass {

    private Bitmap masterImage;
    private String appTitle;
    private String masterName;
    private String cateName;
    private String masterQuote;
    private String templateValue;
    private int rowId;
    private boolean isSubscribedApp;
    private String appCateId;
    private boolean isTodaySubscribedInfo;
    /**
     * cateName comes before masterQuote; Wisdom_Fragment passes the text after "||" as cateName
     * and the text before it as masterQuote.
     */
    public WisdomClass(Bitmap masterImage,String appTitle, String masterName, String cateName, String masterQuote,
                       String templateValue, int rowId, int isSubscribedApp, String appCateId) {
        this.masterImage = masterImage;
        this.masterName = masterName;
        this.cateName = cateName;
        this.masterQuote = masterQuote;
        this.templateValue = templateValue;
        this.appTitle = appTitle;
        this.rowId = rowId;
        // Only the value 1 counts as subscribed; 0, 2 or any other int gives false.
        this.isSubscribedApp = isSubscribedApp == 1;
        this.appCateId = appCateId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public Bitmap getMasterImage() {
        return masterImage;
    }

    public String getMasterName() {
        return masterName;
    }

    public String getCateName() {
        return cateName;
    }

    public String getMasterQuote() {
        return masterQuote;
    }

    public String getTemplateValue() {
        return templateValue;
    }

    public int getRowId() {
        return rowId;
    }

    public boolean isSubscribedApp() {
        return isSubscribedApp;
    }

    public String getAppCateId() {
        return appCateId;
    }
}
