/*
 * A singleton that holds the tune catalogue and acts on it. Each tune n lives under the folder
 * external storage + folderName + "/n" as n.png, n.txt and n.mp3. Reading fills parallel lists of
 * info text, icon and unlocked flag, and the same files drive a single looping MediaPlayer,
 * MediaStore ringtone or alarm registration, and a notification built from pipe-separated text.
 * Call sharedPreferences(context) before any preference method, and setTuneActivity before
 * displayInfo, because those methods dereference the stored fields without null checks.
 */
package com.daldaro.one.daily.dailyTune;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class UtilityTune {
    /**
     * Created eagerly when the class loads; the private constructor keeps getInstance the only way
     * to reach it.
     */
    private static final UtilityTune ourInstance = new UtilityTune();
    private TuneActivity tuneActivity;
    private String TAG = getClass().getSimpleName();
    /**
     * Relative to the external storage root; every file path below appends "/" + tune index as a
     * subfolder, then the index again as the file name.
     */
    public String folderName = "/Android/data/dailypedia";
    public String notifyImage = "notifyimg.png";
    public String notifyTxt = "notifytxt.txt";
    public long toChechUpdates = 2L;
    public int indexTuneCount = -1;
    /**
     * mTuneIcon, mTuneInfo and isUnLocked are filled together by readTxtFile, so position n in
     * each refers to the same tune as long as tunes are read in index order from 0.
     */
    public ArrayList<Bitmap> mTuneIcon = new ArrayList<>();
    public ArrayList<String> mTuneInfo = new ArrayList<>();
    public ArrayList<Boolean> isUnLocked = new ArrayList<>();
    /**
     * Filled in the constructor so that key 2 maps to 0 and so on up to key 7 mapping to 5, while
     * key 1 wraps to 6.
     */
    public Hashtable<Integer, Integer> weekDayMaping = new Hashtable<>();
    /**
     * Holds drawable ids (R.mipmap.play or R.mipmap.stop) per tune position; set() is used on it,
     * so it must already be sized for any position passed in.
     */
    public ArrayList<Integer> mediaPlayerStatus = new ArrayList<>();
    public ArrayList<Integer> mp3Status = new ArrayList<>();
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";

    public static UtilityTune getInstance() {
        return ourInstance;
    }

    /**
     * Incremented once by readTxtFile for each tune whose mp3 is present, and never reset here.
     */
    public int totalTuneDownloaded;
    public final int PLAY = 0;
    public final int STOP = 0;
    public final int LOADING = 0;


    MediaPlayer mediaPlayer;
    private int tonePosition;
    /**
     * -1 means no position; playAndPause clears it back to -1 when no player exists.
     */
    int playerPosition = -1;

    private UtilityTune() {
        weekDayMaping.put(1, 6);
        weekDayMaping.put(2, 0);
        weekDayMaping.put(3, 1);
        weekDayMaping.put(4, 2);
        weekDayMaping.put(5, 3);
        weekDayMaping.put(6, 4);
        weekDayMaping.put(7, 5);
    }

    TuneActivity getTuneActivity() {
        return tuneActivity;
    }

    void setTuneActivity(TuneActivity tuneActivity) {
        this.tuneActivity = tuneActivity;
    }


    /**
     * The tune subfolder must already exist, which save ensures before calling. FileWriter
     * truncates, so an existing text file is replaced rather than appended to.
     */
    private void writeTxtFile(String fileName, String value) {
        try {
            File myFile = new File(Environment.getExternalStorageDirectory() + folderName + "/" + fileName, fileName + ".txt");
            myFile.createNewFile();
            FileWriter fWriter = new FileWriter(myFile);
            BufferedWriter myOutWriter = new BufferedWriter(fWriter);
            myOutWriter.write(value);
            myOutWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the icon as PNG, then writes the text file only for a non-empty value; a null value
     * throws at length().
     */
    void save(Bitmap bitmapImage, String fileName, String value) {
        FileOutputStream fos = null;
        try {
            File f = new File(Environment.getExternalStorageDirectory() + folderName + "/" + fileName, fileName + ".png");
            // Creates the tune subfolder so the png here and the txt written afterwards both have
            // a directory.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(f);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (value.length() > 0) {
            writeTxtFile(fileName, value);
        }
    }

    /**
     * Returns false when the png is missing or cannot be read. Otherwise readTxtFile decides, and
     * it also rejects a null bitmap, which decodeStream returns for undecodable data.
     */
    public boolean readDataFromStorage(String imageName) {
        Bitmap bitmap = null;
        try {
            File mFile = new File(Environment.getExternalStorageDirectory() + folderName + "/" + imageName, imageName + ".png");
            if (!mFile.exists()) {
                return false;
            }
            try (FileInputStream stream = new FileInputStream(mFile)) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return readTxtFile(imageName, bitmap);
    }

    /**
     * Lines are joined without separators, so a file holding "Bell |" and "Rings" yields "Bell
     * |Rings". The info, icon and false flag are appended first, then the flag at index
     * parseInt(txt) is overwritten. For tune "3" read fourth, that index is the element just
     * added. An IndexOutOfBoundsException is caught and still returns true, with the appended
     * entries left in place.
     */
    boolean readTxtFile(String txt, Bitmap bitmapImage) {
        try {
            File mFile = new File(Environment.getExternalStorageDirectory() + folderName + "/" + txt, txt + ".txt");
            if (!mFile.exists() || bitmapImage == null) {
                return false;
            }
            BufferedReader reader = new BufferedReader(new FileReader(mFile));
            StringBuilder value = new StringBuilder("");
            String line;
            while ((line = reader.readLine()) != null) {
                value.append(line);
            }
            getInstance().mTuneInfo.add(value.toString());
            getInstance().mTuneIcon.add(bitmapImage);
            reader.close();
            getInstance().isUnLocked.add(false);
            // A present mp3 is what marks a tune as unlocked and counted as downloaded.
            if (new File(Environment.getExternalStorageDirectory() + folderName + "/" + txt, txt + ".mp3").exists()) {
                totalTuneDownloaded++;
                getInstance().isUnLocked.set(Integer.parseInt(txt), true);
            } else {
                getInstance().isUnLocked.set(Integer.parseInt(txt), false);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Releases any previous player, prepares the file synchronously and starts it looping. Returns
     * true only once playback has started; tonePosition is kept so stopPlayer knows which status
     * icon to reset.
     */
    boolean startMediaPlayer(int pos) {
        File file = new File(Environment.getExternalStorageDirectory() + getInstance().folderName + "/" + pos, pos + ".mp3");
        if (file.exists()) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                tonePosition = pos;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // On any setup failure the half-built player is released and cleared, so later
                // calls see no player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Tears the player down fully and restores the play icon for the tone that was started last.
     */
    void stopPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                getInstance().mediaPlayerStatus.set(tonePosition, R.mipmap.play);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Repeats the teardown in case the exception came before the player was released and
            // nulled.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Toggles the current player between start and pause and mirrors the state into
     * mediaPlayerStatus; pos -1 skips the status update. With no player it only shows the play
     * icon.
     */
    void playAndPause(int pos) {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                if (pos != -1)
                    mediaPlayerStatus.set(pos, R.mipmap.stop);
            } else {
                mediaPlayer.pause();
                if (pos != -1)
                    mediaPlayerStatus.set(pos, R.mipmap.play);
            }

        } else {
            if (pos != -1)
                mediaPlayerStatus.set(pos, R.mipmap.play);
            playerPosition = -1;
        }
    }

    /**
     * The preferences are obtained once; contexts passed in later calls are ignored.
     */
    public void sharedPreferences(Context context) {
        if (sharedpreferences == null) {
            sharedpreferences = context.getSharedPreferences("DailyTune", Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns -1 when the key has never been written. Also creates the shared editor if needed.
     */
    @SuppressLint("CommitPrefEdits")
    public int readSharePreData(String key) {
        if (editor == null) {
            editor = sharedpreferences.edit();
        }
        return sharedpreferences.getInt(key, -1);
    }


    /**
     * apply() stores the value in memory at once and writes it to disk asynchronously.
     */
    void writeSharePreData(String key, int val) {
        if (editor == null) {
            editor = sharedpreferences.edit();
        }
        editor.putInt(key, val);
        editor.apply();
    }

    /**
     * A ringtone type is applied immediately; any other type first asks for confirmation in a
     * dialog on tuneActivity, and only the Ok button calls setRingtone.
     */
    void displayInfo(final int selectedTune, final int type) {
        if (type == RingtoneManager.TYPE_RINGTONE) {
            setRingtone(selectedTune, type);
        } else {
            try {
                AlertDialog dialog = new AlertDialog.Builder(tuneActivity)
                        .setTitle("Alert")
                        .setMessage("This tone will be your default Alarm Ringtone, Do you want to continue?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setRingtone(selectedTune, type);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The tune info must contain a "|"; the title is the text before the first one, so "Morning
     * Bell | calm" gives "Morning Bell". Without it, substring receives -1 and throws outside the
     * try block.
     */
    private void setRingtone(int position, int type) {
        Context context = tuneActivity;
        File file = new File(Environment.getExternalStorageDirectory() + folderName + "/" + position, position + ".mp3");
        if (!file.exists()) {
            Toast.makeText(context, "MP3 file is not exits !", Toast.LENGTH_SHORT).show();
            return;
        }
        String getInfo = getInstance().mTuneInfo.get(position);
        String title = getInfo.substring(0, getInfo.indexOf("|"));
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title.trim());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Artists.ARTIST, context.getString(R.string.app_name));
        // A non-alarm type registers the file as a ringtone only, and an alarm type as an alarm
        // only; the notification and music flags are always off.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type != RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        try {
            Uri uri0 = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Removes any row already recorded for this path, so the insert below creates one
            // fresh row whose uri becomes the system default.
            context.getContentResolver().delete(uri0, MediaStore.MediaColumns.DATA + "=\"" + file.getAbsolutePath() + "\"", null);
            Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            String[] getText = getInstance().mTuneInfo.get(position).split("\\|");
            MyApplication.getInstance().displayToast(context, getText[0] + " Set Successfully As " + ((type == RingtoneManager.TYPE_ALARM) ? "Alarm" : "Ringtone"), Toast.LENGTH_LONG);
        } catch (Throwable t) {
            Toast.makeText(context, "Ringtone feature is not working", Toast.LENGTH_SHORT).show();
            t.printStackTrace();
        }
    }

    /**
     * The text is split on "|": field 1 is the title and ticker, field 2 the body, and field 3 the
     * view target. An empty field 3 opens the app's launch intent instead. String.split drops
     * trailing empty strings, so "a|T|B|" yields three fields and ends in the catch with no
     * notification; field 3 is empty only when more text follows, as in "a|T|B||z".
     */
    public void setNotification(final Context context, Bitmap bitmap, String getText) {
        try {
            String notifyText[] = getText.split("\\|");
            Intent mIntent;
            if (notifyText[3].length() <= 0) {
                mIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(
                        context.getApplicationContext().getPackageName());
            } else {
                mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(Uri.parse(notifyText[3].trim()));
            }
            // A fixed request code with FLAG_CANCEL_CURRENT cancels the previous pending intent,
            // and notify id 0 replaces the earlier notification, so only one is shown at a time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.notification_icon)
                    .setLargeIcon(bitmap).setTicker(notifyText[1].trim())
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyText[2].trim()))
                    .setContentTitle(notifyText[1].trim())
                    .setContentText(notifyText[2].trim());
            Notification notice = mBuilder.build();
            // Adds the default sound, vibration and lights on top of the builder settings.
            notice.defaults |= Notification.DEFAULT_ALL;
            if (notificationManager != null)
                notificationManager.notify(0, notice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pattern.quote makes "||" a literal separator; unquoted it would be a regex that matches the
     * empty string. For example, "07:00||08:30" gives ["07:00", "08:30"], and a missing key gives
     * an empty list.
     */
    public ArrayList<String> readAlarmData() {
        if (editor == null) {
            editor = sharedpreferences.edit();
        }
        ArrayList<String> getList = new ArrayList<>();
        String savedList = sharedpreferences.getString("AlarmData", null);
        if (savedList != null) {
            String[] fileNames = savedList.split(Pattern.quote("||"));
            int count = fileNames.length;
            getList.addAll(Arrays.asList(fileNames).subList(0, count));
        }
        return getList;
    }
}
