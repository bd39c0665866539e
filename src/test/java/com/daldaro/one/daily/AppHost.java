package com.daldaro.one.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.android.vending.billing.IabHelper;
import com.daldaro.one.daily.activity.MainActivity;
import com.daldaro.one.daily.activity.SplashActivity;
import com.daldaro.one.daily.activity.TimeActivity;
import com.daldaro.one.daily.appUtilities.ApiClient;
import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.dailyTune.UtilityTune;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import contentserver.ContentServer;

/** The host's part in tests: the content server stand-in, time passing, and starting the activities the app asks for. */
public class AppHost {

    /**
     * A new process: the app's singletons and static lists start over, as they do when Android starts the app.
     * Robolectric gives each test a new Application but keeps the classes' statics.
     */
    public static void freshProcess() throws Exception {
        // Waiting first keeps a thread from an earlier test from setting a singleton again after
        // it is cleared here.
        endLeftoverWork();
        // Each name is relative to com.daldaro.one.daily: the part before the last dot is the
        // class, the part after it is the static field.
        for (String name : new String[]{"database.DataBaseHelper._dbHelper", "database.DatabaseManager.instance",
                "appUtilities.AppUtility.instance", "appUtilities.ShowInterstitialAds.ourInstance",
                "appUtilities.HandlePhoneCall.instance", "appUtilities.DailyImageUtility.instance",
                "service.InAppPurchase.ourInstance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName("com.daldaro.one.daily." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            // For a static field the receiver is ignored, so the first null stands for no object.
            field.set(null, null);
        }
        AppConstants.appsCatInfoList.clear();
        AppConstants.appsDbDownloadList.clear();
        AppConstants.appDailyImageList.clear();
        AppConstants.updateSubscribeInfo.clear();
        AppConstants.mFragmentTitleList.clear();
        AppConstants.listOfSubscribedAppInfo = new ArrayList<>();
        AppConstants.nonProMemberAppShow.clear();
        AppConstants.updateNextQuoteIndex.clear();
        TimeActivity.hourOfDays = -1;
        TimeActivity.hourOfDay = -1;
        TimeActivity.isDone = false;
        // These two keep their instance and only have their fields reset, so references already
        // taken from getInstance see the new state.
        startOver(UtilityTune.getInstance());
        startOver(AppLifecycleHandler.getInstance());
        IabHelper.setTestPurchase(null);
    }

    /** Waits (at most 30 s) until no thread of an earlier test still runs the app's code or a download of it. */
    private static void endLeftoverWork() throws Exception {
        // The dispatcher's running count covers both enqueued and executed calls of this client.
        okhttp3.Dispatcher downloads = ((okhttp3.OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // After 30 s the test goes on even if work is still running.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && (downloads.runningCallsCount() > 0 || appThreadRunning())) {
            Thread.sleep(100);
        }
    }

    private static boolean appThreadRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The calling thread always has test frames in this package, so it would always count.
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                // Any frame in the app's package counts, including a thread blocked there; frames
                // of AppHost itself do not.
                if (frame.getClassName().startsWith("com.daldaro.one.daily.") && !frame.getClassName().startsWith("com.daldaro.one.daily.AppHost")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts the instance fields of a singleton back to those of a new one. */
    private static void startOver(Object singleton) throws Exception {
        // The class needs a no-argument constructor, which may be private; without one this throws
        // NoSuchMethodException.
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        // Only fields declared on the class itself are reset, not those of a superclass.
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                if (field.get(singleton) instanceof android.os.Handler) {
                    // the singleton's own handler: a fresh one's would call back into the fresh object
                    ((android.os.Handler) field.get(singleton)).removeCallbacksAndMessages(null);
                    continue;
                }
                // The fresh object's values are moved over as they are, and the fresh object is
                // then dropped.
                field.set(singleton, field.get(fresh));
            }
        }
    }

    public static ContentServer startServer() throws java.io.IOException {
        // The port comes from the dailypedia.server system property; a URI without a port gives
        // -1.
        int port = URI.create(System.getProperty("dailypedia.server")).getPort();
        // These paths are relative to the working directory.
        return ContentServer.start(port, new File("stubs/server/data"), new File("target/server.p12"), "changeit");
    }

    /** Lets real and app time pass in steps of 100 ms until the condition holds or the seconds are up. */
    public static boolean waitFor(BooleanSupplier condition, int seconds) {
        // The long multiply keeps large second counts from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // This moves the main looper's clock 100 ms and runs what falls due; the sleep below
            // gives background threads real time.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false.
                return false;
            }
        }
        // One last check, so a condition met during the final step still counts.
        return condition.getAsBoolean();
    }

    public static void pass(Duration time) {
        // Only the main looper's clock moves; no real time passes for background threads.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Starts the activity the app last asked for (waiting up to 10 s for the request), as the system would. */
    public static <T extends Activity> ActivityController<T> startNextController(Class<T> type) {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        // A start that was already requested is taken at once, without waiting.
        if (host.peekNextStartedActivity() == null) {
            waitFor(() -> host.peekNextStartedActivity() != null, 10);
        }
        // This takes the intent off the queue, so each request is started only once.
        Intent intent = host.getNextStartedActivity();
        // Only the target component's class name is compared.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
        }
        // setup() drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static <T extends Activity> T startNext(Class<T> type) {
        return startNextController(type).get();
    }

    /** A launch as a user makes it: the splash, taken down by the system when it finishes, then the MainActivity it opens. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        if (!waitFor(splash.get()::isFinishing, 20)) {
            throw new AssertionError("the splash did not finish");
        }
        // finish() alone leaves the splash created; the controller takes it down the way the
        // system would.
        splash.pause().stop().destroy();
        return startNextController(MainActivity.class);
    }

    /** The texts a user sees on the activity. */
    public static String visibleTexts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts, false);
        return texts.toString();
    }

    /** The texts within the screen's bounds (not those of a pager's pages beside it). */
    public static String screenTexts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts, true);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts, boolean onScreen) {
        // isShown is false if the view or any ancestor is not VISIBLE; getGlobalVisibleRect is
        // false when no part of the view lies on the screen.
        if (!view.isShown() || (onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        // Empty texts are skipped, and each text ends with a newline; buttons are TextViews, so
        // their labels are included too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // Depth first, with children in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, onScreen);
            }
        }
    }

    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, for example before the first layout, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
