/*
 * Stand-in for the OSS server, which can't be had here: a small working replacement on the JDK's
 * HttpServer, listening on a free loopback port. It answers the SDK's PutObject for bucket
 * demo-bucket by storing each object's bytes under its key. Point OSSUtils.setEndpoint at
 * endpoint().
 */
package oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalOssServer {
    private static final String BUCKET_PATH = "/demo-bucket/";
    /** The stored objects' bytes by key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalOssServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BUCKET_PATH, this::putObject);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void putObject(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        objects.put(exchange.getRequestURI().getPath().substring(BUCKET_PATH.length()), body);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
