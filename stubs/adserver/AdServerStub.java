/*
 * Stands in for the ad library's server (ad config and report upload), which is not reachable from
 * this build: a plain stand-in on loopback, on the JDK's com.sun.net.httpserver. It answers the
 * config path with the JSON it was given and keeps the bodies posted to the log path.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServerStub {
    /** The sample config, relative to the project folder. */
    public static final String SAMPLE_CONFIG = "stubs/adserver/sample-ad-config.json";
    private final String configJson;
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public AdServerStub(String configJson) {
        this.configJson = configJson;
    }

    /**
     * Reads the sample config from the project folder: the "basedir" system property (set by
     * Maven's test runner) or else the working folder.
     */
    public static String readSampleConfig() throws IOException {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("basedir", ""), SAMPLE_CONFIG)), StandardCharsets.UTF_8);
    }

    /** Port 0 takes any free port; getPort tells which. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ads/spot", exchange -> answer(exchange, 200, configJson));
        server.createContext("/ads/log", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "");
                return;
            }
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"code\":0}");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies received on the log path, oldest first. */
    public List<String> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
