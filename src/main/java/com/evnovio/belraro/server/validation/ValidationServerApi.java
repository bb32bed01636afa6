/*
 * Retrofit declarations for validating a user and the app: checking a UID passed in the
 * Authorization header, posting activation data as a form, checking a special code and fetching
 * store entries for an app and version.
 */
package com.evnovio.belraro.server.validation;

import app.server.validation.ApplicationCheck;

import com.evnovio.belraro.server.model.ServerResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Server API for validation
 */
public interface ValidationServerApi {

    /**
     * Check UID
     *
     * @param authorization uid
     * @return server response
     */
    @GET("/v1/me")
    Call<ServerResponse> checkUid(@Header("Authorization") String authorization);


    /**
     * Activate
     *
     * @param uid         uid
     * @return server response
     */
    @FormUrlEncoded
    @POST("/v1/users/google")
    Call<ServerResponse> activate(
            @Field("uid") String uid,
            @Field("code") String code,
            @Field("productId") String productID,
            @Field("token") String token,
            @Field("email") String email,
            @Field("phone") String phone,
            @Field("name") String name,
            @Field("app") String appId
    );

    /**
     * Sends the code as a query parameter, and the reply body is converted to a Boolean.
     */
    @GET("/v1/code/check")
    Call<Boolean> checkSpecialCode(
            @Query("code") String code
    );

    /**
     * Both values go into the query string, and the reply is converted to a list of
     * ApplicationCheck entries.
     */
    @GET("/v1/store")
    Call<List<ApplicationCheck>> applicationCheck(
            @Query("app") String appId,
            @Query("version") String appVersion
    );
}
