package com.tordaza.external.volley.toolbox;

import com.tordaza.external.volley.o;
import com.tordaza.external.volley.r;
import com.tordaza.external.volley.t;
import com.tordaza.external.volley.u;
import com.tordaza.external.volley.v;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart/form-data POST: h() gives the file parts (part name to j), e() extra headers sent with
 * those of f(); the response body is delivered as a String.
 */
public abstract class k extends r
{
    private static final String BOUNDARY = "tordaza-" + Long.toHexString(System.nanoTime());
    public final u listener;

    public k(String url, u listener, t errorListener)
    {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    public HashMap h()
    {
        return new HashMap();
    }

    public HashMap e()
    {
        return new HashMap();
    }

    @Override
    public Map<String, String> getHeaders()
    {
        HashMap<String, String> headers = new HashMap<>(e());
        headers.putAll(f());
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
        for (Object entry : h().entrySet()) {
            Map.Entry<String, j> part = (Map.Entry<String, j>) entry;
            String head = "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + part.getValue().fileName + "\"\r\n"
                    + "Content-Type: " + part.getValue().mimeType + "\r\n\r\n";
            byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
            out.write(headBytes, 0, headBytes.length);
            out.write(part.getValue().data, 0, part.getValue().data.length);
            out.write('\r');
            out.write('\n');
        }
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    @Override
    public void a(Object response)
    {
        listener.a(response);
    }

    @Override
    public v a(o response)
    {
        return new v(new String(response.a, StandardCharsets.UTF_8), g.a(response));
    }
}
