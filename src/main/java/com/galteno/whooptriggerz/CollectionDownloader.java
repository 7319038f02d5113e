/*
 * Downloads the files of one Collection in the background and reports a single overall result to a
 * Callback. doInBackground deduplicates the URLs and sets the progress dialog's maximum. For each
 * URL it either reports a success at once, because the file already exists in destDir, or posts a
 * FileDownloadTask onto the shared download executor. Every outcome goes through reportResult to
 * the main thread. There onFileDownloaded updates the counters and progress, and it calls the
 * listener once the processed count reaches the collection's file count.
 */
package com.galteno.whooptriggerz;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

class CollectionDownloader extends AsyncTask<Collection, Integer, Collection> {
    Collection collection;
    String destDir;
    ProgressDialog progressDialog;
    private final Callback listener;

    int completedCount = 0;
    int processedCount = 0;
    String currentFileName;

    public CollectionDownloader(Callback listener, String destDir, ProgressDialog progressDialog) {
        this.listener = listener;
        this.destDir = destDir;
        this.progressDialog = progressDialog;
    }

    private int countUrls() {
        ArrayList<String> urls = uniqueUrls();
        return urls.size();
    }

    /**
     * Takes collection.getUrls(false) and rebuilds it through a HashSet, so the returned order
     * need not match the collection's order. For example, three entries where two URLs are equal
     * give a list of two.
     */
    private ArrayList<String> uniqueUrls() {
        ArrayList<String> urls = collection.getUrls(false);

        // Filter out all duplicate urls
        HashSet<String> uniqueValueSet = new HashSet<>(urls);
        urls = new ArrayList<>(uniqueValueSet);
        return urls;
    }

    /**
     * Every outcome is posted to the main looper, so onFileDownloaded runs there. Its counters and
     * the listener call are therefore never touched from the worker thread.
     */
    void reportResult(boolean result, String errorMessage) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> onFileDownloaded(result, errorMessage));
    }

    private void onQueuedResult(boolean result, Object errorMessage) {
        reportResult(result, (String)errorMessage);
    }

    private void queueDownload(String url) {
        FileDownloadTask task = new FileDownloadTask((boolean result, Object errorMessage) -> onQueuedResult(result, errorMessage), destDir);
        task.executeOnExecutor(DownloadManager.downloadExecutor, url);
    }

    @Override
    protected Collection doInBackground(Collection... collections) {
        // The collection field must be set before uniqueUrls, onPostExecute or onFileDownloaded
        // read it.
        collection = collections[0];

        ArrayList<String> urls = uniqueUrls();

        if (progressDialog != null) {
            progressDialog.setMax(urls.size());
        }

        try {
            FileDownloadTask.numFilesDownloaded = 0;

            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                // The local name is the URL's last path segment. Two different URLs ending in the
                // same name therefore map to one file in destDir.
                currentFileName = new File(url).getName();

                final String destFileName = destDir + "/" + currentFileName;
                File file = new File(destFileName);
                if (file.exists()) {
                    reportResult(true, null);
                } else {
                    // Queue downloads on the main thread
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> queueDownload(url));
                }
            }
        }
        catch(Exception e){
            // An exception ends the loop and is counted as one processed, failed file.
            reportResult(false, e.toString());
        }

        return collection;
    }

    private void onFileDownloaded(boolean result, String errorMessage) {
        // processedCount rises for every outcome and completedCount only for successes. With 4
        // files and one failure, both the progress and the final check end at 3 completed out of 4
        // processed, so the listener receives false.
        processedCount++;
        if (result) {
            publishProgress(++completedCount);
        }
        // One result once every file is handled; any failed file makes it a failure
        if (processedCount >= collection.getNumFiles()) {
            if (listener != null) {
                listener.onResult(completedCount == processedCount, errorMessage);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (this.progressDialog != null) {
            this.progressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        if (this.progressDialog != null) {
            this.progressDialog.setProgress(0);
            this.progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Collection collection) {
        // Recounts the deduplicated URLs of the collection stored by doInBackground.
        int queued = countUrls();
        // With no files queued no result comes back, so the download ends here.
        if (queued == 0 && listener != null) {
            listener.onResult(true, null);
        }
    }
}
