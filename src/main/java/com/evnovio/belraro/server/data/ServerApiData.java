/*
 * Retrofit endpoint that fetches any given URL with @Streaming, so the response body is read
 * incrementally instead of being buffered whole.
 */
package com.evnovio.belraro.server.data;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ServerApiData {

     @GET
     @Streaming
     public Call<ResponseBody> getStreamOnFile(@Url String url);
}
