package com.galteno.whooptriggerz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    private static List<Boolean> download(String name) throws Exception {
        List<Boolean> results = new ArrayList<>();
        new FileDownloadTask((success, error) -> results.add(success), ResourceFiles.getCollectionsDir())
                .executeOnExecutor(DownloadManager.downloadExecutor, AppHarness.server().url() + "/files/" + name);
        AppHarness.waitFor(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void partialFileIsResumedAndCompleteFileIsKept() throws Exception {
        AppHarness.launch();
        byte[] whole = Files.readAllBytes(Paths.get("stubs/server/placeholder.mp3"));
        File file = new File(ResourceFiles.getCollectionsDir(), "t3_opener.mp3");
        Files.write(file.toPath(), Arrays.copyOf(whole, 100));

        assertEquals(Collections.singletonList(true), download("t3_opener.mp3"));
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        assertEquals(Collections.singletonList(true), download("t3_opener.mp3"));
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingRemoteFileEndsWithoutAFile() throws Exception {
        AppHarness.launch();
        assertEquals(Collections.singletonList(true), download("nowhere.mp3"));
        assertFalse(new File(ResourceFiles.getCollectionsDir(), "nowhere.mp3").exists());
    }
}
