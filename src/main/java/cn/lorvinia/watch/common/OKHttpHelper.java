/*
 * Wraps one shared OkHttp client for form posts, multipart uploads and file downloads, each tagged
 * with its url so cancel can find it later. Requests run asynchronously; OkHttp's background
 * callbacks read the result and hand it to the main thread through one lazily created Handler,
 * where it is dropped if the call was cancelled by then. The client's cookie jar keeps cookies per
 * host in memory for the life of the process, so a session set by one request is sent with later
 * ones. An optional StartListener runs on the main thread before any result callback.
 */
package cn.lorvinia.watch.common;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求（okhttp）
 * 		每个请求以其url为tag；回调都在主线程执行
 */
public class OKHttpHelper {

    /** 所有请求共用一个client，会话cookie按host保存在内存中 */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new MemoryCookieJar())
            .build();

    /**
     * Created on first use inside the synchronized getter and bound to the main looper.
     */
    private static Handler mainHandler = null;

    public OKHttpHelper() {
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 普通的表单post请求
     *
     * @param url
     * @param params
     * @param startListener 可为null
     * @param listener
     */
    public void commonPostRequest(String url, HashMap<String, String> params, StartListener startListener, RequestListener listener) {
        FormBody.Builder builder = new FormBody.Builder();
        // Null params send an empty form body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        // The url itself is the tag, so cancel can match a call by its full url or by the url's
        // ending.
        Request request = new Request.Builder().url(url).tag(url).post(builder.build()).build();
        // onStart is run or posted before the call is enqueued, and results are posted to the same
        // main looper later, so onStart comes first.
        start(startListener);
        client.newCall(request).enqueue(new StringCallback(listener));
    }

    /**
     * 上传文件（multipart），params作为普通表单字段
     *
     * @param fileField 文件字段名
     * @param file
     * @param url
     * @param params
     * @param startListener 可为null
     * @param listener
     */
    public void uploadFile(String fileField, File file, String url, HashMap<String, String> params, StartListener startListener, RequestListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // The type is guessed from the file name's extension, so a .jpg name gives image/jpeg; an
        // unknown extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            type = "application/octet-stream";
        }
        builder.addFormDataPart(fileField, file.getName(), RequestBody.create(MediaType.parse(type), file));
        Request request = new Request.Builder().url(url).tag(url).post(builder.build()).build();
        start(startListener);
        client.newCall(request).enqueue(new StringCallback(listener));
    }

    /**
     * 下载文件到dirPath目录，文件名为url最后一段路径（不含参数）
     * 		成功时onSuccess得到文件路径
     *
     * @param url
     * @param dirPath
     * @param listener
     * @param downloadListener 下载进度，可为null
     */
    public void downloadFile(final String url, final String dirPath, final RequestListener listener, final DownloadListener downloadListener) {
        // The target name is the last path segment without the query, so a url ending in
        // /voice/abc.amr?t=1 saves as abc.amr inside dirPath.
        String path = url;
        if (path.indexOf("?") != -1) {
            path = path.substring(0, path.indexOf("?"));
        }
        final File file = new File(dirPath + File.separator + path.substring(path.lastIndexOf("/") + 1));
        Request request = new Request.Builder().url(url).tag(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                postError(call, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // An HTTP error status or a missing body reports onError and writes nothing.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    postError(call, listener);
                    return;
                }
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // 先写临时文件，完成后再改名，避免留下不完整的文件
                File temp = new File(file.getPath() + ".tmp");
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // contentLength is -1 when the server does not send a length; then no progress
                    // is reported.
                    long total = body.contentLength();
                    long current = 0;
                    int lastPercent = -1;
                    is = body.byteStream();
                    fos = new FileOutputStream(temp);
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        current += len;
                        if (total > 0 && downloadListener != null) {
                            // Progress is posted only when the whole percent changes, so a
                            // download sends at most 101 progress posts (0 to 100) however large
                            // it is.
                            final int percent = (int) (current * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadListener.onProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                    fos.flush();
                    // The stream is closed and set to null before renaming, so the data is
                    // complete on disk and the finally block does not close it a second time.
                    fos.close();
                    fos = null;
                    // An existing file with the target name is deleted so the rename can take its
                    // place.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("rename failed: " + temp.getPath());
                    }
                    // On success the listener receives the saved file path, not the response body.
                    postSuccess(call, listener, file.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read, write or rename failure deletes the partial .tmp file before
                    // reporting onError.
                    temp.delete();
                    postError(call, listener);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The response is closed on every path, including after a failure.
                    response.close();
                }
            }
        });
    }

    /**
     * 取消请求
     *
     * @param tag 请求的完整url，或其后半部分（如Base中的相对路径）
     */
    public void cancel(String tag) {
        // An empty tag is refused because every string ends with "", so it would cancel every
        // call.
        if (tag == null || tag.equals("")) {
            return;
        }
        // Queued and running calls are gathered into one list first, then each match is cancelled.
        List<Call> calls = new ArrayList<Call>();
        calls.addAll(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            Object callTag = call.request().tag();
            // The suffix match lets a relative path, such as those in Base, cancel every call
            // whose url ends with it.
            if (callTag instanceof String && (callTag.equals(tag) || ((String) callTag).endsWith(tag))) {
                call.cancel();
            }
        }
    }

    private void start(final StartListener startListener) {
        if (startListener == null) {
            return;
        }
        // On the main thread onStart runs at once; from any other thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startListener.onStart();
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    startListener.onStart();
                }
            });
        }
    }

    /**
     * The cancel check runs on the main thread when the posted runnable executes, so a cancel made
     * after the response arrived but before delivery still suppresses the callback. A null
     * listener drops the result.
     */
    private static void postSuccess(final Call call, final RequestListener listener, final String body) {
        if (listener == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // 已取消的请求不再回调
                if (!call.isCanceled()) {
                    listener.onSuccess(body);
                }
            }
        });
    }

    /**
     * Follows the same rule as postSuccess: no listener, or a call cancelled before delivery,
     * means onError is not called.
     */
    private static void postError(final Call call, final RequestListener listener) {
        if (listener == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * 读取返回的字符串，在主线程回调
     */
    private static class StringCallback implements Callback {
        /**
         * May be null; postSuccess and postError then skip delivery.
         */
        RequestListener listener;

        StringCallback(RequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            postError(call, listener);
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                // string() reads the whole body into memory on OkHttp's thread; a non-2xx status
                // goes to onError.
                if (response.isSuccessful() && response.body() != null) {
                    postSuccess(call, listener, response.body().string());
                } else {
                    postError(call, listener);
                }
            } catch (IOException e) {
                e.printStackTrace();
                postError(call, listener);
            } finally {
                // The response is closed whether reading succeeded or failed.
                response.close();
            }
        }
    }

    /**
     * 按host在内存中保存cookie（同一host的各端口、各路径共用），使服务器的会话在各个界面之间保持
     */
    private static class MemoryCookieJar implements CookieJar {
        /**
         * Keyed by host name only, so ports and paths do not separate the stored cookies.
         */
        private final HashMap<String, List<Cookie>> store = new HashMap<String, List<Cookie>>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> saved = store.get(url.host());
            if (saved == null) {
                saved = new ArrayList<Cookie>();
                store.put(url.host(), saved);
            }
            // A new cookie replaces any stored one with the same name; an already expired one only
            // deletes it, which is how a server clears a cookie. Cookies sent without an expiry
            // get a far-future expiresAt from OkHttp and are kept.
            for (Cookie cookie : cookies) {
                Iterator<Cookie> it = saved.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name())) {
                        it.remove();
                    }
                }
                if (cookie.expiresAt() > System.currentTimeMillis()) {
                    saved.add(cookie);
                }
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            // Expired cookies are pruned while reading; the result is a new list, so OkHttp never
            // iterates the stored one.
            List<Cookie> result = new ArrayList<Cookie>();
            List<Cookie> saved = store.get(url.host());
            if (saved != null) {
                Iterator<Cookie> it = saved.iterator();
                while (it.hasNext()) {
                    Cookie cookie = it.next();
                    if (cookie.expiresAt() <= System.currentTimeMillis()) {
                        it.remove();
                    } else {
                        result.add(cookie);
                    }
                }
            }
            return result;
        }
    }

    /**
     * onSuccess gets the response text for posts and uploads and the saved file path for
     * downloads; onError carries no details. Both are called on the main thread.
     */
    public interface RequestListener {
        void onSuccess(String body);

        void onError();
    }

    /**
     * Called once on the main thread before the request's result is delivered.
     */
    public interface StartListener {
        void onStart();
    }

    /**
     * 下载进度（0-100）
     */
    public interface DownloadListener {
        /**
         * Called on the main thread with a whole percent from 0 to 100, only when the server gave
         * a content length.
         */
        void onProgress(int percent);
    }
}
