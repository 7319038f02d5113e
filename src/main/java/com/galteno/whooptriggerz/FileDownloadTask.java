package com.galteno.whooptriggerz;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads one URL into a directory, with up to three tries and resume by HTTP Range; the result
 * is null on success or an error message.
 */
class FileDownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Shared across all instances and only ever incremented, on the main thread in onPostExecute.
     */
    public static int numFilesDownloaded = 0;
    private final Callback listener;
    public final String directory;
    private String fileName;

    public FileDownloadTask(Callback listener, String directory) {
        this.listener = listener;
        this.directory = directory;
    }

    @Override
    protected String doInBackground(String... sUrl) {

        int MAX_TRIES = 3;
        int count = MAX_TRIES;
        String errorMsg;

        // The local file name is the last path segment of the URL, so two URLs ending in the same
        // name share one local file.
        File temp = new File(sUrl[0]);
        fileName = temp.getName();
        final String localPath = directory + "/" + fileName;

        File localFile = new File(localPath);

        // Only a finished download or an already complete local file ends the retries early
        do {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            errorMsg = null;

            try {
                URL url = new URL(sUrl[0]);
                int fileLength, responseCode;

                int downloadedLength = 0;  // Bytes downloaded

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000); // 10 seconds

                // A partial local file triggers a HEAD request for the size, and then a Range
                // request for the remaining bytes.
                if (localFile.exists()) {
                    connection.setRequestMethod("HEAD");
                    connection.getInputStream();
                    fileLength = connection.getContentLength();
                    connection.disconnect();

                    // The cast truncates files over 2 GB, and getContentLength returns -1 when the
                    // length is unknown.
                    downloadedLength = (int) localFile.length();

                    if (downloadedLength == fileLength) {
                        // Leaves the loop with errorMsg still null: the task reports success
                        break;
                    } else if (downloadedLength > fileLength) {
                        localFile.delete();  // File > server copy so start over
                        downloadedLength = 0;
                    }

                    // The HEAD request used up its connection: the ranged request needs a new one
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                }

                connection.connect();

                responseCode = connection.getResponseCode();
                // A 206 partial-content reply carries the rest of a resumed download.
                if (responseCode != 200 && responseCode != 206 && responseCode != 404) {
                    errorMsg = "Download error: " + connection.getResponseMessage();
                }

                if (errorMsg == null) {
                    // downloading the file
                    input = connection.getInputStream();
                    // An offset of 0, or a server that ignored the range and sent the whole file,
                    // truncates and starts over; a 206 reply appends to the existing bytes.
                    if (downloadedLength == 0 || responseCode == 200) {
                        output = new FileOutputStream(localPath);
                    } else {
                        output = new FileOutputStream(localPath, true);
                    }
                    byte data[] = new byte[8192];

                    int length;
                    while ((length = input.read(data)) != -1) {
                        output.write(data, 0, length);
                    }
                    // Leaves the loop with errorMsg still null, which means success.
                    break;
                }
            } catch (SocketTimeoutException exception) {
                try {
                    errorMsg = "Socket error: " + connection.getResponseMessage();
                    // A timeout removes any partial file, so the next try starts from zero and
                    // does not resume.
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                } catch (Exception ex) {
                    // The connection may be missing or unusable here: the timeout itself is the
                    // error; go on with the next try
                    errorMsg = "Socket error: " + exception.getLocalizedMessage();
                }
            } catch (FileNotFoundException exception) {
                // A missing remote file counts as success and stops retrying.
                errorMsg = null;
            } catch (Exception exception) {
                errorMsg = "Download error: " + exception.toString();
            } finally {
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (output != null) {
                        output.flush();
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ex) {
                }
            }
        } while (--count > 0);
        // Holds only the error from the last try, or null.
        return errorMsg;
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        boolean success = (errorMsg == null);
        try {
            if (success) {
                numFilesDownloaded++;
            }

            if (listener != null) {
                listener.onResult(success, errorMsg);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
