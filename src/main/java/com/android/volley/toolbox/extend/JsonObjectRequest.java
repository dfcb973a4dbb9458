package com.android.volley.toolbox.extend;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose response body is parsed into a Gson JsonObject. The three-argument
 * constructor uses POST.
 */
public class JsonObjectRequest extends Request<JsonObject> {

    private Response.Listener<JsonObject> mListener;
    private Response.ErrorListener mErrorListener;
    private String mUrl;

    /**
     * Charset for request.
     */
    protected static final String PROTOCOL_CHARSET = "utf-8";

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request {@link Method} to use
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonObjectRequest(int method, String url, Response.Listener<JsonObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Creates a new request with POST method.
     *
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonObjectRequest(String url, Response.Listener<JsonObject> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, listener, errorListener);
    }

    @Override
    protected void deliverResponse(JsonObject response) {
        // With no listener, the parsed response is dropped without error.
        if (getListener() != null) {
            getListener().onResponse(response);
        }
    }

    public Response.ErrorListener getErrorListener() {
        // An error listener set through the setter takes over from the one given to the
        // constructor. Until then, the base class's listener is used.
        return mErrorListener != null ? mErrorListener : super.getErrorListener();
    }

    public Response.Listener<JsonObject> getListener() {
        return mListener;
    }

    public String getUrl() {
        // A URL set through the setter takes over from the constructor URL. Until then, the base
        // class's URL is used.
        return mUrl != null ? mUrl : super.getUrl();
    }


    public void setListener(Response.Listener<JsonObject> listener) {
        this.mListener = listener;
    }


    public void setErrorListener(Response.ErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public Map<String, File> getFileParams() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        Map<String, File> fileParams = getFileParams();
        // The base method returns null, so the default content type applies. A subclass that
        // returns any non-null map switches to multipart.
        if (fileParams != null) {
            return "multipart/form-data;";
        }
        return super.getBodyContentType();
    }


    @Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
        Response<JsonObject> result;
        try {
            // Decodes with the charset from the response headers, falling back to utf-8 when none
            // is given.
            String jsonString =
                    new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(jsonString);
            // getAsJsonObject throws when the root is not an object. The catch below turns that
            // into a ParseError.
            result = Response.success(je == null ? null : je.getAsJsonObject(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }


}
