package com.evnovio.belraro.server.data;

import m.f0;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ServerApiData {

     @GET
     @Streaming
     public Call<f0> getStreamOnFile(@Url String video_url);
}
