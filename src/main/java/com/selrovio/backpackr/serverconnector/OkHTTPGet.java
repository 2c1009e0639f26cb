/*
 * Sends a blocking HTTP GET through one reused OkHttp client and returns the response body as
 * text. Any non-2xx status closes the body and becomes an IOException whose message includes the
 * response.
 */
package com.selrovio.backpackr.serverconnector;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkHTTPGet {

    private OkHttpClient client = new OkHttpClient();

    public OkHTTPGet() {
    }

    /**
     * Runs on the calling thread and waits for the whole body, so call it off the main thread.
     */
    public String run(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }
}
