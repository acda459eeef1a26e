package com.tordaza.external.volley.toolbox;

/**
 * One file part of a multipart request: file name, content and content type.
 */
public final class DataPart
{
    public final String fileName;
    public final byte[] data;
    public final String mimeType;

    public DataPart(String fileName, byte[] data, String mimeType)
    {
        this.fileName = fileName;
        // The array is kept as given and written unchanged into the request body.
        this.data = data;
        this.mimeType = mimeType;
    }
}
