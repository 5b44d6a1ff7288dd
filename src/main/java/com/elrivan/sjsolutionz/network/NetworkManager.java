/*
 * Sends app HTTP requests through one OkHttp client that is created once per process.
 * networkSubmitRequest builds the request and enqueues it on OkHttp's threads. Calls that OkHttp
 * reports to onFailure are re-enqueued with the same callback object until its counter runs out.
 * The body is read on the network thread. Success or failure is then posted to the caller's
 * NetworkManagerInterface through a Handler on the main looper, so callers may touch views
 * directly.
 */
package com.elrivan.sjsolutionz.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrivan.sjsolutionz.network.constants.NetworkConstants;
import com.elrivan.sjsolutionz.network.dto.APIParameter;
import com.elrivan.sjsolutionz.network.dto.RequestParams;
import com.elrivan.sjsolutionz.network.interfaces.NetworkManagerInterface;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared HTTP client for the app's requests; results reach the callback on the main thread.
 */
public class NetworkManager {
    public static final int REQUEST_TIMEOUT = 30000;
    public static final int RETRY_COUNT = 1;

    private static NetworkManager instance;
    private final OkHttpClient client;
    private final int retryCount;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Connect and read timeouts both take the timeout in milliseconds; every other OkHttp timeout
     * keeps the library default.
     */
    private NetworkManager(int timeout, int retryCount) {
        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        this.retryCount = retryCount;
    }

    /**
     * Lazy singleton guarded by the class lock: only the first call's timeout and retryCount take
     * effect, and later calls get that instance whatever they pass.
     */
    public static synchronized NetworkManager getInstance(Context context, int timeout, int retryCount) {
        if (instance == null) {
            instance = new NetworkManager(timeout, retryCount);
        }
        return instance;
    }

    /**
     * Sends params as a form body for POST and as the query otherwise, adding headers when given;
     * a failed connection is tried again up to the retry count.
     */
    public void networkSubmitRequest(final NetworkManagerInterface callback, String url, String method,
                                     RequestParams params, RequestParams headers) {
        boolean post = method.equals(NetworkConstants.NETWORK_METHORD_POST);
        // HttpUrl.get throws IllegalArgumentException for a malformed url, before any request is
        // sent.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (APIParameter param : params.getmParameters()) {
            if (post) {
                form.add(param.key, param.value);
            } else {
                query.addQueryParameter(param.key, param.value);
            }
        }
        Request.Builder request = new Request.Builder().url(query.build()).method(method, post ? form.build() : null);
        if (headers != null) {
            for (APIParameter header : headers.getmParameters()) {
                request.addHeader(header.key, header.value);
            }
        }
        client.newCall(request.build()).enqueue(new Callback() {
            // The counter lives in this callback object, and each retry enqueues a clone with the
            // same object, so all attempts share it. With retryCount 1, the first failure retries
            // (1 > 0, leaving 0) and the second failure reports, for two attempts in all.
            private int retriesLeft = retryCount;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retriesLeft-- > 0) {
                    call.clone().enqueue(this);
                } else {
                    mainHandler.post(() -> callback.onFailure(e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body here on OkHttp's thread. A non-2xx reply is
                // not retried and reports only its status, for example "HTTP 500".
                final String body = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callback.onSuccess(body));
                } else {
                    mainHandler.post(() -> callback.onFailure("HTTP " + response.code()));
                }
            }
        });
    }
}
