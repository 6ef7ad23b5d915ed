/*
 * Builds one pooled Apache HttpClient and runs HttpOperation objects through it as background
 * tasks. executeAsync wraps an operation in a Callable submitted to the injected TaskRegistry; the
 * operation then calls back into the shared operationContext, whose execute checks connectivity
 * before using the client. The attributes map behind that context is shared by every operation,
 * and registerInstance fills it. Subclasses see every request and response through the onRequest
 * and onResponse hooks, and may call loadPersistentCookies to restore stored cookies.
 */
package com.sylatix.incmobile.common.comm.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import com.google.inject.Inject;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.comm.async.TaskRegistry;
import com.sylatix.incmobile.common.comm.error.NetworkException;
import com.sylatix.incmobile.common.comm.error.NoNetworkException;
import com.sylatix.incmobile.common.comm.error.ServerTimeoutException;
import com.sylatix.incmobile.common.util.ThrowableUtils;

/**
 * Base class that simplifies running http operations asynchronously in the background.
 */
public abstract class HttpClientBase {

    /**
     * Guice injects these fields after the constructor returns, so they are null inside the
     * constructor; executeAsync and executeRequest need injection to be complete.
     */
    @Inject private ConnectivityManager connectivityManager;
    @Inject private TaskRegistry taskRegistry;

    /**
     * The underlying {@link org.apache.http.client.HttpClient}.
     */
    private final InterceptableHttpClient client;

    /**
     * The application context
     */
    private final Context context;

    /**
     * The attribute registry
     */
    private final ConcurrentHashMap<Class<?>, Object> attributes = new ConcurrentHashMap<Class<?>, Object>();

    /**
     * The operation context
     */
    private final OperationContext operationContext = new OperationContext() {
        @Override
        public final Context getContext() {
            return context;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final <T> T getAttribute(Class<T> type) {
            // The unchecked cast holds as long as values only enter through setAttribute, whose
            // signature ties each value to its key class; a class never registered gives null.
            return (T) attributes.get(type);
        }

        @Override
        public final <T> void setAttribute(T value, Class<T> type) {
            // One value per class: a second put replaces the first. ConcurrentHashMap rejects
            // null, so a null value throws NullPointerException.
            attributes.put(type, value);
        }

        @Override
        public final HttpResponse execute(HttpUriRequest request) throws Exception {
            // Every request an operation sends goes through executeRequest, so the connectivity
            // check and the exception mapping apply to all of them.
            return HttpClientBase.this.executeRequest(request);
        }
    };

    /**
     * Creates a new HTTP client.
     *
     * @param context The application context.
     * @param shouldValidateServerCertificate Whether to enable checks of server certificate validity or not
     * @throws Exception If the client could not be created
     */
    protected HttpClientBase(Context context, boolean shouldValidateServerCertificate) throws Exception {

        // Setup
        this.context = context;

        // Setup SSL
        SchemeRegistry scheme = new SchemeRegistry();
        // These ports are used when a url names none: 80 for http here and 443 for https below.
        scheme.register(new Scheme("http", new PlainSocketFactory(), 80));

        // With validation off, TrustAllSocketFactory accepts any server certificate chain; its
        // constructor can throw, and that surfaces from this constructor.
        SocketFactory socketFactory =
                shouldValidateServerCertificate ? SSLSocketFactory.getSocketFactory() : new TrustAllSocketFactory();
        scheme.register(new Scheme("https", socketFactory, 443));

        // Setup parameters
        BasicHttpParams params = new BasicHttpParams();

        // Both timeouts are in milliseconds, so 120000 is 120 seconds: one bounds opening the
        // connection, the other each wait for response data.
        HttpConnectionParams.setConnectionTimeout(params, 120000);
        HttpConnectionParams.setSoTimeout(params, 120000);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        // At most 5 pooled connections overall and 5 per route, so one host may use the whole
        // pool; a sixth concurrent request waits for a connection to be released, which is why
        // response bodies must be fully read.
        ConnManagerParams.setMaxTotalConnections(params, 5);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
            @Override
            public int getMaxForRoute(HttpRoute httpRoute) {
                return 5;
            }
        });

