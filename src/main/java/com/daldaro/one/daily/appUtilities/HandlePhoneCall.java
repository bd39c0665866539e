/*
 * Listens for telephony call-state changes and toggles the application's player around a call. It
 * calls pauseStartPlayer when a call goes off-hook, and again one second after the call returns to
 * idle, then stops listening. registerListener must run first, since the idle branch uses the
 * context it stores. After an idle transition the listener has removed itself and must be
 * registered again to see later calls.
 */
package com.daldaro.one.daily.appUtilities;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldaro.one.daily.MyApplication;

@SuppressWarnings("deprecation")
public class HandlePhoneCall extends PhoneStateListener {

    private static HandlePhoneCall instance = null;
    private Context mContext = null;
    private MyApplication myApplication;
    private boolean active = false;
    private int isPhoneInCall;


    public static HandlePhoneCall getInstance() {
        if (instance == null) {
            instance = new HandlePhoneCall();
        }
        return instance;
    }

    /**
     * The second argument is unused; the stored context is what onCallStateChanged later uses to
     * unregister.
     */
    public void registerListener(Context context, Object object) {
        mContext = context;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Log.e("callMonitor", "Exception: " + e.toString());
        }
    }

    public void UnRegisterListener(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing resets the counter so that the first off-hook of an incoming call reaches
        // handlePlayer as 1.
        if (TelephonyManager.CALL_STATE_RINGING == state) { //Receiving phone call
            myApplication = MyApplication.getInstance();
            isPhoneInCall = 0;
        } else if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
            active = true;
            // Counter walk from 0 (fresh, after ringing, or after idle): off-hook makes it 1,
            // handlePlayer pauses because it is 1 and raises it to 2, so a repeated off-hook
            // report does not toggle again.
            isPhoneInCall += 1;
            Log.i("EndCallListener", "OFFHOOK");
            handlePlayer(3);
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            Log.i("EndCallListener", "IDLE");
            // Acts only if an off-hook was seen, so an idle report without a prior call leaves the
            // player alone.
            if (active) {
                active = false;
                isPhoneInCall = 0;
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    tm.listen(this, PhoneStateListener.LISTEN_NONE);
                }
                // The listener is removed before resuming, so this runs once per call.
                handlePlayer(8);
            }
        }
    }

    // 3: call picked up, 8: call ended
    private void handlePlayer(int typeOfPlayer) {
        switch (typeOfPlayer) {
            case 3:
                myApplication = MyApplication.getInstance();
                if (isPhoneInCall == 1) {
                    if (myApplication != null) {
                        myApplication.pauseStartPlayer();
                    }
                }
                isPhoneInCall += 1;
                break;

            case 8:

                try {
                    myApplication = MyApplication.getInstance();
                    // Sleeps one second on the thread delivering the callback before toggling the
                    // player back.
                    Thread.sleep(1000);
                    if (myApplication != null) {
                        myApplication.pauseStartPlayer();
                    }
                } catch (InterruptedException e) {
                    Log.i("EndCallListener", "IDLE");
                }
                break;
        }
    }
}
