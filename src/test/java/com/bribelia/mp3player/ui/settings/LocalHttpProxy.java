/*
 * Runs a loopback server for the length of each test that records the first line of every incoming
 * request in requests, skips the headers, and replies 503 with an empty body. before() opens the
 * socket on a free port, starts a daemon accept loop, saves the old http.proxyHost/http.proxyPort
 * values and points both properties at the socket. after() restores those values and closes the
 * socket, which makes the blocked accept() throw and ends the loop.
 */
package com.bribelia.mp3player.ui.settings;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the app's HTTP on this machine: a local proxy notes each request line and answers 503. */
public class LocalHttpProxy extends ExternalResource {
    /**
     * Filled by the accept thread while the test thread reads it, so a copy-on-write list lets
     * both work without locking.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private String oldHost, oldPort;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server
        // unreachable from other machines.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        // A daemon thread cannot keep the JVM alive if it is still blocked in accept().
        thread.setDaemon(true);
        thread.start();
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                requests.add(request.readLine());
                // Reads header lines until the blank line or end of stream, so the reply goes out
                // only after the request head is consumed; any body is not read.
                for (String header = request.readLine(); header != null && !header.isEmpty(); header = request.readLine()) ;
                client.getOutputStream().write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\n\r\n".getBytes());
            } catch (Exception closed) {
            }
        }
    }

    @Override
    protected void after() {
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        try {
            server.close();
        } catch (Exception ignored) {
        }
    }

    private static void restore(String key, String value) {
        // A null saved value means the property was unset, and setProperty rejects a null value,
        // so the property is cleared instead.
        if (value == null)
            System.clearProperty(key);
        else
            System.setProperty(key, value);
    }
}
