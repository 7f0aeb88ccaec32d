/*
 * Opens HttpURLConnections for GET, POST and PUT with Authorization and Accept headers set. POST
 * and PUT also serialise a body to JSON with Gson and write it as UTF-8 before returning. The
 * caller then passes the connection to checkResponse, which turns any non-2xx status into a
 * ServiceException, and to readBody for the text. The returned connection belongs to the caller
 * and is not disconnected here.
 */
package com.dravavik.commons.net;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON requests with an Authorization header over HttpURLConnection.
 */
public final class HttpHelper {

    /**
     * The message of the ServiceException for a refused login (401 or 403), which the sync
     * service compares to report an authentication failure.
     */
    public static final String AUTH_FAILURE = "com.android.volley.AuthFailureError";

    /**
     * Only static methods are offered, so no instances are made.
     */
    private HttpHelper() {
    }

    public static HttpURLConnection get(String url, String authHeader) throws IOException {
        return open("GET", url, authHeader);
    }

    public static HttpURLConnection post(String url, Object body, String authHeader) throws IOException {
        return send("POST", url, body, authHeader);
    }

    public static HttpURLConnection put(String url, Object body, String authHeader) throws IOException {
        return send("PUT", url, body, authHeader);
    }

    /**
     * Throws a ServiceException unless the response status is 2xx.
     */
    public static void checkResponse(HttpURLConnection connection) throws ServiceException, IOException {
        // getResponseCode sends the request if it has not gone yet, and throws IOException when no
        // response can be read.
        int status = connection.getResponseCode();
        // The auth check comes first so that 401 and 403 carry AUTH_FAILURE instead of the generic
        // message below.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new ServiceException(AUTH_FAILURE);
        }
        if (status < 200 || status >= 300) {
            // For example, a 500 answer becomes "HTTP 500 Internal Server Error", or whatever text
            // the server sent.
            throw new ServiceException("HTTP " + status + " " + connection.getResponseMessage());
        }
    }

    /**
     * The response body, read as UTF-8.
     */
    public static StringBuilder readBody(HttpURLConnection connection) throws IOException {
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            // Reads in chunks of up to 4096 chars until end of stream. Try-with-resources closes
            // the stream even when a read throws.
            while ((read = reader.read(buffer)) != -1) {
                body.append(buffer, 0, read);
            }
        }
        return body;
    }

    private static HttpURLConnection open(String method, String url, String authHeader) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // A header value must be a single line.
        connection.setRequestProperty("Authorization", authHeader.replace("\n", ""));
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    private static HttpURLConnection send(String method, String url, Object body, String authHeader) throws IOException {
        HttpURLConnection connection = open(method, url, authHeader);
        // This must come before getOutputStream, and all headers must be set before it, because
        // opening the output stream connects.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        // Closing the stream ends the body. The server's answer is read later through
        // checkResponse or readBody.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json);
        }
        return connection;
    }
}
