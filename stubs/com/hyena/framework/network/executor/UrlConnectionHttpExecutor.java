// Stand-in for the maker's framework class
// com.hyena.framework.network.executor.UrlConnectionHttpExecutor: sends HTTP requests with
// java.net.HttpURLConnection (used by DataAcquirer and the download Downloader).
package com.hyena.framework.network.executor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnectionHttpExecutor {

    public HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /** GET; returns the response body. */
    public String doGet(String url) throws IOException {
        return readBody(openConnection(url));
    }

    /** POST of body with the given content type; returns the response body. */
    public String doPost(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = openConnection(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return readBody(connection);
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        try {
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            try {
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
            } finally {
                in.close();
            }
            return buffer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
