package cn.jpush.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jiguang.net.HttpResponse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpFetcherTest {

    private final List<ServerSocket> servers = new ArrayList<>();
    private final AtomicInteger hits = new AtomicInteger();

    @After
    public void tearDown() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
    }

    /**
     * A plain HTTP server on 127.0.0.1 giving every request the same answer. The header names
     * HttpFetcher sends are hidden in this build (empty), and com.sun.net.httpserver answers such
     * nameless header lines with 400, so this server reads past them.
     */
    private String serve(int status, byte[] body) throws IOException {
        final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        servers.add(server);
        final byte[] head = ("HTTP/1.1 " + status + " X\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // request line and headers: the answer doesn't depend on them
                    }
                    hits.incrementAndGet();
                    OutputStream out = socket.getOutputStream();
                    out.write(head);
                    out.write(body);
                    out.flush();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/f";
    }

    @Test
    public void answerOf200IsReturned() throws IOException {
        HttpResponse response = HttpFetcher.httpGet(serve(200, "ok".getBytes()), 1, 200);
        assertEquals(200, response.getResponseCode());
        assertEquals(1, hits.getAndSet(0));

        byte[] bytes = {1, 2, 3, 4, 5};
        assertArrayEquals(bytes, HttpFetcher.downloadBytes(serve(200, bytes), 1, 200, 1));
        assertEquals(1, hits.get());
    }

    /** About 1 s: httpGet waits 200 ms before each retry. */
    @Test
    public void failingFetchIsRetriedAndEndsInNull() throws IOException {
        // an error answer: asked once and retried twice, the last answer is returned
        assertEquals(500, HttpFetcher.httpGet(serve(500, new byte[0]), 2, 200).getResponseCode());
        assertEquals(3, hits.getAndSet(0));

        // no server: the failed tries give null
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        gone.close();
        assertNull(HttpFetcher.httpGet("http://127.0.0.1:" + gone.getLocalPort() + "/f", 1, 200));

        // an empty 200 answer fails at once: downloadBytes tries once in each of its three rounds, then gives null
        assertNull(HttpFetcher.downloadBytes(serve(200, new byte[0]), 1, 200, 3));
        assertEquals(3, hits.get());
    }
}
