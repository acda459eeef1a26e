// Stand-in for the recording SDK's upload service, not the real service: it receives the SDK's
// uploads under /sdk and keeps them in public lists a test can read.
//   GET  /sdk/session          session start (DeviceInfoRequest; everything in headers)
//   POST /sdk/crashlog         crash log (multipart part "crashLogMultipartFile")
//   POST /sdk/crashlog/backup  crash log sent again by a later attempt (same part)
//   POST /sdk/upload           zipped screens (part "zipMultipartFile"); the events JSON is in header
//                              requestJson, encrypted (decrypt() reads it)
// Every upload is answered 200 with a small JSON body and no cache headers; crashLogStatus lets a
// test make the first crash log attempt fail.
package com.torsavik.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SdkEndpoints implements HttpHandler {

    /** One received request: its path, headers (first value, names case-insensitive), raw body and multipart parts. */
    public static final class Upload {
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;
        public final Map<String, Part> parts;

        Upload(String path, Map<String, String> headers, byte[] body, Map<String, Part> parts) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.parts = parts;
        }
    }

    /** One multipart part. */
    public static final class Part {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final List<Upload> sessions = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> crashLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> crashLogBackups = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> zips = Collections.synchronizedList(new ArrayList<>());
    /** Status answered to POST /sdk/crashlog (recorded either way). */
    public volatile int crashLogStatus = 200;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.isEmpty() ? "" : values.get(0)));
            byte[] body = exchange.getRequestBody().readAllBytes();
            Upload upload = new Upload(path, headers, body, parts(headers.get("Content-Type"), body));
            int status = 200;
            switch (path) {
                case "/sdk/session":
                    sessions.add(upload);
                    break;
                case "/sdk/crashlog":
                    crashLogs.add(upload);
                    status = crashLogStatus;
                    break;
                case "/sdk/crashlog/backup":
                    crashLogBackups.add(upload);
                    break;
                case "/sdk/upload":
                    zips.add(upload);
                    break;
                default:
                    status = 404;
            }
            byte[] answer = (status == 200 ? "{\"success\":true}" : "{\"success\":false}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } finally {
            exchange.close();
        }
    }

    /** The events JSON of a zip upload: requestJson URL-decoded, Base64-decoded and decrypted with the app key. */
    public static String decrypt(String requestJson, String appKey) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        byte[] data = Base64.getDecoder().decode(URLDecoder.decode(requestJson, StandardCharsets.UTF_8));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    // multipart/form-data parts by name; bytes are carried through ISO-8859-1 unchanged.
    private static Map<String, Part> parts(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.startsWith("multipart/form-data")) return parts;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : text.split(Pattern.quote(boundary))) {
            int split = section.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = section.substring(0, split);
            String name = attribute(head, "name");
            if (name == null) continue;
            String data = section.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String type = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            }
            parts.put(name, new Part(attribute(head, "filename"), type, data.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        String key = " " + name + "=\"";
        int start = head.indexOf(key);
        if (start < 0) return null;
        start += key.length();
        return head.substring(start, head.indexOf('"', start));
    }
}
