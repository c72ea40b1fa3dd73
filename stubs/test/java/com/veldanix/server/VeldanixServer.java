/*
 * Stand-in for the Veldanix server, which can't be had here: an HTTP server on loopback, on a free
 * port, that serves the files of one folder (stubs/veldanix: the policies, the promotion list and
 * a video) and points JSONLoader's server setting at itself while it runs. Any other path is a 404.
 */
package com.veldanix.server;

import com.sun.net.httpserver.HttpServer;
import com.veldanix.promotion.JSONLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class VeldanixServer implements AutoCloseable {

    public static final Path FILES = Paths.get("stubs/veldanix").toAbsolutePath();

    private final HttpServer server;

    public VeldanixServer() throws IOException {
        this(FILES);
    }

    public VeldanixServer(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.setProperty(JSONLoader.SERVER_URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty(JSONLoader.SERVER_URL_PROPERTY);
    }
}
