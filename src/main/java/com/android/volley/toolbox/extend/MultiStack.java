/*
 * Sends a Volley request through HttpURLConnection and returns the reply as an HttpResponse.
 * executeRequest sets timeouts and the merged headers, then hands the connection to
 * setMethodAndBody, which chooses the HTTP verb. For verbs that carry a body, setMethodAndBody
 * writes either Volley's own body or, when the request is a JsonObjectRequest with a non-null file
 * map, a body built by multipart. multipart decodes the URL-encoded form body back into text parts
 * and adds one part per file, reading every file fully into memory through readAll. The reply body
 * is read the same way, and the connection is disconnected on every path.
 */
package com.android.volley.toolbox.extend;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HttpURLConnection stack: requests with file params ({@link JsonObjectRequest#getFileParams()})
 * go as multipart/form-data (one part per text param, one file part per file), the others as
 * Volley builds their body (form POST). Cookies go through the default java.net.CookieHandler.
 */
public class MultiStack extends BaseHttpStack {
    /**
     * Line ending for every multipart header line and boundary line, since multipart/form-data
     * requires CR LF.
     */
    private static final String CRLF = "\r\n";

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // The request's headers are copied over the additional ones, so on a duplicate name
            // the request's own value wins.
            Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
            headers.putAll(request.getHeaders());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // This must come after the headers are set, because writing the body connects the
            // request and HttpURLConnection then rejects setRequestProperty with
            // IllegalStateException.
            setMethodAndBody(connection, request);

            // getResponseCode sends the request if nothing has been written yet and blocks until
            // the status line arrives; -1 means the reply was not valid HTTP.
            int code = connection.getResponseCode();
            if (code == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            List<Header> responseHeaders = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, and skipping it keeps
                // only real headers.
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        responseHeaders.add(new Header(entry.getKey(), value));
                    }
                }
            }
            // By HTTP rules these replies have no body, so no stream is read and the response is
            // built from headers only; for example, a 304 to a conditional GET returns here.
            if (request.getMethod() == Request.Method.HEAD || (code >= 100 && code < 200) || code == 204 || code == 304) {
                return new HttpResponse(code, responseHeaders);
            }
            InputStream in;
            // getInputStream throws for status codes of 400 and above, so the error stream
            // supplies the server's error body instead; that stream may be null when the server
            // sent none.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            // A missing stream becomes an empty array, so the response always has a non-null body
            // here.
            return new HttpResponse(code, responseHeaders, in == null ? new byte[0] : readAll(in));
        } finally {
            // Runs on every path, including exceptions; by this point any body has already been
            // copied into memory.
            connection.disconnect();
        }
    }

    /**
     * Only POST, PUT, PATCH and unknown method constants reach the body code below; every verb
     * that takes no body returns from the switch.
     */
    private static void setMethodAndBody(HttpURLConnection connection, Request<?> request)
            throws IOException, AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.GET:
            // DEPRECATED_GET_OR_POST is always sent as GET here, so it never carries a body.
            case Request.Method.DEPRECATED_GET_OR_POST:
                connection.setRequestMethod("GET");
                return;
            case Request.Method.DELETE: connection.setRequestMethod("DELETE"); return;
            case Request.Method.HEAD: connection.setRequestMethod("HEAD"); return;
            case Request.Method.OPTIONS: connection.setRequestMethod("OPTIONS"); return;
            case Request.Method.TRACE: connection.setRequestMethod("TRACE"); return;
            case Request.Method.PUT: connection.setRequestMethod("PUT"); break;
            case Request.Method.PATCH: connection.setRequestMethod("PATCH"); break;
            // Any other constant, POST included, is sent as POST.
            default: connection.setRequestMethod("POST"); break;
        }
        // Only a JsonObjectRequest can supply files; for any other request, or when the map is
        // null, the body goes out exactly as Volley built it.
        Map<String, File> files = request instanceof JsonObjectRequest
                ? ((JsonObjectRequest) request).getFileParams() : null;
        byte[] body;
        String contentType;
        if (files != null) {
            // The boundary is four dashes followed by the UUID's 32 hex digits without its dashes,
            // 36 characters in all, which makes it unlikely to appear inside file data.
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            // getBody supplies the URL-encoded text params, and multipart decodes them again as
            // UTF-8.
            body = multipart(boundary, request.getBody(), "UTF-8", files);
            contentType = "multipart/form-data; boundary=" + boundary;
        } else {
            body = request.getBody();
            contentType = request.getBodyContentType();
        }
        // A null body is sent as zero bytes, so a POST without params still goes out with
        // Content-Length 0.
        if (body == null) {
            body = new byte[0];
        }
        connection.setDoOutput(true);
        // Fixed-length mode sends Content-Length up front and streams without buffering; writing
        // more or fewer than body.length bytes makes the connection throw.
        connection.setFixedLengthStreamingMode(body.length);
        connection.setRequestProperty("Content-Type", contentType);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
    }

    /** The text fields come from Volley's UTF-8 form body (getParams is not reachable from here). */
    private static byte[] multipart(String boundary, byte[] formBody, String encoding, Map<String, File> files)
            throws IOException {
        // The whole body is built in memory, so memory use grows with the total size of the files.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (formBody != null && formBody.length > 0) {
            // Splits on '&' into name=value pairs, and URLDecoder also turns '+' into a space; for
            // example "a=1&b=x+y" gives part a with "1" and part b with "x y".
            for (String pair : new String(formBody, encoding).split("&")) {
                // A pair without '=' becomes a field with that name and an empty value.
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding);
                writeText(out, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + quote(name) + "\"" + CRLF
                        + "Content-Type: text/plain; charset=" + encoding + CRLF + CRLF);
                out.write(value.getBytes(encoding));
                writeText(out, CRLF);
            }
        }
        // One part per map entry: the key is the form field name and the file's own name is the
        // filename.
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // The content type is guessed from the file extension, and an unknown one falls back
            // to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            writeText(out, "--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + quote(entry.getKey())
                    + "\"; filename=\"" + quote(file.getName()) + "\"" + CRLF
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF);
            InputStream in = new FileInputStream(file);
            try {
                out.write(readAll(in));
            } finally {
                in.close();
            }
            // Each part's data ends with CRLF before the next boundary line.
            writeText(out, CRLF);
        }
        // The closing boundary has two trailing dashes and is written even when no part was, so an
        // empty input still yields a well-formed body.
        writeText(out, "--" + boundary + "--" + CRLF);
        return out.toByteArray();
    }

    /**
     * Percent-encodes double quotes, CR and LF so that a name cannot end the quoted header value
     * or start a new header line.
     */
    private static String quote(String s) {
        return s.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        // Header text is always UTF-8, whatever encoding multipart was given.
        out.write(text.getBytes("UTF-8"));
    }

    /**
     * Copies the stream to its end in 8 KB chunks and then closes it, so callers must not use the
     * stream afterwards.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
