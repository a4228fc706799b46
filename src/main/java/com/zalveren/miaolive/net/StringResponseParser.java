/*
 * Reads an okhttp response body fully into a String. parseBody returns that string to the base
 * ResponseParser.
 */
package com.zalveren.miaolive.net;

import com.zalveren.miaolive.util.IoUtils;

import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StringResponseParser extends ResponseParser {
    @Override
    protected Object parseBody(Response body) throws IOException {
        return parseString(body);
    }

    protected String parseString(Response body) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = body.body().byteStream();
            baos = new ByteArrayOutputStream();

            byte[] bytes = new byte[4096];
            int n;
            while ((n = is.read(bytes)) != -1) {
                baos.write(bytes, 0, n);
            }
        } finally {
            // Runs even when a read throws, so the body stream is closed on every path. Closing a
            // ByteArrayOutputStream has no effect, so its bytes are still readable below.
            IoUtils.closeQuietly(new Closeable[]{is, baos});
        }

        // Decodes with the platform default charset. This line is reached only when the read loop
        // finished without throwing.
        return new String(baos.toByteArray());
    }
}
