// Stand-in for the app's own HTTP backend (not available here): a small local server on the JDK's
// com.sun.net.httpserver and Gson. This class is the HTTP side: it routes `POST api/<name>` to Api,
// wraps the answer as {"success","error","result"}, and serves the files the answers point at
// (uploads, solid-colour PNGs, article pages).
package com.bratetix.cpm.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern IMG = Pattern.compile("/img/([0-9a-f]{6})\\.png");
    private static final Pattern PAGE = Pattern.compile("/page/(news|banner)/([^/]+)\\.html");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Api api;

    private BackendServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.api = new Api("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server on 127.0.0.1 and the given port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            BackendServer backend = new BackendServer(http, pool);
            http.createContext("/", backend::handle);
            http.setExecutor(pool);
            http.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code sent to this phone, as its owner would read it; null if none was sent. */
    /** Sets the server's clock (null: the system's), so that trainings can be saved on another day. */
    public void setClock(java.time.Clock clock) {
        api.clock = clock == null ? java.time.Clock.systemDefaultZone() : clock;
    }

    public String smsCode(String phone) {
        return api.smsCode(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
        Thread.currentThread().join(); // serve until the process is killed
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/") && method.equals("POST")) {
                answerApi(ex, path.substring("/api/".length()));
                return;
            }
            if (!method.equals("GET")) {
                send(ex, 405, "text/plain", bytes("method not allowed"));
                return;
            }
            Matcher m;
            Api.StoredFile file = path.startsWith("/files/") ? api.file(path.substring("/files/".length())) : null;
            if (file != null) {
                send(ex, 200, file.type, file.data);
            } else if ((m = IMG.matcher(path)).matches()) {
                send(ex, 200, "image/png", png(Integer.parseInt(m.group(1), 16), 48, 32));
            } else if ((m = PAGE.matcher(path)).matches() && api.page(m.group(1), m.group(2)) != null) {
                send(ex, 200, "text/html; charset=UTF-8", bytes(api.page(m.group(1), m.group(2))));
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        }
    }

    private void answerApi(HttpExchange ex, String name) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String token = ex.getRequestHeaders().getFirst("Authorization");
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object result;
            if (name.equals("uploadImg")) {
                result = api.uploadImg(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body), token);
            } else {
                JsonElement json = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                result = api.call(name, json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(), token);
            }
            reply.put("success", true);
            reply.put("error", "");
            reply.put("result", result);
        } catch (Api.Refusal r) {
            reply.put("success", false);
            reply.put("error", r.getMessage());
            reply.put("result", null);
        } catch (com.google.gson.JsonParseException e) {
            reply.put("success", false);
            reply.put("error", "请求格式错误");
            reply.put("result", null);
        }
        send(ex, 200, "application/json; charset=UTF-8", bytes(GSON.toJson(reply)));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** One form-data part: its file name (null for a plain field) and its bytes. */
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        byte[] delimiter = bytes("--" + b.group(1));
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, bytes("\r\n\r\n"), start);
            if (headerEnd >= 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Matcher n = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(headers);
                Matcher f = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bfilename=\"([^\"]*)\"").matcher(headers);
                int dataEnd = Math.max(headerEnd + 4, next - 2); // CRLF before the next delimiter
                byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
                if (n.find()) parts.put(n.group(1), new Part(f.find() ? f.group(1) : null, data));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int width, int height) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                raw.writeTo(z);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** Reads a data file from the class path (stubs/backend/data is put there under backend/). */
    static JsonElement data(String file) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + file)) {
            if (in == null) throw new IllegalStateException("missing data file /backend/" + file);
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
