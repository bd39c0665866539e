/*
 * Stores and loads per-id daily images in one of two places, picked on each call by the
 * application's permission flag. When the flag is set, the bitmap is JPEG-compressed,
 * Base64-encoded and written as a text file named from the application name plus the id, in the
 * external Android/data/<package>/Files folder. Otherwise it is PNG-compressed into a private app
 * directory as "<id>.jpg". Reads follow the same flag and fall back to the bundled default image.
 * updateDailyImages sets the flag and moves listed ids from the private store to the external one,
 * deleting each private copy only after its external write succeeds.
 */
package com.daldaro.one.daily.appUtilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

public class DailyImageUtility {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static DailyImageUtility instance = null;

    /**
     * Simple class name, used both as the log tag and as the private directory name in
     * getFileInfo, so renaming the class changes where private images are looked up.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Cached external folder, filled on the first permitted read or write and re-resolved on every
     * permitted isDailyImageExist call.
     */
    private File file;

    public static DailyImageUtility getInstance() {
        if (instance == null) {
            instance = new DailyImageUtility();
        }
        return instance;
    }

    /**
     * Returns false only when the external write throws; the private branch always returns true,
     * because saveToInternalStorage swallows its own errors.
     */
    public boolean writeToDevice(final Bitmap inputBitmap, final String imageId) {

        if (MyApplication.getInstance().isPermitted()) {
            // Base64.DEFAULT inserts line breaks into the text, and readFromDevice drops them
            // again when it joins the lines it reads.
            String base64Image = encodeToBase64(inputBitmap, Bitmap.CompressFormat.JPEG, 100);

            if (file == null) {
                file = getOutputMediaFile();
            }

            // File name is application name + id + ".txt", so id "7" gives "<appName>7.txt";
            // readFromDevice and isDailyImageExist rebuild the same pattern, so all three must
            // change together.
            File updateFile = new File(file, MyApplication.getInstance().getApplicationName() + imageId + ".txt");

            try (FileOutputStream outputStream = new FileOutputStream(updateFile);
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {

                outputStreamWriter.write(base64Image);
                outputStreamWriter.flush();
                outputStreamWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            saveToInternalStorage(inputBitmap, imageId);
        }
        return true;
    }

    /**
     * Writes PNG data even though getFileInfo names the file ".jpg"; BitmapFactory detects the
     * format from content, so loadImageFromStorage still decodes it. Errors are only printed, so
     * the caller cannot tell whether the write succeeded.
     */
    private void saveToInternalStorage(final Bitmap inputBitmap, String id) {
        File mypath = getFileInfo(id);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            inputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * imageUrl is used as the image id in the same file-name pattern as writeToDevice; a missing
     * file or a read error yields the bundled default image.
     */
    public Bitmap readFromDevice(final String imageUrl) {

        if (MyApplication.getInstance().isPermitted()) {

            if (file == null) {
                file = getOutputMediaFile();
            }

            File readFile = new File(file, MyApplication.getInstance().getApplicationName() + imageUrl + ".txt");

            if (!readFile.exists()) {
                return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.default_daily);
            }

            StringBuilder stringBuilder = new StringBuilder();

            // Lines are appended without separators, which removes the breaks that Base64.DEFAULT
            // added during writeToDevice.
            try (BufferedReader reader = new BufferedReader(new FileReader(readFile))) {
                while (true) {
                    String readLine = reader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder.append(readLine);
                }
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, "ReadFromDevice Exception: " + e);
                return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.default_daily);
            }
            return decodeBase64(stringBuilder.toString());
        } else {
            return loadImageFromStorage(imageUrl);
        }
    }

    /**
     * Returns the default resource when the private file is missing or opening it throws;
     * decodeStream itself can return null for undecodable content, which updateDailyImages checks
     * for.
     */
    private Bitmap loadImageFromStorage(String id) {

        try {
            File f = getFileInfo(id);

            if (f.exists()) {
                try (FileInputStream stream = new FileInputStream(f)) {
                    return BitmapFactory.decodeStream(stream);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.default_daily);
    }

    /**
     * Removes the private copy of an id, logging any failure; updateDailyImages calls it only
     * after a successful external write.
     */
    private void deleteFle(String id) {
        try {
            File file = getFileInfo(id);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception deleteFle: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Compresses into memory and encodes the whole byte array as one string, so the full encoded
     * image is held in memory at once.
     */
    private String encodeToBase64(final Bitmap image, final Bitmap.CompressFormat compressFormat, final int quality) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOutputStream);

        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

    }

    /**
     * Inverse of encodeToBase64; BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    private Bitmap decodeBase64(final String input) {
        byte[] decodeByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
    }

    /**
     * Resolves "<id>.jpg" inside the private directory named by TAG, which getDir creates if it is
     * absent.
     */
    private File getFileInfo(String id) {
        ContextWrapper cw = new ContextWrapper(MyApplication.getInstance().getApplicationContext());
        File directory = cw.getDir(TAG, Context.MODE_PRIVATE);
        return new File(directory, id + ".jpg");
    }

    public boolean isDailyImageExist(final String imageId) {
        boolean isFileExist;

        if (MyApplication.getInstance().isPermitted()) {

            // Unlike the read and write paths, this always re-resolves the external folder and
            // overwrites the cached field.
            file = getOutputMediaFile();
            File updateFile = new File(file, MyApplication.getInstance().getApplicationName() + imageId + ".txt");
            isFileExist = updateFile.exists();

        } else {
            // Concatenation turns a null id into the name "null.jpg" rather than throwing.
            isFileExist = (getFileInfo("" + imageId).exists());
        }

        return isFileExist;
    }

    private File getOutputMediaFile() {
        // Creates the folder when it is absent; if mkdirs fails, null is returned and ends up
        // stored in the cached field.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + MyApplication.getInstance().getApplicationContext().getPackageName() + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        return new File(mediaStorageDir.getPath() + File.separator);
    }

    /**
     * Sets the permission flag first so writeToDevice takes the external branch for every id. The
     * ids come from a "|"-separated string: "3|-1|5" yields 3 and 5 once "-1" is skipped. Any
     * exception stops the rest of the loop and is only logged.
     */
    public void updateDailyImages() {
        MyApplication.getInstance().setPermissionStatus(true);
        String[] imageIdArray = MyApplication.getInstance().getDailyImageIds().split("\\|");
        Log.d(TAG, "imageIdArray: " + Arrays.toString(imageIdArray));
        int counter = imageIdArray.length;

        try {

            for (String id : imageIdArray) {
                if (!id.equals("-1")) {

                    Bitmap bitmap = loadImageFromStorage(id);
                    // the internal copy goes only once the external one is written
                    if (bitmap != null && writeToDevice(bitmap, id)) {
                        deleteFle(id);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "updateDailyImages Exception: " + e);
            e.printStackTrace();
        }

    }
}