        // Setup connection manager
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, scheme);

        // Setup client
        client = new ConfiguredHttpClient(connectionManager, params);
        // The store starts with persistence off; loadPersistentCookies and purgeUnmatchedCookies
        // cast getCookieStore() back to PersistentCookieStore, so replacing the store would make
        // both throw ClassCastException.
        client.setCookieStore(new PersistentCookieStore());
        // The interceptors forward to onRequest and onResponse, so subclasses see every request
        // and response the client handles, including ones sent through getHttpClient() directly.
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                HttpClientBase.this.onRequest(request, context);
            }
        });
        client.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                HttpClientBase.this.onResponse(response, context);
            }
        });
    }

    /**
     * Passes the domains to the store's load, which opens stored preferences only on its first
     * call with a non-empty list; later calls just add entries to the match list.
     */
    protected final void loadPersistentCookies(Collection<String> domains) {
        PersistentCookieStore store = (PersistentCookieStore) client.getCookieStore();
        store.load(context, domains);
    }

    /**
     * Registers an instance in the global operation context, allows operations to access the provided object uniformly.
     *
     * @param value The instance to register
     * @param type The type to register the instance as
     * @param <T> The type of the instance
     */
    public final <T> void registerInstance(T value, Class<T> type) {
        operationContext.setAttribute(value, type);
    }

    /**
     * Returns the application context.
     *
     * @return The application context
     */
    public final Context getContext() {
        return context;
    }

    /**
     * Returns the http client.
     *
     * @return The client
     */
    public final HttpClient getHttpClient() {
        // Requests sent directly on this client skip executeRequest, so they get neither the
        // connectivity check nor the exception mapping.
        return client;
    }

    /**
     * Removes cookies that doesn't match the specified domains.
     */
    public void purgeUnmatchedCookies() {
        PersistentCookieStore store = (PersistentCookieStore) client.getCookieStore();
        // Only the in-memory cookies are removed; entries already written to preferences stay.
        store.removeUnmatchedCookies();
    }

    /**
     * Executes the specified HTTP operation in a background task.
     *
     * @param operation An HTTP operation specification
     * @param callback The callback
     * @param <R> The type of task result
     * @return It's handle
     */
    public final <R> TaskHandle executeAsync(final HttpOperation<? extends R> operation, TaskCallback<R> callback) {
        // The Callable runs on whatever thread TaskRegistry uses; exceptions from executeOperation
        // leave call() unchanged for the registry to handle.
        Callable<R> callable = new Callable<R>() {
            @Override
            public R call() throws Exception {
                return executeOperation(operation);
            }
        };
        return taskRegistry.submit(callable, callback);
    }

    /* Performs the specified http operation */
    @SuppressWarnings("unchecked")
    private <RSP> RSP executeOperation(HttpOperation<? extends RSP> operation) throws Exception {
        try {
            // Logs with tag HTTP, then rethrows the same exception object so callers still see its
            // original type, for example a NoNetworkException from executeRequest.
            return operation.execute(operationContext);
        } catch (Exception e) {
            // Log and forward the exception
            Log.e("HTTP", "Operation '" + operation.getName() + "' failed, cause: " + ThrowableUtils.describe(e));
            throw e;
        }
    }

    /* Executes the specified http request */
    private HttpResponse executeRequest(HttpUriRequest request) throws Exception {
        // A null active network means no connection at all; a network that exists but is not
        // connected gives the same NoNetworkException.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            throw new NoNetworkException(context);
        } else {
            try {
                return client.execute(request);
            } catch (ConnectTimeoutException e) {
                throw new ServerTimeoutException(context);
            } catch (UnknownHostException e) {
                throw new NetworkException(context);
            }
        }
    }

    /**
     * Empty hooks called by the interceptors for every request before it is sent and every
     * response once it arrives; override them to add headers or inspect responses.
     */
    protected void onRequest(HttpRequest request, HttpContext context) {
    }

    protected void onResponse(HttpResponse response, HttpContext context) {
    }
}
