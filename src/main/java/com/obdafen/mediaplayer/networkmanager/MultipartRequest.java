/*
 * Sends one file plus optional text fields as a multipart POST through Volley and hands the reply
 * back as a string. The constructor stores its arguments, configures the builder and builds the
 * entity once. getBodyContentType and getBody both read that one entity, so the boundary in the
 * header always matches the one in the body bytes. parseNetworkResponse decodes the reply as
 * UTF-8, and deliverResponse passes the text to the listener.
 */
package com.obdafen.mediaplayer.networkmanager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.CharsetUtils;

public class MultipartRequest extends Request<String> {
    HttpEntity entity;
    /**
     * Filled by buildEntity and turned into entity at the end of the constructor; parts added to
     * the builder after that never reach the body.
     */
    MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    private String fieldName = "files";

    private long contentLength = 0;
    private Map<String, String> headers;
    private final Response.Listener<String> listener;
    private final File file;
    private final Map<String, String> textParams;

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, File file, long fileLength, Map<String,
            String> textParams, Map<String, String> headers, String fieldName) {
        // A multipart body needs a method that carries one.
        super(Method.POST, url, errorListener);

        this.listener = listener;
        this.file = file;
        this.contentLength = fileLength;
        this.textParams = textParams;
        this.headers = headers;
        this.fieldName = fieldName;

        // The mode and charset are set before any part is added. If the UTF-8 lookup throws, the
        // trace is printed and construction goes on with the builder's default charset.
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entityBuilder.setCharset(CharsetUtils.get("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // buildEntity must run before build(), because build() fixes the set of parts and the
        // boundary that the request will send.
        buildEntity();
        entity = entityBuilder.build();
    }

    private void buildEntity() {
        // The file part is always labelled image/jpg and named after the file itself, whatever the
        // file holds, so file must be non-null here.
        FileBody fileBody = new FileBody(file, ContentType.create("image/jpg"), file.getName());

        entityBuilder.addPart(fieldName, fileBody);

        // A null textParams map gives a file-only body; otherwise each entry becomes one text
        // part, added after the file part in the map's iteration order.
        if(textParams!=null) {
            Iterator iterator = textParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pairs = (Map.Entry<String, String>) iterator.next();
                entityBuilder.addTextBody(pairs.getKey(), pairs.getValue());
            }
        }
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null map replaces Volley's default headers whole; excuteMultipartJob passes null,
        // so its uploads use the defaults.
        return headers != null ? headers : super.getHeaders();
    }
    @Override
    public String getBodyContentType() {

        // The builder's content type includes the generated boundary, so this value matches the
        // bytes written by getBody().
        return entity.getContentType().getValue();
    }
    @Override
    public byte[] getBody() throws AuthFailureError {

        // The whole body, file included, is buffered in memory before sending. On an IOException
        // the error is logged and whatever bytes were written so far are returned.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            entity.writeTo(new CountingOutputStream(bos, contentLength));

        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        try {
            return Response.success(new String(response.data, "UTF-8"), getCacheEntry());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Used only if UTF-8 is reported unsupported; the bytes are then decoded with the
            // platform's default charset.
            return Response.success(new String(response.data), getCacheEntry());
        }
    }

    /**
     * Both write overrides forward straight to the wrapped stream. Overriding the array form
     * matters, because FilterOutputStream's own version would write the buffer one byte at a time.
     */
    public static class CountingOutputStream extends FilterOutputStream {
        private long bytesWritten;
        private long contentLength;

        public CountingOutputStream(final OutputStream out, long contentLength) {
            super(out);
            this.contentLength = contentLength;
            bytesWritten = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // Receives the string built in parseNetworkResponse and hands it to the listener given to
        // the constructor.
        listener.onResponse(response);
    }
}
