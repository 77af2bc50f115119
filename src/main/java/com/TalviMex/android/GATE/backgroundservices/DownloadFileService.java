/*
 * Downloads one file from a URL into a per-user folder on external storage while a horizontal
 * progress dialog shows the percentage and the sizes, then opens the file. The constructor fixes
 * the folder, doInBackground streams the bytes through downloadfiles, and onProgressUpdate
 * refreshes the dialog on the main thread. onPostExecute treats a bar at 100 as success: it
 * notifies the optional DownloadComplete callback and opens the file, and otherwise deletes the
 * partial file. mContext, fileName, url and currentFileName are static, so every instance shares
 * them and the latest download overwrites them.
 */
package com.TalviMex.android.GATE.backgroundservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadFileService extends AsyncTask<String, Integer, String> {

    static Context mContext;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    public static String fileName;
    public static String url;
    static String currentFileName = "";
    String path;
    ProgressDialog pd;
    double total;
    String size_str;
    double fileLength;
    String ttaken;
    DownloadComplete downloadComplete;

    public DownloadFileService(Context context) {
        mContext = context;
        pd = new ProgressDialog(context);
        // The folder is the external storage root plus Android/data/<package>/files/<user_id>/,
        // which keeps each user's downloads apart.
        path = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/" + SharedPrefManager.getPrefVal(context, "user_id") + "/");
        CommonUtilities._Log(CommonUtilities.logs.e, "downloadfileService ", "path " + path);
        CommonUtilities.dirChecker(path);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd.setMax(100);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("" + "Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL and params[1] is the file name written under path. The result is
        // always null, and onPostExecute reads the outcome from the progress bar instead.
        url = params[0];
        downloadfiles(params);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();
        // Completion is judged by the bar reaching 100, not by the absence of an exception.
        // downloadfiles reports 100 once the whole file is written, also when the length is unknown.
        if (pd.getProgress() == 100) {
            if (downloadComplete != null) {
                downloadComplete.changeIcon(true);
            }

            CommonUtilities.openFile(mContext, currentFileName);

        } else {
            try {
                File f = new File(currentFileName);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void downloadfiles(String[] params) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        // Cleared first, so that an early return or a failure before the file is opened leaves
        // onPostExecute no name from an older download to open or delete.
        currentFileName = "";
        try {
            boolean i = externalStorageCheck();
            if (i == false) {
                return;
            }

            URL url = new URL(CommonUtilities.serverUrl(params[0]));

            // The length comes from a separate connection from the stream opened below, so the URL
            // is requested twice.
            fileLength = url.openConnection().getContentLength();
            size_str = formatter(fileLength);

            input = new BufferedInputStream(url.openStream());
            fileName = params[1];
            output = new FileOutputStream(path + fileName);

            CommonUtilities._Log(CommonUtilities.logs.e, "filename service", path + fileName);

            currentFileName = path + fileName;

            byte data[] = new byte[4096];
            total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Gives the percentage of the reported length, so 5242880 of 10485760 bytes gives
                // 50.
                publishProgress((int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            // Published after both streams close, so a completed file ends at 100 even when the
            // loop's own percentages stopped short of it.
            publishProgress(100);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        pd.setProgress((int) progress[0]);

        // total is whatever byte count the worker has reached when this update runs, which can be
        // ahead of progress[0].
        String i = formatter(total);
        pd.setMessage("" + "Downloading...\n" + i + " of " + size_str);
    }

    /**
     * Values above 1048576 bytes are shown in MB and the rest in KB, with at most two decimals. So
     * 1572864 gives "1.5 MB", 512000 gives "500 KB" and exactly 1048576 gives "1024 KB".
     */
    protected String formatter(double value) {
        DecimalFormat df = new DecimalFormat("###.##");
        if (value > 1048576) {
            return df.format(value / 1048576) + " MB";
        } else {
            return df.format(value / 1024) + " KB";
        }
    }

    /**
     * Only a mounted, writable medium lets the download go on, and the two flag fields just record
     * the last state seen.
     */
    protected boolean externalStorageCheck() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {// We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {// We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return false;
    }

    public void setDownloadComplete(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    /**
     * changeIcon(true) is its only call, made when the bar has reached 100.
     */
    public interface DownloadComplete {
        public void changeIcon(boolean done);
    }
}
