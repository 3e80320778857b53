package com.renvanex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the update server, which can't be had here: HTTP on 127.0.0.1 over a folder of APKs
 * named by version ("1.0.apk"). The check answers as handleCheckResult documents, with the jbsdiff
 * patch from the caller's version to the newest, served at /patch/FROM/TO.
 */
public class UpdateServerStub {
    private final HttpServer server;
    private final File apkDir;
    private final int updateType;

    /** updateType: 1 forced, 0 optional. */
    public UpdateServerStub(File apkDir, int updateType) throws IOException {
        this.apkDir = apkDir;
        this.updateType = updateType;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/needApkDiffUpdate", this::check);
        server.createContext("/patch/", this::patch);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String patchUrl(String from, String to) {
        return url() + "/patch/" + from + "/" + to;
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        String version = "";
        for (String param : exchange.getRequestURI().getQuery().split("&")) {
            if (param.startsWith("version=")) {
                version = param.substring("version=".length());
            }
        }
        String newest = version;
        for (String name : apkDir.list()) {
            String candidate = name.substring(0, name.length() - ".apk".length());
            if (compare(candidate, newest) > 0) {
                newest = candidate;
            }
        }
        String data = "";
        if (!newest.equals(version) && new File(apkDir, version + ".apk").exists()) {
            String url = patchUrl(version, newest);
            data = String.format("{\"updateVersion\":\"%s\",\"updateUrl\":\"%s\",\"updateHttpsUrl\":\"%s\",\"updatePatchSize\":%d,\"updateType\":%d}",
                    newest, url, url, diff(version, newest).length, updateType);
        }
        send(exchange, 200, ("{\"code\":0,\"message\":\"ok\",\"data\":[" + data + "]}").getBytes("UTF-8"));
    }

    private void patch(HttpExchange exchange) throws IOException {
        String[] versions = exchange.getRequestURI().getPath().split("/");
        send(exchange, 200, diff(versions[2], versions[3]));
    }

    private byte[] diff(String from, String to) throws IOException {
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        try {
            Diff.diff(read(from), read(to), patch);
        } catch (Exception e) {
            throw new IOException(e);
        }
        return patch.toByteArray();
    }

    private byte[] read(String version) throws IOException {
        return Files.readAllBytes(new File(apkDir, version + ".apk").toPath());
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Dotted version numbers, part by part: 1.10 is newer than 1.9. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
