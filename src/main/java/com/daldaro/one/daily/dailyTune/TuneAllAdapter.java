/*
 * Drives the list of all tunes. Every value comes from lists in the UtilityTune singleton (icons,
 * info strings, player and download status, unlock flags), all indexed by tune index, and rows are
 * drawn in reverse order, so row position p shows tune totalTunes - p. For example, with 5 tunes
 * totalTunes is 4: row 0 shows tune 4 and row 4 shows tune 0. The shared click listeners find the
 * tapped row at click time, mirror it the same way, and then play or stream, download, open
 * dialogs, set the ringtone or alarm, or share the saved mp3. Each change to status lists is
 * followed by notifyDataSetChange so that the rows are redrawn.
 */
package com.daldaro.one.daily.dailyTune;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;
import com.daldaro.one.daily.appUtilities.AppUtility;
import com.daldaro.one.daily.appUtilities.NetworkUtility;

import java.io.File;
import java.util.ArrayList;

public class TuneAllAdapter extends BaseAdapter {

    private String TAG = this.getClass().getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<Bitmap> arrayList;
    private ListView mListView;
    /**
     * Index of the tune whose download was last started here; -1 before any. Together with
     * mp3Status it ignores repeated taps on a download already running.
     */
    private int positionToDownloadTune = -1;
    private int totalUnlockTune;
    private TuneActivity mActivity;
    /**
     * Highest tune index, used to mirror row positions. It stays 0 until the first row is inflated
     * or notifyDataSetChange runs, and every click listener relies on it.
     */
    private int totalTunes;

