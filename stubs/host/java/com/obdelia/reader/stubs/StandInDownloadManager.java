package com.obdelia.reader.stubs;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Stands in for the device's download service (android.app.DownloadManager; Robolectric's own shadow fetches
 * nothing). enqueue() downloads the request's URI on a background thread (java.net, so the JVM's hosts file and
 * trust store lead it to the backend stand-in) to the request's destination file, then broadcasts
 * ACTION_DOWNLOAD_COMPLETE with EXTRA_DOWNLOAD_ID on the main thread, also when the download failed; remove()
 * stops a download and deletes its file. Registered for the tests and the start by src/test/resources/robolectric.properties.
 */
@Implements(DownloadManager.class)
public class StandInDownloadManager {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    /** The downloads not removed, by id: their destination files. */
    private static final Map<Long, File> DOWNLOADS = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-download");
        t.setDaemon(true);
        return t;
    });

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        ShadowDownloadManager.ShadowRequest r = Shadow.extract(request);
        Context app = RuntimeEnvironment.getApplication();
        long id = NEXT_ID.getAndIncrement();
        String url = r.getUri().toString();
        File file = new File(r.getDestination().getPath());
        DOWNLOADS.put(id, file);
        EXECUTOR.execute(() -> download(app, id, url, file));
        return id;
    }

    private static void download(Context app, long id, String url, File file) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (!DOWNLOADS.containsKey(id)) throw new IOException("removed");
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            file.delete();
            System.err.println("[stand-in DownloadManager] " + id + " " + url + ": " + e);
        }
        if (!DOWNLOADS.containsKey(id)) return;   // removed meanwhile
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName());
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(done));
    }

    @Implementation
    protected int remove(long... ids) {
        int n = 0;
        for (long id : ids) {
            File f = DOWNLOADS.remove(id);
            if (f == null) continue;
            f.delete();
            n++;
        }
        return n;
    }

    @Resetter
    public static void reset() {
        DOWNLOADS.clear();
    }
}
