/*
 * Opens or reuses a connection stream for the current request inside an OkHttp interceptor chain.
 * It then passes the request on down the chain with the new codec and connection attached.
 */
package app.net.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;

public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        StreamAllocation streamAllocation = realChain.streamAllocation();

        // For example, a POST sets this to true and asks for thorough checks of a pooled
        // connection, while a GET sets it to false and skips them.
        boolean doExtensiveHealthChecks = !request.method().equals("GET");
        HttpCodec httpStream = streamAllocation.newStream(client, chain, doExtensiveHealthChecks);
        RealConnection connection = streamAllocation.connection();

        return realChain.proceed(request, streamAllocation, httpStream, connection);
    }
}
