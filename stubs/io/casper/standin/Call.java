// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the servers that can't be had here: one request as a route sees it. Params come
 * from the query string, a urlencoded form or the text fields of a multipart form.
 */
public class Call {

    private final HttpExchange mExchange;
    private final byte[] mBody;
    private final Map<String, String> mParams = new HashMap<String, String>();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();

    Call(HttpExchange exchange) throws IOException {
        mExchange = exchange;
        mBody = IOUtils.toByteArray(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery());
        String contentType = header("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(mBody, StandardCharsets.UTF_8));
        } else if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    public String path() {
        return mExchange.getRequestURI().getPath();
    }

    public String param(String name) {
        return mParams.get(name);
    }

    public String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    public byte[] file(String name) {
        return mFiles.get(name);
    }

    private void parseForm(String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            mParams.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Splits the body at the boundary; a part with a filename is a file, any other a field.
     * ISO-8859-1 maps each byte to one char, so file bytes survive the string search.
     */
    private void parseMultipart(String boundary) {
        String body = new String(mBody, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = body.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (body.startsWith("--", partStart)) {
                break;
            }
            int next = body.indexOf(delimiter, partStart);
            if (next < 0) {
                break;
            }
            String part = body.substring(partStart + 2, next - 2);
            int headersEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headersEnd);
            byte[] content = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                mFiles.put(name, content);
            } else {
                mParams.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String attribute) {
        String marker = " " + attribute + "=\"";
        int index = headers.indexOf(marker);
        if (index < 0) {
            return null;
        }
        int valueStart = index + marker.length();
        return headers.substring(valueStart, headers.indexOf('"', valueStart));
    }

}
