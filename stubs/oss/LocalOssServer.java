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
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalOssServer {
    private static final String BUCKET_PATH = "/demo-bucket/";
    /** The stored objects' bytes by key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalOssServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BUCKET_PATH, this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"PUT".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        objects.put(exchange.getRequestURI().getPath().substring(BUCKET_PATH.length()), body);
        exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
        exchange.getResponseHeaders().add("x-oss-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
