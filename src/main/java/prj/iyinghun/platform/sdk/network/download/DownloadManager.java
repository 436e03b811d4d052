/*
 * Queues file downloads and runs each on its own thread with one shared OkHttpClient, reporting
 * through a listener on the main thread. Callers add tasks, then call downloadAll, which starts
 * every queued task and empties the queue, so a later downloadAll starts only tasks added after
 * it. Each task streams the body to saveDir/fileName, posts progress only when the whole-number
 * percentage changes, then posts onFinished, or onFail with a message on an HTTP error or an
 * exception.
 */
package prj.iyinghun.platform.sdk.network.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述: 文件下载管理, 下载到 saveDir/fileName, 进度 (0-100)、完成、失败 均在主线程回调
 */
public class DownloadManager {

    private static DownloadManager instance = new DownloadManager();

    /**
     * One client serves all tasks, so they share its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the synchronized add and downloadAll; tasks leave it as soon as they are started.
     */
    private final List<Task> tasks = new ArrayList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized void add(String url, String saveDir, String fileName, DownloadListner listener) {
        tasks.add(new Task(url, new File(saveDir, fileName), listener));
    }

    // 开始下载已添加的全部文件
    public synchronized void downloadAll() {
        for (final Task task : tasks) {
            // Threads are started and not joined, so downloadAll returns at once and tasks finish
            // in any order.
            new Thread(task).start();
        }
        tasks.clear();
    }

    private final class Task implements Runnable {
        private final String url;
        private final File file;
        private final DownloadListner listener;

        Task(String url, File file, DownloadListner listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    fail("HTTP " + response.code());
                    return;
                }
                // contentLength is -1 when the server sends no length; percent then stays 0, so
                // the listener gets a single onProgress(0).
                long total = response.body().contentLength();
                file.getParentFile().mkdirs();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Long arithmetic keeps done * 100 from overflowing on big files. Example:
                    // total 200000 and 8192 bytes after the first read gives 819200 / 200000 = 4.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // done only grows, so posting on change gives at most 101 progress callbacks
                    // per download, one per percent.
                    if (percent != last) {
                        last = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }
                out.close();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                });
            } catch (final Exception e) {
                fail(String.valueOf(e.getMessage()));
            }
        }

        private void fail(final String error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(error);
                }
            });
        }
    }
}
