/*
 * Fetches a text body from a URL on a background thread and hands it to a Callback on the UI
 * thread. doInBackground opens the connection with the given timeout, readJson joins the lines,
 * and onPostExecute reports success whenever any text came back.
 */
package com.galteno.whooptriggerz;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class CollectionListDownloadTask extends AsyncTask<Object, Object, String> {
    Callback listener;
    String url;
    int timeoutMs;

    public CollectionListDownloadTask(Callback listener, String url, int timeoutMs, ProgressDialog dialog) {
        this.listener = listener;
        this.url = url;
        this.timeoutMs = timeoutMs;
    }

    @Override
    protected void onPreExecute() {
        System.out.println("Starting collection list JSON download");
    }

    /**
     * Joins lines without separators, so "a\nb" yields "ab"; a read error is logged and returns
     * null, which counts as failure.
     */
    private String readJson(BufferedReader r) {
        try {
            String collectionListJson = new String();
            String line;
            while ((line = r.readLine()) != null) {
                collectionListJson += line;
            }
            return collectionListJson;
        } catch (Exception e) {
            Log.e("DownloadManager", e.getClass().getSimpleName() + ": Error reading JSON: \"" +
                    e.getLocalizedMessage() + "\"");
            return null;
        }
    }

    @Override
    protected String doInBackground(Object... dummy) {
        // Stays null if the URL is malformed or connecting fails; a failing close after a
        // successful read keeps the text.
        String listJSON = null;
        try {
            URL url = new URL(this.url);
            URLConnection urlConnection = url.openConnection();
            // The same limit bounds the connect and each blocking read.
            urlConnection.setConnectTimeout(timeoutMs);
            urlConnection.setReadTimeout(timeoutMs);
            InputStream in = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            listJSON = readJson(bufferedReader);
            bufferedReader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return listJSON;
    }

    @Override
    protected void onPostExecute(String collectionListJson) {
        // An empty body "" still counts as success; the listener's second argument carries the
        // downloaded text, or null on failure.
        boolean success = (collectionListJson != null);
        String errMsg = collectionListJson;
        if (listener != null) {
            listener.onResult(success, errMsg);
        }
    }
}