    TuneAllAdapter(LayoutInflater inflater, ArrayList<Bitmap> arrayList, ListView mListView, TuneActivity mActivity) {
        this.arrayList = arrayList;
        this.inflater = inflater;
        this.mListView = mListView;
        this.mActivity = mActivity;
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int i) {
        return arrayList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Rows themselves never take clicks; only the child views with listeners respond.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Replaces the list passed to the constructor with the singleton's current icon list and
     * recomputes totalTunes before redrawing, so mirrored positions match the new size.
     */
    void notifyDataSetChange() {
        arrayList = UtilityTune.getInstance().mTuneIcon;
        totalTunes = arrayList.size() - 1;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tunes_all_format, null);
            holder.playImage = convertView.findViewById(R.id.playImage);
            holder.setAppTuneImg = convertView.findViewById(R.id.setAppTuneImg);
            holder.tuneTitle = convertView.findViewById(R.id.tuneTitle);
            holder.tuneAbout = convertView.findViewById(R.id.tuneAbout);
            holder.tuneTime = convertView.findViewById(R.id.tuneTime);
            holder.tuneUnlockImg = convertView.findViewById(R.id.tuneUnlockImg);
            holder.tuneShareImg = convertView.findViewById(R.id.tuneShareImg);
            holder.setRingtoneImg = convertView.findViewById(R.id.setRingtoneImg);
            holder.setAlarmImg = convertView.findViewById(R.id.setAlarmImg);
            holder.bottomLayoutImg = convertView.findViewById(R.id.bottomLayoutImg);
            holder.lineHorizontal = convertView.findViewById(R.id.lineHorizontal);
            convertView.setTag(holder);
            // Computed only when a new row view is inflated, from the list size at that moment.
            totalTunes = arrayList.size() - 1;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            convertView.setId(position);
            // Rows are listed in reverse order, so the row position is mirrored into the tune index
            position = totalTunes - position;

            // The icon is read from the singleton by tune index, not from arrayList by row
            // position.
            Bitmap originalBitmap = UtilityTune.getInstance().mTuneIcon.get(position);
            Bitmap scaleBitmap = originalBitmap;
            // On screens 750 pixels wide or less the icon is drawn as a 200x200 scaled copy; wider
            // screens use the original bitmap.
            if (MyApplication.getInstance().getWidthScreen() <= 750) {
                scaleBitmap = Bitmap.createScaledBitmap(UtilityTune.getInstance().mTuneIcon.get(position), 200, 200, true);
            }
            BitmapDrawable drawable = new BitmapDrawable(mActivity.getResources(), scaleBitmap);
            holder.playImage.setBackground(drawable);

            // The status list may be shorter than the icon list; without an entry the play image
            // is left as it is.
            if (UtilityTune.getInstance().mediaPlayerStatus.size() > position) {
                holder.playImage.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), UtilityTune.getInstance().mediaPlayerStatus.get(position)));
            }

            // Info entries hold title, about and time separated by a pipe, which must be escaped
            // because split takes a regex. For example "Morning|Calm|0:45" gives three parts.
            // Fewer than three parts throws, and the catch below returns the row partly filled.
            String[] tuneContent = UtilityTune.getInstance().mTuneInfo.get(position).split("\\|");
            holder.tuneTitle.setText(tuneContent[0]);
            holder.tuneAbout.setText(tuneContent[1]);
            holder.tuneTime.setText(tuneContent[2]);

            // Listeners are shared across rows and store no position; each one works out the row
            // from the clicked view.
            holder.playImage.setOnClickListener(onTunePlayImage);

            holder.setAppTuneImg.setOnClickListener(onSetAppTune);
            holder.tuneShareImg.setOnClickListener(onTuneShare);
            holder.tuneUnlockImg.setOnClickListener(onTuneUnlock);
            holder.setRingtoneImg.setOnClickListener(onSetRingtone);
            holder.setAlarmImg.setOnClickListener(onSetAlarm);

            // A locked tune shows only the lock button, whose background is its mp3Status image
            // (such as the downloading icon), and hides share and the bottom actions. An unlocked
            // tune shows the reverse.
            if (!UtilityTune.getInstance().isUnLocked.get(position)) {
                holder.tuneUnlockImg.setVisibility(View.VISIBLE);
                holder.tuneUnlockImg.setBackgroundResource(UtilityTune.getInstance().mp3Status.get(position));
                holder.tuneShareImg.setVisibility(View.GONE);
                holder.bottomLayoutImg.setVisibility(View.GONE);
                holder.lineHorizontal.setVisibility(View.GONE);
            } else {
                holder.tuneUnlockImg.setVisibility(View.GONE);
                holder.tuneShareImg.setVisibility(View.VISIBLE);
                holder.bottomLayoutImg.setVisibility(View.VISIBLE);
                holder.lineHorizontal.setVisibility(View.VISIBLE);
                totalUnlockTune++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private View.OnClickListener onTunePlayImage = new View.OnClickListener() {
        public void onClick(View v) {
            // getPositionForView gives the list position of the row holding the tapped button, and
            // it is mirrored into a tune index.
            int position = totalTunes - mListView.getPositionForView((View) v.getParent());
            // A tap on a tune other than the current one resets the old tune's icon to play, stops
            // the player and tries local playback. If that fails, the tune is streamed when a
            // network is available; otherwise a dialog is shown and playerPosition is cleared back
            // to -1. A tap on the current tune just toggles play and pause.
            if (position != UtilityTune.getInstance().playerPosition) {
                if (UtilityTune.getInstance().playerPosition != -1) {
                    UtilityTune.getInstance().mediaPlayerStatus.set(UtilityTune.getInstance().playerPosition, R.mipmap.play);
                }
                UtilityTune.getInstance().stopPlayer();
                UtilityTune.getInstance().playerPosition = position;
                if (!UtilityTune.getInstance().startMediaPlayer(position)) {
                    if (NetworkUtility.getInstance().isNetworkAvailable(mActivity)) {
                        UtilityTune.getInstance().mediaPlayerStatus.set(position, R.mipmap.loading);
                        // The index is passed as a string; the streaming task sets the stop icon
                        // once the stream is prepared.
                        new TuneStreaming().execute("" + position);
                    } else {
                        MyApplication.getInstance().showConfirmDialog(mActivity);
                        UtilityTune.getInstance().playerPosition = -1;
                    }
                } else {
                    UtilityTune.getInstance().mediaPlayerStatus.set(position, R.mipmap.stop);
                }
            } else {
                UtilityTune.getInstance().playAndPause(position);
            }
            // Redraws so the changed status icons appear.
            notifyDataSetChange();
            Log.d(TAG, "" + UtilityTune.getInstance().mediaPlayerStatus.size());
        }
    };

    private View.OnClickListener onTuneUnlock = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (NetworkUtility.getInstance().isNetworkAvailable(mActivity)) {
                    int position = totalTunes - mListView.getPositionForView((View) v.getParent());
                    // a failed download shows the lock again: a tap retries it
                    if (position != positionToDownloadTune || UtilityTune.getInstance().mp3Status.get(position) != R.mipmap.downloading) {
                        // Counts every download started from this list.
                        UtilityTune.getInstance().totalTuneDownloaded++;
                        positionToDownloadTune = position;
                        DownloadTune downloadTune = new DownloadTune(mActivity);
                        // The size guard keeps a short status list from throwing on set.
                        if (UtilityTune.getInstance().mp3Status.size() > position) {
                            UtilityTune.getInstance().mp3Status.set(position, R.mipmap.downloading);
                        }
                        // The file is saved as <external storage><folderName>/<index>/<index>.mp3,
                        // for example .../3/3.mp3 for tune 3, the same path the share handler
                        // reads.
                        downloadTune.execute("" + position, Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + position + "/" + position + ".mp3");
                        notifyDataSetChange();
                    } else {
                        Toast.makeText(mActivity, "It's downloading...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MyApplication.getInstance().showConfirmDialog(mActivity);
                }
            } catch (ArrayIndexOutOfBoundsException arr) {
                arr.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener onSetAppTune = new View.OnClickListener() {
        public void onClick(View v) {
            // Non-pro members get an error dialog and nothing else happens.
            if (!MyApplication.getInstance().isProMember()) {
                AppUtility.getInstance().callErrorDialogFragment(mActivity.getString(R.string.txt_tunes_total), mActivity.getSupportFragmentManager());
                return;
            }
            int position = totalTunes - mListView.getPositionForView((View) v.getParent());
            // Passes the tune index with true. The plan adapter calls the same method with false
            // and a weekday row position.
            mActivity.showDialog("" + position, true);
        }
    };

    private View.OnClickListener onSetRingtone = new View.OnClickListener() {
        public void onClick(View v) {
            int position = totalTunes - mListView.getPositionForView((View) v.getParent());
            Log.d(TAG, "OnClickListener: " + position);
            // Both ringtone and alarm go through setDeviceRingTune, differing only in the
            // RingtoneManager type constant.
            mActivity.setDeviceRingTune(position, RingtoneManager.TYPE_RINGTONE);
        }
    };

    private View.OnClickListener onSetAlarm = new View.OnClickListener() {
        public void onClick(View v) {

            int position = totalTunes - mListView.getPositionForView((View) v.getParent());
            mActivity.setDeviceRingTune(position, RingtoneManager.TYPE_ALARM);
        }
    };

    private View.OnClickListener onTuneShare = new View.OnClickListener() {
        public void onClick(View v) {
            int tuneId = totalTunes - mListView.getPositionForView((View) v.getParent());
            File audioFile = new File(Environment.getExternalStorageDirectory() + UtilityTune.getInstance().folderName + "/" + tuneId, tuneId + ".mp3");
            // Sharing needs the downloaded file; if it is absent the tap does nothing.
            if (audioFile.exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", audioFile);
                } else {
                    uri = Uri.fromFile(new File(audioFile.getAbsolutePath()));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("audio/*");
                // Lets the receiving app read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.startActivity(Intent.createChooser(shareIntent, "Share audio File"));
            }
        }
    };

    /**
     * Caches each row's child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        ImageView playImage, setAppTuneImg, tuneUnlockImg, tuneShareImg, setRingtoneImg, setAlarmImg, lineHorizontal;
        TextView tuneTitle, tuneAbout, tuneTime;
        LinearLayout bottomLayoutImg;
    }
}
