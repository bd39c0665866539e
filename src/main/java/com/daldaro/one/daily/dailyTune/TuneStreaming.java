/*
 * Streams a tune that is not stored locally. The URL is built as TUNES_SERVER_PATH plus
 * <index>/<index>.mp3 and played through a new MediaPlayer kept in the UtilityTune singleton.
 * Preparation is asynchronous: on prepared, playback starts and the stop icon is set; on
 * completion, the player is reset and playerPosition is cleared. A true result only means
 * prepareAsync was reached, not that playback started.
 */
package com.daldaro.one.daily.dailyTune;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;

import com.daldaro.one.daily.appUtilities.AppConstants;
import com.daldaro.one.daily.R;

public class TuneStreaming extends AsyncTask<String, Void, Boolean> {

    private UtilityTune mUtility;
    private boolean initialStage = true;
    /**
     * Replaced by the first argument, which both listeners parse back to an int index.
     */
    private String position = "1";

    protected Boolean doInBackground(String... strings) {
        boolean prepared = false;
        try {
            position = strings[0];
            String url = AppConstants.TUNES_SERVER_PATH + position + "/" + position + ".mp3";
            mUtility.mediaPlayer = new MediaPlayer();
            mUtility.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mUtility.mediaPlayer.setDataSource(url);
            mUtility.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    //Stop it and reset the media player
                    mp.stop();
                    mp.reset();
                    mUtility.mediaPlayerStatus.set(Integer.parseInt(position), R.mipmap.play);
                    mUtility.playerPosition = -1;
                    // Redraws the all-tunes list so the play icon reappears.
                    mUtility.getTuneActivity().mTuneAllAdapter.notifyDataSetChanged();
                }
            });
            mUtility.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only if the shared field still holds a player when
                    // preparation finishes.
                    if (mUtility.mediaPlayer != null) {
                        mUtility.mediaPlayer.start();
                        mUtility.mediaPlayerStatus.set(Integer.parseInt(position), R.mipmap.stop);
                        mUtility.getTuneActivity().mTuneAllAdapter.notifyDataSetChanged();
                    }
                }
            });
            mUtility.mediaPlayer.prepareAsync();
            prepared = true;
        } catch (Exception e) {
            Log.e("MyAudioStreamingApp", "Exception: " + e);
        }
        return prepared;
    }

    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        initialStage = false;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs before doInBackground, so mUtility is set before the background work
        // uses it.
        mUtility = UtilityTune.getInstance();
    }
}
