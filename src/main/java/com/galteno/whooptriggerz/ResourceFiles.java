/*
 * Copies raw app resources into the app's external files directory and builds paths under it.
 * copyCollectionResources sets baseDir, and then copies each raw resource named by a public
 * FreeCollections field with the "collection_free_" prefix into the Collections folder as an mp3.
 * getCollectionsDir, getSystemDir and the path helpers all build on baseDir. Before baseDir is
 * set, the paths they return begin with the text "null".
 */
package com.galteno.whooptriggerz;

import android.app.Activity;
import android.content.res.Resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

class ResourceFiles {
    private static String baseDir;

    /**
     * Finds the raw resource by name and creates the destination's parent folders if needed. It
     * then copies the resource in 1024-byte chunks, but only when the size from available()
     * differs from the destination file's length. Failures are printed or silently dropped, and
     * never reach the caller.
     */
    static void copyRawResource(Activity activity, String item, File destination) {
        Resources resources = activity.getResources();
        int resourceID = resources.getIdentifier(item, "raw", activity.getPackageName());

        try {
            File folder = new File(destination.getParent());
            if (!folder.exists()) {
                folder.mkdirs();
            }

            InputStream inputStream = resources.openRawResource(resourceID);
            int inputLength = inputStream.available();

            // Only copy when the stored file size differs from the resource size
            boolean copy = inputLength != (int) destination.length();
            if (copy) {
                FileOutputStream fileOutputStream = new FileOutputStream(destination);
                byte[] buffer = new byte[1024];

                try {
                    int byteLength;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((byteLength = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, byteLength);
                    }
                } finally {
                    inputStream.close();
                    fileOutputStream.close();
                }

            } else {
                inputStream.close();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex){
            ex.printStackTrace();
        } catch (Exception ex) {
        }
    }

    static void deleteFile(String fileName) {
        try {
            File file = new File(fileName);
            file.delete();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void deleteFiles(ArrayList<String> fileNames) {
        for (String fileName: fileNames) {
            deleteFile(fileName);
        }
    }

    static String getFileName(String path) {
        File file = new File(path);
        return file.getName();
    }

    static ArrayList<String> getFileNames(ArrayList<String> paths) {
        ArrayList<String> filenames = new ArrayList<>();
        for (String path: paths) {
            filenames.add(ResourceFiles.getFileName(path));
        }

        return filenames;
    }

    /**
     * Keeps only the final name part and places it in the collections folder, so "a/b/song.mp3"
     * becomes baseDir + "Collections/song.mp3". An empty name gives the empty string.
     */
    static String getCollectionFilePath(String filename) {
        String path = "";
        filename = new File(filename).getName();
        if (!filename.isEmpty()) {
            File file = new File(getCollectionsDir(), filename);
            path = file.getAbsolutePath();
        }

        return path;
    }

    static ArrayList<String> getCollectionFilePaths(ArrayList<String> filenames) {
        ArrayList<String> paths = new ArrayList<>();

        for (String fileName : filenames) {
            String filePath = getCollectionFilePath(fileName);
            paths.add(filePath);
        }

        return paths;
    }

    static void copyCollectionResources(Activity activity) {
        // Ends with a separator, because every dir getter appends a folder name directly to it.
        baseDir = activity.getExternalFilesDir(null) + File.separator;
        String cacheDir = activity.getExternalCacheDir().getAbsolutePath();

        Field[] fields = FreeCollections.class.getFields();
        for(Field field : fields) {
            String fieldName = field.getName();
            if (fieldName.startsWith("collection_free_")) {
                // For example, a field named "collection_free_intro" copies raw resource
                // "collection_free_intro" to Collections/intro.mp3.
                String file = getCollectionsDir() + fieldName.replace("collection_free_", "") + ".mp3";
                copyRawResource(activity, fieldName, new File(file));
            }
        }
    }

    static String getCollectionsDir() {
        return baseDir + "Collections" + File.separator;
    }

    static String getBaseDir() {
        return baseDir;
    }

    static String getSystemDir() {
        return baseDir + "System" + File.separator;
    }
}
