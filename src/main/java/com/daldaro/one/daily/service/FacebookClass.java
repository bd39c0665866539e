/*
 * Shares a link to the app's store page with a quote through the Facebook share dialog, asking for
 * publish permission first when the current access token lacks it. facebooklogin is the entry
 * point: it sets up the login and callback managers, then reaches sharePhotoToFacebook either
 * directly or from the login success callback.
 */
package com.daldaro.one.daily.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.daldaro.one.daily.MyApplication;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FacebookClass {

    /**
     * Public so the hosting activity can pass its activity results to it, which is how the login
     * callback receives the outcome.
     */
    public CallbackManager callbackManager;
    private LoginManager loginManager;
    private MyApplication myApplication;
    private Activity mActivity;
    private Context mContext;
    private String TAG = this.getClass().getSimpleName();
    private String postedMsg = "Posted On Facebook Successfully";
    private String postingMsg = "Posting On Facecbook";

    public FacebookClass(Activity activity, Context context) {
        this.mActivity = activity;
        this.mContext = context;
    }

    public void facebooklogin(final String text, final int imageId) {
        try {

            myApplication = MyApplication.getInstance();
            callbackManager = CallbackManager.Factory.create();
            List<String> permissionList = Arrays.asList("publish_actions");

            loginManager = LoginManager.getInstance();
            loginManager.logOut();

            if (canShare()) {
                sharePhotoToFacebook(text, imageId);
                return;
            }

            // Otherwise the publish permission is requested and sharing happens only on success;
            // cancel and error are just logged.
            loginManager.logInWithPublishPermissions(mActivity, permissionList);
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    sharePhotoToFacebook(text, imageId);
                }

                @Override
                public void onCancel() {
                    System.out.println("onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e(TAG, "onError: " + error);
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);

        }
    }

    /**
     * True only when a current token exists and its granted permissions include publish_actions.
     */
    public boolean canShare() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        }
        Set<String> permissions = accessToken.getPermissions();
        if (permissions == null) {
            return false;
        }
        return permissions.contains("publish_actions");
    }

    /**
     * The text becomes the link's quote, and the link is the store listing built from the package
     * name; nothing is shown when the dialog reports it cannot show photo content, and any
     * exception is logged.
     */
    private void sharePhotoToFacebook(String msg, int imageId) {
        try {
            if (ShareDialog.canShow(SharePhotoContent.class)) {

                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + myApplication.getPackageName()))
                        .setQuote(msg)
                        .build();

                ShareDialog dialog = new ShareDialog(mActivity);
                dialog.show(content);
            }
        } catch (Exception e) {
            Log.e(TAG, "sharePhotoToFacebook Exception: " + e);
        }
    }

}
