/*
 * Volley POST that builds a multipart/form-data body from the parts given by getDataParts, which
 * subclasses override together with the header hooks. The base hooks return empty maps, so a plain
 * instance sends only the closing boundary. Headers merge getExtraHeaders first and then
 * getUploadHeaders over them. The response body is decoded as UTF-8 text and passed to the
 * listener.
 */
package com.tordaza.external.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart/form-data POST: getDataParts() gives the file parts (part name to DataPart),
 * getExtraHeaders() extra headers sent with those of getUploadHeaders(); the response body is
 * delivered as a String.
 */
public abstract class MultipartRequest extends Request<Object>
{
    /**
     * One boundary per process, made from the hex of nanoTime at class load; every request uses it
     * in both the content type and the body.
     */
    private static final String BOUNDARY = "tordaza-" + Long.toHexString(System.nanoTime());
    public final Response.Listener<Object> listener;

    public MultipartRequest(String url, Response.Listener<Object> listener, Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    public HashMap<String, DataPart> getDataParts()
    {
        return new HashMap<>();
    }

    public HashMap<String, String> getExtraHeaders()
    {
        return new HashMap<>();
    }

    public HashMap<String, String> getUploadHeaders()
    {
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // putAll replaces equal keys, so an upload header wins over an extra header of the same
        // name.
        HashMap<String, String> headers = new HashMap<>(getExtraHeaders());
        headers.putAll(getUploadHeaders());
        return headers;
    }

    @Override
    public String getBodyContentType()
    {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // HashMap order, so parts are written in no fixed order. For example, part "file" with
        // file name "a.zip" is written as the boundary line, a Content-Disposition line with name
        // "file" and filename "a.zip", the Content-Type line, a blank line, the raw bytes and a
        // CRLF.
        for (Map.Entry<String, DataPart> part : getDataParts().entrySet()) {
            String head = "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + part.getValue().fileName + "\"\r\n"
                    + "Content-Type: " + part.getValue().mimeType + "\r\n\r\n";
            byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
            out.write(headBytes, 0, headBytes.length);
            out.write(part.getValue().data, 0, part.getValue().data.length);
            out.write('\r');
            out.write('\n');
        }
        // The delimiter with a trailing "--" marks the end of the body.
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    @Override
    protected void deliverResponse(Object response)
    {
        listener.onResponse(response);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response)
    {
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }
}
