package io.github.brinotia.hydra.client;

import io.github.brinotia.hydra.client.balancing.policies.BalancingPolicy;
import io.github.brinotia.hydra.client.balancing.policies.DelegatedPolicy;
import io.github.brinotia.hydra.client.exceptions.NoneServersAccessible;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks the Hydra servers for the servers of an app. A lookup is GET {hydraServer}/app/{appName},
 * answered with a JSON array of server URLs in the order they should be used. The Hydra servers
 * are tried in turn; when none answers, the round is repeated after a wait, as many times as
 * configured, and then the lookup fails with NoneServersAccessible.
 */
public class HydraClient {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 10000;

    private final LinkedHashSet<String> hydraServers;
    private final int numberOfRetries;
    private final long waitBetweenAllServersRetry;
    private final BalancingPolicy balancingPolicy = new DelegatedPolicy();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HydraClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    HydraClient(LinkedHashSet<String> hydraServers, int numberOfRetries, long waitBetweenAllServersRetry) {
        this.hydraServers = hydraServers;
        this.numberOfRetries = numberOfRetries;
        this.waitBetweenAllServersRetry = waitBetweenAllServersRetry;
    }

    /**
     * Looks the app's servers up on a background thread. The future's get() gives the server URLs
     * in order, or throws ExecutionException wrapping NoneServersAccessible.
     */
    public Future<LinkedHashSet<String>> getAsync(final String appName) {
        return executor.submit(new Callable<LinkedHashSet<String>>() {
            @Override
            public LinkedHashSet<String> call() throws Exception {
                return get(appName);
            }
        });
    }

    private LinkedHashSet<String> get(String appName) throws InterruptedException {
        for (int round = 0; round <= numberOfRetries; round++) {
            if (round > 0 && waitBetweenAllServersRetry > 0) {
                Thread.sleep(waitBetweenAllServersRetry);
            }
            for (String hydraServer : balancingPolicy.balance(hydraServers)) {
                try {
                    return requestServers(hydraServer, appName);
                } catch (IOException e) {
                    // this Hydra server did not answer: the next one is tried
                } catch (JSONException e) {
                    // not a list of servers: the next one is tried
                }
            }
        }
        throw new NoneServersAccessible();
    }

    private LinkedHashSet<String> requestServers(String hydraServer, String appName) throws IOException, JSONException {
        String base = hydraServer.endsWith("/") ? hydraServer.substring(0, hydraServer.length() - 1) : hydraServer;
        URL url = new URL(base + "/app/" + URLEncoder.encode(appName, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Hydra server " + hydraServer + " answered " + code);
            }
            JSONArray array = new JSONArray(read(connection.getInputStream()));
            LinkedHashSet<String> servers = new LinkedHashSet<String>();
            for (int i = 0; i < array.length(); i++) {
                servers.add(array.getString(i));
            }
            return servers;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) >= 0) {
                baos.write(buffer, 0, length);
            }
            return baos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
