/*
 * Small file helpers: copying a raw resource into a file, creating the system and collections
 * folders named by ResourceFiles, and unboxing an Integer list into an int array. Both file
 * helpers report failure by throwing AssertionError rather than returning a status.
 */
package com.galteno.whooptriggerz;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

class FileUtils {
    public static void copyRawResource(Resources res, int resId, File targetFile) {
        try {
            // The whole resource is buffered in memory first, so the target file is created and
            // written only after the read has finished.
            InputStream is = res.openRawResource(resId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                baos.write(buffer, 0, len);
            }
            is.close();
            byte[] bytes = baos.toByteArray();
            targetFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                fos.write(bytes);
            }
            // AssertionError is an Error, not an Exception, so this one passes the catch below
            // unchanged. Any IOException or other Exception is rewrapped there with its message.
            if (!targetFile.exists()) {
                throw new AssertionError("Error copying clip: " + targetFile.getAbsolutePath());
            }
        } catch(Exception e) {
            throw new AssertionError("Error copying clip, aborting:" + e.getMessage());
        }
    }

    public static void createFolders() {
        String systemDir = ResourceFiles.getSystemDir();
        String collectionDir = ResourceFiles.getCollectionsDir();

        // Setup system folder
        // This will create paths as required
        if (!new File(systemDir).isDirectory() && !new File(systemDir).mkdirs()) {
            // Reached only when the folder is missing and mkdirs cannot create it. An existing
            // folder is caught by isDirectory first, since mkdirs alone returns false for it.
            throw new AssertionError("Error creating system folder");
        }

        // ...and collection folder
        if (!new File(collectionDir).isDirectory() && !new File(collectionDir).mkdirs()) {
            throw new AssertionError("Error creating collections folder");
        }
    }

    public static int[] toIntArray(ArrayList<Integer> array) {
        int[] result = new int[array.size()];
        for(int count=0; count < array.size(); count++) {
            // Each element is unboxed, so a null entry throws NullPointerException.
            result[count] = array.get(count);
        }
        return result;
    }
}
