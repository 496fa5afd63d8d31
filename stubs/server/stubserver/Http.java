/*
 * Part of the stub server that stands in for the service's servers (see StubServer): one parsed request and
 * the answers its endpoints give (text, JSON, XML), with the digest and escaping they share.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Static helpers only: the private constructor keeps the class from being instantiated, and every
 * endpoint builds its answers through answer() and its wrappers.
 */
final class Http {
    private Http() {
    }

    /** One request as the endpoints see it. */
    static final class Call {
        final String method;
        /** The path without the query, e.g. "/usercommand.php". */
        final String path;
        /** The host name the client asked for (Host header, without a port). */
        final String host;
        /**
         * Set by whoever builds the Call; the constructor takes it as given and does not derive it
         * from the request.
         */
        final boolean secure;
        /**
         * Decoded query pairs. A name that repeats keeps only its last value.
         */
        final Map<String, String> query;
        /** The url-encoded form of a POST body; empty for other bodies. */
        final Map<String, String> form;
        final String body;
        final RecordedRequest request;

        /**
         * For example, path "/usercommand.php?c=x&uid=1" with Host "Example.COM:8443" gives path
         * "/usercommand.php", query {c=x, uid=1} and host "example.com".
         */
        Call(RecordedRequest request, boolean secure) {
            this.request = request;
            this.secure = secure;
            this.method = request.getMethod();
            // A request without a path is treated as "/", so the splitting below never sees null.
            String full = request.getPath() == null ? "/" : request.getPath();
            int q = full.indexOf('?');
            this.path = q < 0 ? full : full.substring(0, q);
            this.query = parsePairs(q < 0 ? "" : full.substring(q + 1));
            String hostHeader = request.getHeader("Host");
            String h = hostHeader == null ? "" : hostHeader.toLowerCase(Locale.ROOT);
            int colon = h.indexOf(':');
            this.host = colon < 0 ? h : h.substring(0, colon);
            // Reading drains the recorded body buffer, so endpoints must use this field rather
            // than read the request again.
            this.body = request.getBody().readUtf8();
            String type = request.getHeader("Content-Type");
            // startsWith lets a "; charset=utf-8" suffix through, and lowercasing makes the match
            // case-insensitive. JSON or other bodies leave form empty, so a param() lookup falls
            // back to the query.
            this.form = type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")
                    ? parsePairs(body) : Collections.<String, String>emptyMap();
        }

        /** A parameter from the form, else from the query. */
        String param(String name) {
            // When a name is in both the form and the query, the form's value wins.
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        String param(String name, String fallback) {
            String v = param(name);
            return v == null ? fallback : v;
        }
    }

    /**
     * Empty pieces are skipped and a name without "=" maps to "". A repeated name replaces the
     * earlier value but keeps the earlier position: "a=1&&b&a=2" gives {a=2, b=""}.
     */
    static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return pairs;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            pairs.put(name, value);
        }
        return pairs;
    }

    private static String decode(String s) {
        try {
            // URLDecoder turns "+" into a space and %xx into bytes. A malformed escape such as
            // "%zz" throws IllegalArgumentException, so the raw text is kept.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static MockResponse answer(int code, String contentType, String body) {
        return new MockResponse()
                .setResponseCode(code)
                .setHeader("Content-Type", contentType)
                .setBody(body);
    }

    static MockResponse text(int code, String body) {
        return answer(code, "text/plain; charset=utf-8", body);
    }

    static MockResponse json(int code, String body) {
        return answer(code, "application/json; charset=utf-8", body);
    }

    static MockResponse xml(int code, String body) {
        return answer(code, "text/xml; charset=utf-8", body);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking the byte before "%02x" gives two lowercase hex digits per byte, 32
                // characters in all. CommandApi compares keys ignoring case.
                hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    static String xmlEscape(String s) {
        if (s == null) {
            return "";
        }
        // "&" must be replaced first. Otherwise the "&" of the entities added after it would be
        // escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** A JSON string literal, with its quotes; null gives null. */
    static String jsonString(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (ch < 0x20) {
                        out.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
                    } else {
                        out.append(ch);
                    }
            }
        }
        return out.append('"').toString();
    }
}
