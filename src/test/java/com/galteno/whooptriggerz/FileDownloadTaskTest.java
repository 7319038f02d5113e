/*
 * Runs FileDownloadTask against the harness's stub server and a local HttpServer. It checks that a
 * partial local file is resumed to the whole, that a complete file stays byte-for-byte unchanged,
 * that a missing remote file reports success but leaves no file, and that a stalled final try
 * reports failure. download starts one task on DownloadManager.downloadExecutor and blocks in
 * AppHarness.waitFor until the callback has recorded a result.
 */
package com.galteno.whooptriggerz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    /**
     * Returns the success flags the callback recorded, so a single finished download yields a
     * one-element list.
     */
    private static List<Boolean> download(String name) throws Exception {
        List<Boolean> results = new ArrayList<>();
        new FileDownloadTask((success, error) -> results.add(success), ResourceFiles.getCollectionsDir())
                .executeOnExecutor(DownloadManager.downloadExecutor, AppHarness.server().url() + "/files/" + name);
        // Polls until the callback has run, because the task completes on the download executor
        // rather than on the test thread.
        AppHarness.waitFor(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void partialFileIsResumedAndCompleteFileIsKept() throws Exception {
        AppHarness.launch();
        byte[] whole = Files.readAllBytes(Paths.get("stubs/server/placeholder.mp3"));
        File file = new File(ResourceFiles.getCollectionsDir(), "t3_opener.mp3");
        // Keeps only the first 100 bytes, which stands for a download that was interrupted partway
        // through.
        Files.write(file.toPath(), Arrays.copyOf(whole, 100));

        assertEquals(Collections.singletonList(true), download("t3_opener.mp3"));
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        // A second download over the now complete file must still succeed and leave the same
        // bytes.
        assertEquals(Collections.singletonList(true), download("t3_opener.mp3"));
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void readTimeoutOnTheLastTryIsAFailure() throws Exception {
        // Two tries get a server error; the last one is connected and never answered
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger tries = new AtomicInteger();
        CountDownLatch end = new CountDownLatch(1);
        server.createContext("/", exchange -> {
            // Tries 1 and 2 get a 500 with no body; from the third on, the handler blocks on the
            // latch and so never answers.
            if (tries.incrementAndGet() < 3) {
                exchange.sendResponseHeaders(500, -1);
            } else {
                try {
                    end.await();
                } catch (InterruptedException e) {
                }
            }
            exchange.close();
        });
        server.start();
        try {
            List<Boolean> results = new ArrayList<>();
            new FileDownloadTask((success, error) -> results.add(success), Files.createTempDirectory("late").toString())
                    .executeOnExecutor(DownloadManager.downloadExecutor, "http://127.0.0.1:" + server.getAddress().getPort() + "/late.mp3");
            AppHarness.waitFor(() -> !results.isEmpty());
            // Exactly one false flag is expected, so the earlier 500s must not end the task on
            // their own.
            assertEquals(Collections.singletonList(false), results);
        } finally {
            // Releases any handler still blocked on the latch before the server stops.
            end.countDown();
            server.stop(0);
        }
    }

    @Test
    public void missingRemoteFileEndsWithoutAFile() throws Exception {
        AppHarness.launch();
        // A missing remote file still reports true, yet nothing may be written under that name.
        assertEquals(Collections.singletonList(true), download("nowhere.mp3"));
        assertFalse(new File(ResourceFiles.getCollectionsDir(), "nowhere.mp3").exists());
    }
}
