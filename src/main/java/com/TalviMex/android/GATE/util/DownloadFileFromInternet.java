package com.TalviMex.android.GATE.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file (a test's image zip) to a given destination on a background thread. Progress
 * goes to the ProgressListener as a percentage; exactly 100 is sent once, only after the whole
 * file is written and closed, and is the callers' completion signal. A failure goes to the
 * ErrorOccurredListener instead: 0 for a network failure, 1 for a storage failure. Both callbacks
 * run on the main thread, after download() has returned, so the listeners may be set after the
 * call to download().
 */
public class DownloadFileFromInternet {

    /** Passed to downloadStopped when the server could not be reached or the transfer broke. */
    static final int NETWORK_ERROR = 0;
    /** Passed to downloadStopped when the destination file could not be written. */
    static final int STORAGE_ERROR = 1;
    private static final int COMPLETED = -1;

    Context context;
    ProgressListener progressListener;
    ErrorOccurredListener errorListener;

    public DownloadFileFromInternet(Context context) {
        this.context = context;
    }

    /**
     * Starts downloading url into dest and returns at once. The file's folder must exist. An
     * incomplete file is deleted when the download fails.
     */
    public void download(String url, File dest) {
        CommonUtilities._Log(CommonUtilities.logs.e, "DownloadFileFromInternet", "url= " + url + " dest= " + dest.getAbsolutePath());
        // Own pool thread, so a long download does not hold up the app's requests, which run on
        // AsyncTask's serial executor.
        new DownloadTask(url, dest).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setPubListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setErrorListener(ErrorOccurredListener errorListener) {
        this.errorListener = errorListener;
    }

    public interface ProgressListener {
        void publishProgress(int progress);
    }

    public interface ErrorOccurredListener {
        void downloadStopped(int result);
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {
        String url;
        File dest;

        DownloadTask(String url, File dest) {
            this.url = url;
            this.dest = dest;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            OkHttpClient client = CommonUtilities.getOkHttpClient();
            Response response;
            try {
                Request request = new Request.Builder().url(url).build();
                response = client.newCall(request).execute();
            } catch (Exception e) {
                e.printStackTrace();
                return NETWORK_ERROR;
            }
            if (!response.isSuccessful()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "DownloadFileFromInternet", "code= " + response.code());
                response.close();
                return NETWORK_ERROR;
            }

            ResponseBody body = response.body();
            long length = body.contentLength();
            InputStream input = body.byteStream();
            OutputStream output;
            try {
                output = new FileOutputStream(dest);
            } catch (IOException e) {
                e.printStackTrace();
                body.close();
                return STORAGE_ERROR;
            }

            int result = COMPLETED;
            byte[] data = new byte[8192];
            long total = 0;
            int lastProgress = 0;
            try {
                while (true) {
                    int count;
                    try {
                        count = input.read(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = NETWORK_ERROR;
                        break;
                    }
                    if (count == -1) {
                        break;
                    }
                    output.write(data, 0, count);
                    total += count;
                    // With a known length the percentage is sent as it grows, held below 100
                    // until the file is complete. With no length only the final 100 is sent.
                    if (length > 0) {
                        int progress = (int) Math.min(99, (total * 100) / length);
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            publishProgress(progress);
                        }
                    }
                }
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
                result = STORAGE_ERROR;
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (result == COMPLETED) {
                        result = STORAGE_ERROR;
                    }
                }
                body.close();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressListener != null) {
                progressListener.publishProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == COMPLETED) {
                if (progressListener != null) {
                    progressListener.publishProgress(100);
                }
            } else {
                if (dest.exists()) {
                    dest.delete();
                }
                if (errorListener != null) {
                    errorListener.downloadStopped(result);
                }
            }
        }
    }
}
