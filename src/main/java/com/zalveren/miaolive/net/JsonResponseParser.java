/*
 * Reads the whole okhttp response body into a string and copies its top-level JSON fields into a
 * Response model. parseBody hands off to parseResponse, so the base ResponseParser receives a
 * Response object.
 */
package com.zalveren.miaolive.net;

import com.zalveren.miaolive.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser extends ResponseParser {
    @Override
    protected Object parseBody(okhttp3.Response body) throws IOException {
        return parseResponse(body);
    }

    protected Response parseResponse(okhttp3.Response body) throws IOException {
        InputStream inputStream = body.body().byteStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int n;
        while ((n = inputStream.read(bytes)) != -1) {
            bos.write(bytes, 0, n);
        }
        byte[] data = bos.toByteArray();
        // Decodes with the platform default charset, since no charset is passed.
        String source = new String(data);
        Response response = new Response();
        // Malformed JSON is only printed, and the Response is still returned with none of its
        // setters called, so callers get no exception.
        try {
            JSONObject jsonObject = new JSONObject(source);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            // optString returns a nested object or array as its JSON text, so data stays unparsed
            // for later handling.
            String dataString = jsonObject.optString("data");

            response.setCode(code);
            response.setMsg(msg);
            response.setData(dataString);
            response.setJsonStr(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }
}
