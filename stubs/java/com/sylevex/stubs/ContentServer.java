/*
 * Stand-in for the game corner's content server (not part of the app; the real server is not
 * rebuilt). A small HTTP server on this machine's loopback that answers GET /api/content with the
 * content list of stubs/content/content.json and serves the other files under stubs/content/
 * (the items' images under images/, their pages under games/) by path. start() points
 * com.sylevex.gamestation.Config at it.
 */
package com.sylevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sylevex.gamestation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ContentServer {

    /** The data, relative to the project dir (the working dir of the tests and the start). */
    private static final Path ROOT = Paths.get("stubs", "content");
    private static HttpServer server;

    private ContentServer() {
    }

    /**
     * Starts the server, once, on the port of Config's default URL, or on a free port when that
     * one is taken, and points Config at it. Returns the base URL.
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                InetAddress loopback = InetAddress.getLoopbackAddress();
                try {
                    server = HttpServer.create(new InetSocketAddress(loopback, URI.create(Config.SERVER_URL).getPort()), 0);
                } catch (BindException taken) {
                    server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/api/content", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    send(exchange, ROOT.resolve("content.json"));
                }
            });
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    send(exchange, ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize());
                }
            });
            server.start();
            Config.setServerUrl("http://localhost:" + server.getAddress().getPort() + "/");
        }
        return Config.SERVER_URL;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void send(HttpExchange exchange, Path file) throws IOException {
        if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            exchange.close();
            return;
        }
        String name = file.getFileName().toString();
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
