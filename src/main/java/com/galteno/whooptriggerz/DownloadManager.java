/*
 * Fetches the app's JSON content from a server chosen at class load and fills MainActivity with
 * it. Each request runs as a CollectionListDownloadTask on one shared executor. When a request
 * fails, the response falls back to a cache file in the system directory. A response is written
 * back to that cache only when it came from the network and parsed well, and if no usable data
 * remains a Retry/Cancel dialog is shown. Loading is chained: loadCollectionList leads to
 * loadSlideshow, which for every collection requests two trigger sequences and one multisample set
 * per key. The static parsedCount decides when the final callback runs. downloadCollection shows a
 * progress dialog and hands the file download to CollectionDownloader, using lastDownloadFailed to
 * suppress repeated error dialogs.
 */
package com.galteno.whooptriggerz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.galteno.scalejunkie.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DownloadManager {

    private static boolean devMode = false;

    /**
     * The URL constants below call apiBaseUrl while the class initializes, so they keep the server
     * chosen at that moment. A later change to useAltServer only affects getTimeoutMs.
     */
    private static boolean useAltServer = false;

    // Set, the "content.server" setting replaces the primary server (and with it the image server)
    private static final String contentServer = System.getProperty("content.server");

    /**
     * Without the override, the build checks run in order: Aphelp, then Holiday, then
     * WhoopTriggerz, then a default server. The first match wins.
     */
    private static final String primaryBaseUrl = contentServer != null ? contentServer : AppConfig.isAphelpBuild() ?
            "http://203.0.113.1" :
            (AppConfig.isHolidayBuild() ?
                    "http://203.0.113.2" :
                    (AppConfig.isWhoopTriggerzBuild() ? "http://203.0.113.3/WhoopTriggerz" :
                            "http://203.0.113.4"));
    private static String devBaseUrl = "http://192.168.1.167:8000";
    /**
     * devMode selects the local development server. Otherwise the alternative server depends only
     * on whether this is an Aphelp build.
     */
    private static final String altBaseUrl = devMode ? devBaseUrl : (AppConfig.isAphelpBuild() ? "http://203.0.113.5" : "http://203.0.113.3/WhoopTriggerz");

    /**
     * Chosen the same way as primaryBaseUrl, but never switched to the alternative server. Slide
     * prefixes image file names with it.
     */
    static final String imageUploadUrl = contentServer != null ? contentServer + "/assets/upload_images/" : AppConfig.isAphelpBuild() ?
            "http://203.0.113.1/assets/upload_images/" :
            (AppConfig.isHolidayBuild() ?
                    "http://203.0.113.2/assets/upload_images/" :
                    (AppConfig.isWhoopTriggerzBuild() ? "http://203.0.113.3/WhoopTriggerz/assets/upload_images/" :
                    "http://203.0.113.4/assets/upload_images/"));

    /**
     * For example, the set list URL becomes the chosen base followed by "/index.php/getsetlist".
     */
    private static String apiBaseUrl() {
        return (useAltServer ? altBaseUrl : primaryBaseUrl) + "/index.php/";
    }
    // URLs
    private static final String setListUrl = apiBaseUrl() + "getsetlist";
    private static final String categoriesUrl = apiBaseUrl() + "categories/getlist/";
    private static final String orderUrl = apiBaseUrl() + "getorder/";
    private static final String setUrl = apiBaseUrl() + "getset/";
    private static final String imageListUrl = apiBaseUrl() + "getimagelist";
    private static final String preacherVoteUrl = apiBaseUrl() + "save-vote/0";
    private static final String musicianVoteUrl = apiBaseUrl() + "save-vote/1";
    private static final String saveEmailsUrl = apiBaseUrl() + "save-emails";

    /**
     * Every request in this class and every FileDownloadTask from CollectionDownloader run on this
     * pool. This lets the many per-key and per-collection requests proceed side by side.
     */
    public static ExecutorService downloadExecutor = Executors.newFixedThreadPool(512);

    /**
     * Counts the collections whose full multisample set has been parsed. loadSlideshow resets it
     * before starting a round, and the completion callback resets it once it fires.
     */
    static int parsedCount = 0;
    /**
     * True after a collection download failed and its dialog was shown. A further failure then
     * stays silent until a dialog button is pressed or a multisample round completes.
     */
    static boolean lastDownloadFailed = false;

    /**
     * For example, collection 7 and key "C" give "MultisampleList.7.C.json".
     */
    private static String multisampleFileName(int collectionId, String fileName) {
        final String cacheFileName = "MultisampleList." + collectionId + "." + fileName + ".json";
        return cacheFileName;
    }

    private static String sequenceFileName(int collectionId, String fileName) {
        final String cacheFileName = "Sequences." + collectionId + "." + fileName + ".json";
        return cacheFileName;
    }

    /**
     * Returns false when there is no active network, which shows up as null info, or when it is
     * not connected.
     */
    public static boolean isNetworkAvailable(MainActivity activity) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Reads the whole file from the system directory into a String using the platform charset. It
     * returns null when the file is missing or unreadable, and callers treat null as "no data
     * available".
     */
    private static String readCacheFile(String fileName) {
        String content = null;
        try (FileInputStream fis = new FileInputStream(new File(ResourceFiles.getSystemDir(), fileName))) {
            ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1)  {
                fileContent.write(buffer, 0, bytesRead);
            }
            content = fileContent.toString();
        } catch (IOException ex) {
            // Ignore exception... we will handle it below.
        } catch (Exception ex) {
            Log.e("DownloadManager", "Error loading collection list backup, ignoring");
        }

        return content;
    }

    /**
     * Posting to the main looper lets this be called from a download callback on any thread. Both
     * buttons share one listener, which tells them apart by `which`. The dialog cannot be
     * dismissed without choosing a button.
     */
    static void showRetryDialog(String title, String message, DialogInterface.OnClickListener onClickListener, Activity activity) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable dialogBuilder = () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setIcon(R.drawable.icon);
            builder.setPositiveButton("Retry", onClickListener);
            builder.setNegativeButton("Cancel", onClickListener);
            builder.setCancelable(false);
            builder.create().show();
        };

        mainHandler.post(dialogBuilder);
    }

    /**
     * An existing file is deleted and recreated before writing. Any failure is only logged, so the
     * caller continues without a backup.
     */
    private static void writeCacheFile(String fileName, String content) {
        try {
            File file = new File(ResourceFiles.getSystemDir(), fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception ex) {
            Log.e("DownloadManager", ex.getClass().getSimpleName() + ": Error saving collection list backup, aborting: \"" + ex.getLocalizedMessage() + "\"");
        }
    }

    /**
     * 10 seconds only when the dev server is in use, that is, alternative server plus dev mode.
     * Otherwise 5 seconds.
     */
    private static int getTimeoutMs() {
        return (useAltServer && devMode) ? 10000 : 5000;
    }

    /**
     * Fetches the category list, falls back to "Categories.json", and stores the category names on
     * the activity. The Retry button calls this method again with the same arguments.
     */
    static void loadCategories(final MainActivity activity, final Runnable collectionListLoaded) {
        CollectionListDownloadTask task = new CollectionListDownloadTask((boolean success, Object result) -> {
            String response;
            boolean isSuccessful = false;

            if (success) {
                response = (String)result;
            } else {
                // Failed to download, try loading from backup cache file
                response = readCacheFile("Categories.json");
            }

            // Null here means both the network and the cache gave nothing.
            isSuccessful = response != null;

            if (isSuccessful) {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();

                    // A malformed body throws inside this try. It is then treated like missing
                    // data and leads to the retry dialog.
                    ItemList categories = gson.fromJson(response, ItemList.class);
                    if (isSuccessful) {
                        // The cache is written after parsing, so a response Gson cannot read never
                        // replaces an earlier good backup.
                        if (success) {
                            // Write only on successful download
                            writeCacheFile("Categories.json", response);
                        }
                        activity.categories = categories.getNames();
                    }
                } catch (Exception ex) {
                    isSuccessful = false;
                    Log.e("DownloadManager", ex.getClass().getSimpleName() + ": Error parsing categories list JSON, aborting:" + System.getProperty("line.separator") + ex.getLocalizedMessage());
                }
            }

            if (!isSuccessful) {
                showRetryDialog("Error downloading categories list", "No data from previous sessions available. Please check WIFI or data connection.", (dialog, which) -> {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            loadCategories(activity, collectionListLoaded);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }, activity);
            }
        }, categoriesUrl, getTimeoutMs(), null);

        task.executeOnExecutor(DownloadManager.downloadExecutor, activity, activity.getApplicationContext());
    }

    /**
     * Runs CollectionDownloader for one collection behind a non-cancelable horizontal progress
     * dialog. A refresh first deletes the local files and reloads the whole collection list, and
     * only then starts the download.
     */
    static void downloadCollection(final MainActivity activity, final Collection collection, boolean isRefresh, Runnable collectionDownloaded) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage((isRefresh ? "Refreshing" : "Downloading") + ": \"" + collection.getName() + "\"");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        // Switching to determinate mode lets CollectionDownloader set the maximum to its URL count
        // and advance the bar per finished file.
        Runnable onPostExecute = () -> {
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage("Downloading: \"" + collection.getName() + "\"");
            CollectionDownloader task = new CollectionDownloader((boolean success, Object errorMessage) -> {
                // The downloader's own success is not enough: the collection must also report its
                // files as downloaded.
                boolean isSuccessful = success;
                if (isSuccessful) {
                    if (!collection.isFilesDownloaded()) {
                        isSuccessful = false;
                    }
                }
                if (isSuccessful) {
                    activity.collectionList.getAdapter().notifyDataSetChanged();
                }

                // For example, with two failures in a row the first shows a dialog and sets
                // lastDownloadFailed to true. The second then shows nothing unless a dialog button
                // was pressed in between.
                if (!isSuccessful && !lastDownloadFailed) {
                    // Only show dialog if the last download was OK
                    Runnable showError = () -> {
                        showRetryDialog("Error downloading collection", "Please ensure WIFI or data connection is enabled.", (errorDialog, which) -> {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    downloadCollection(activity, collection, isRefresh, collectionDownloaded);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }

                            // Pressing either button clears the flag, so the next failure shows a
                            // dialog again.
                            lastDownloadFailed = false;
                        }, activity);
                    };
                    showError.run();
                }

                lastDownloadFailed = !isSuccessful;

                // The dialog is dismissed in every outcome, success or failure.
                progressDialog.dismiss();
            }, ResourceFiles.getCollectionsDir(), progressDialog);
            task.executeOnExecutor(DownloadManager.downloadExecutor, collection);
        };

        if (isRefresh) {
            progressDialog.show();
            // Files are deleted before the reload, so CollectionDownloader finds none on disk and
            // fetches every URL again.
            collection.deleteFiles();
            // This runnable travels through loadCollectionList and loadSlideshow to
            // downloadMultisamples. The download therefore starts only after every collection's
            // multisamples have been parsed.
            DownloadManager.loadCollectionList(activity, () -> {
                onPostExecute.run();
            });
        } else {
            onPostExecute.run();
        }
    }

    /**
     * Fetches the set list, falls back to "CollectionList.json", and replaces activity.collections
     * with the parsed items. It then continues with loadSlideshow.
     */
    static void loadCollectionList(final MainActivity activity, final Runnable collectionListLoaded) {
        CollectionListDownloadTask task = new CollectionListDownloadTask((boolean success, Object result) -> {
            String response;
            boolean isSuccessful = false;

            if (success) {
                response = (String)result;
            } else {
                // Failed to download, try loading from backup cache file
                response = readCacheFile("CollectionList.json");
            }

            isSuccessful = response != null;

            if (isSuccessful) {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();

                    CollectionItemList collections = gson.fromJson(response, CollectionItemList.class);
                    activity.collections = collections.getItems();

                    if (isSuccessful) {
                        if (success) {
                            // Write only on successful download
                            writeCacheFile("CollectionList.json", response);
                        }
                        // loadSlideshow iterates activity.collections, so it must run after the
                        // assignment above.
                        loadSlideshow(activity, collectionListLoaded);
                    }
                } catch (Exception ex) {
                    isSuccessful = false;
                    Log.e("DownloadManager", ex.getClass().getSimpleName() + ": Error parsing collection list JSON, aborting:" + System.getProperty("line.separator") + ex.getLocalizedMessage());
                }
            }

            if (!isSuccessful) {
                showRetryDialog("Error downloading collection data", "No data from previous sessions available. Please check WIFI or data connection.", (dialog, which) -> {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            loadCollectionList(activity, collectionListLoaded);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }, activity);
            }
        }, setListUrl, getTimeoutMs(), null);

        task.executeOnExecutor(DownloadManager.downloadExecutor, activity, activity.getApplicationContext());
    }

    /**
     * Sends one request per name in MainActivity.keyNames, each to setUrl + id + "/" + key and
     * each with its own cache file. All callbacks for this collection share loadedKeys. Only the
     * callback that completes the set posts the parsed-count update.
     */
    static void downloadMultisamples(final MainActivity activity, final Collection collection, final Runnable downloadCompleted) {
        final int collectionId = collection.getId();
        ArrayList<String> loadedKeys = new ArrayList<>();
        String[] keyNames = MainActivity.keyNames;
        for (String key : keyNames) {
            CollectionListDownloadTask task = new CollectionListDownloadTask((boolean success, Object result) -> {
                String response;
                String cacheFileName = DownloadManager.multisampleFileName(collection.getId(), key);
                boolean isSuccessful = false;

                if (success) {
                    response = (String)result;
                } else {
                    // Failed to download, try loading from backup cache file
                    response = readCacheFile(cacheFileName);
                }

                isSuccessful = response != null;

                if (isSuccessful) {
                    try {
                        // Replace empty strings with empty objects
                        for (int ii = 1; ii <= 20; ii++) {
                            response = response.replace("\"key_" + ii + "\":\"\"", "\"key_" + ii + "\":{}");
                        }
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setLenient();
                        Gson gson = gsonBuilder.create();
                        SoundPack soundPack = gson.fromJson(response, SoundPack.class);
                        // A pack that parses but does not report itself downloaded counts as a
                        // failure and leads to the retry dialog.
                        isSuccessful = soundPack.isDownloaded();

                        if (isSuccessful) {
                            if (success) {
                                // Write only on successful download
                                DownloadManager.writeCacheFile(cacheFileName, response);

                            }
                            if (key != "key") {
                                collection.multisamples.put(key, soundPack);
                            } else {
                                collection.multisamplesTuning = soundPack;
                            }
                            loadedKeys.add(key);
                        }
                    } catch (Exception ex) {
                        isSuccessful = false;
                        Log.e("DownloadManager", ex.getClass().getSimpleName() + ": Error parsing multisample list JSON, aborting:" + System.getProperty("line.separator") + ex.getLocalizedMessage());
                    }
                }

                if (isSuccessful) {
                    // Checked after every successful key. Once all key names are present, the
                    // collection is complete and one increment of parsedCount is posted.
                    if (loadedKeys.containsAll(new ArrayList<>(Arrays.asList(MainActivity.keyNames)))) {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        // Runs on the main thread. When parsedCount reaches the number of
                        // collections, each collection's didParse runs, the counters reset and the
                        // callback fires. With 3 collections, this happens on the third post.
                        Runnable onMultisamplesParsed = () -> {
                            parsedCount++;
                            if (parsedCount == activity.collections.size()) {
                                for (Collection parsedCollection : activity.collections) {
                                    parsedCollection.didParse();
                                }
                                parsedCount = 0;
                                lastDownloadFailed = false;
                                if (downloadCompleted != null) {
                                    downloadCompleted.run();
                                }
                            }
                        };
                        handler.post(onMultisamplesParsed);
                    }
                } else {
                    // A single failed key shows the dialog for the whole collection. Retry
                    // requests every key again, with a fresh loadedKeys list.
                    showRetryDialog("Error downloading multisample data", "No data from previous sessions available. Please check WIFI or data connection.", (dialog, which) -> {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                downloadMultisamples(activity, collection, downloadCompleted);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }, activity);
                }
            }, setUrl + collectionId + "/" + key, getTimeoutMs(), null);
            task.executeOnExecutor(DownloadManager.downloadExecutor, activity, activity.getApplicationContext());
        }
    }

    /**
     * Maps the sequence type to a server name and fetches orderUrl + id + "/" + name, caching it
     * as "Sequences.<id>.<name>.json". The parsed sequence goes into the matching field of the
     * collection. downloadCompleted is only handed on to a retry and is never run here.
     */
    static void downloadTriggerSequences(final MainActivity activity, final Collection collection, final MainActivity.TriggerSequence type, final Runnable downloadCompleted) {
        // No trigger sequences for sync only collections
        if (collection.isSyncOnly()) {
            return;
        }

        final int collectionId = collection.getId();

        String sequenceType;
        // Any type other than the two handled ones logs an error and returns without sending a
        // request.
        switch (type) {
            case TriggerSequenceNormal:
                sequenceType = "order_short";
                break;

            case TriggerSequenceSpecial:
                sequenceType = "order_long";
                break;

            default:
                Log.e("DownloadManager", "Error parsing trigger sequences JSON, aborting: invalid type: " + type);
                return;
        }

        CollectionListDownloadTask task = new CollectionListDownloadTask((boolean success, Object result) -> {
            String response;
            String cacheFileName = sequenceFileName(collectionId, sequenceType);
            boolean isSuccessful = false;

            if (success) {
                response = (String)result;
            } else {
                // Failed to download, try loading from backup cache file
                response = readCacheFile(cacheFileName);
            }

            isSuccessful = response != null;

            if (isSuccessful) {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();

                    SequenceInfo sequence = gson.fromJson(response, SequenceInfo.class);
                    // A sequence that parses but does not report itself downloaded is treated as a
                    // failure, so the cache is not written and the dialog appears.
                    isSuccessful = sequence.isDownloaded();
                    if (isSuccessful) {
                        if (success) {
                            // Write only on successful download
                            DownloadManager.writeCacheFile(cacheFileName, response);
                        }
                        switch (type) {
                            case TriggerSequenceNormal:
                                collection.modelSequenceNormal = sequence;
                                break;

                            case TriggerSequenceSpecial:
                                collection.modelSequenceSpecial = sequence;
                                break;
                        }
                    }
                } catch (Exception ex) {
                    isSuccessful = false;
                    Log.e("DownloadManager", ex.getClass().getSimpleName() + ": Error parsing trigger sequences JSON, aborting:" + System.getProperty("line.separator") + ex.getLocalizedMessage());
                }
            }

            if (!isSuccessful) {
                showRetryDialog("Error downloading trigger sequence data", "No data from previous sessions available. Please check WIFI or data connection.", (dialog, which) -> {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            downloadTriggerSequences(activity, collection, type, downloadCompleted);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }, activity);
            }
        }, orderUrl + collectionId + "/" + sequenceType, getTimeoutMs(), null);
        task.executeOnExecutor(DownloadManager.downloadExecutor, activity, activity.getApplicationContext());
    }

    /**
     * Fetches the image list into activity.slideshow, falling back to "Slideshow.json". The
     * per-collection requests always follow, whatever the slideshow outcome. If no data arrives at
     * all, the previous slideshow is left in place.
     */
    static void loadSlideshow(final MainActivity activity, final Runnable slideshowLoaded) {
        CollectionListDownloadTask task = new CollectionListDownloadTask((boolean success, Object result) -> {
            String response;
            boolean isSuccessful = false;

            if (success) {
                response = (String)result;
            } else {
                // Failed to download, try loading from backup cache file
                response = readCacheFile("Slideshow.json");
            }

            isSuccessful = response != null;

            if (isSuccessful) {
                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setLenient();
                    Gson gson = gsonBuilder.create();

                    activity.slideshow = gson.fromJson(response, Slideshow.class);

                    if (isSuccessful && success) {
                        // Write only on successful download
                        writeCacheFile("Slideshow.json", response);
                    }
                } catch (Exception ex) {
                    Log.e("DownloadManager", ex.getClass().getSimpleName() + ": Error parsing slideshow JSON:" + System.getProperty("line.separator") + ex.getLocalizedMessage());
                    // A parse error only clears the slideshow. No retry dialog is shown, and the
                    // chain continues.
                    activity.slideshow = null;
                }
            }

            // For these builds the category list is requested in parallel with the collection
            // requests below.
            if (AppConfig.isAphelpOrScaleJunkie()) {
                loadCategories(activity, slideshowLoaded);
            }

            // Counts the collections whose multisample lists are parsed; a retry of one adds to it
            parsedCount = 0;
            for (Collection collection : activity.collections) {
                // Of the three requests, only downloadMultisamples ever runs slideshowLoaded, and
                // only after every collection has parsed.
                downloadTriggerSequences(activity, collection, MainActivity.TriggerSequence.TriggerSequenceNormal, slideshowLoaded);
                downloadTriggerSequences(activity, collection, MainActivity.TriggerSequence.TriggerSequenceSpecial, slideshowLoaded);
                downloadMultisamples(activity, collection, slideshowLoaded);
            }
        }, imageListUrl, getTimeoutMs(), null);

        task.executeOnExecutor(DownloadManager.downloadExecutor, activity, activity.getApplicationContext());
    }

    /**
     * Maps "Preacher" or "Musician" to its vote endpoint; any other value returns without sending
     * anything. The response is read as a JSON map. No cache is used, and no dialog is shown.
     */
    static void uploadUserType(String userType, final MainActivity activity, final Runnable slideshowLoaded) {
        String saveVoteUrl;
        switch(userType) {
            case "Preacher":
                saveVoteUrl = DownloadManager.preacherVoteUrl;
                break;

            case "Musician":
                saveVoteUrl = DownloadManager.musicianVoteUrl;
                break;

            default:
                return;
        }

        CollectionListDownloadTask task = new CollectionListDownloadTask((boolean success, Object result) -> {
            String response;

            // Always skip cache if we are uploading a user type
            response = success ? (String)result : null;

            if (success) {
                try {
                    HashMap<String, Object> responseMap = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>(){}.getType());
                    // A missing or differently typed "success" or "message" field throws during
                    // the cast or unboxing, and the catch below logs it.
                    if (!((Boolean) responseMap.get("success") && ((String) responseMap.get("message")).equals("Vote has been saved successfully."))) {
                        Log.e("DownloadManager", "! Error uploading user type info !");
                    }
                } catch (Exception ex) {
                    Log.e("DownloadManager", ex.getClass().getSimpleName() + ": Error parsing upload user type response, aborting:" + System.getProperty("line.separator") + ex.getLocalizedMessage());
                }
            }
        }, saveVoteUrl, getTimeoutMs(), null);

        task.executeOnExecutor(DownloadManager.downloadExecutor, activity, activity.getApplicationContext());
    }
}
