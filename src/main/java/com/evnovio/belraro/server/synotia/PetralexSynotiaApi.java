package com.evnovio.belraro.server.synotia;

import app.subscribe.SubscribeRequestInfo;

import com.evnovio.belraro.server.model.ServerResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Server API
 */
public interface PetralexSynotiaApi {

    @GET("/v1/me")
    Call<ServerResponse> subCheck(@Header("Authorization") String authorization);


    //============= Subscribe Flow ============



    @FormUrlEncoded
    @POST("/v1/users/subscription-buy")
    Call<ServerResponse> buy(
            @Header("Authorization") String authorization,
            @Field("msisdn") String phoneNumber,
            @Field("appId") String appId,
            @Field("serviceId") String serviceId
    );


    /**
     * Subscribe request
     *
     * @param authorization Bearer
     * @param phoneNumber   User phone number
     * @param serviceId     User serviceId
     * @return server response with ID needed to unsubscribe, submit PIN etc.
     */
    @FormUrlEncoded
    @POST("/v1/users/subscription-phone")
    Call<SubscribeRequestInfo> subscribeRequest(
            @Header("Authorization") String authorization,
            @Field("msisdn") String phoneNumber,
            @Field("method") String method,
            @Field("serviceId") String serviceId
    );


    /**
     * Submit consent PIN
     *
     * @param authorization Bearer
     * @param pin           User confirmation
     * @param serverRef     serverRef which received on Subscription request
     * @return Server response
     */
    @FormUrlEncoded
    @POST("/v1/users/subscription-pin")
    Call<SubscribeRequestInfo> submitPin(
            @Header("Authorization") String authorization,
            @Field("pin") String pin,
            @Field("serverRef") String serverRef
    );



    /**
     * Activate (buy) code
     *
     * @param appId         application ID
     * @param serviceId     service Id
     * @param authorization Bearer
     * @param code          code to buy
     * @return Server response
     */
    @FormUrlEncoded
    @POST("/v1/users/code-activate")
    Call<ServerResponse> activateCode(
            @Header("Authorization") String authorization,
            @Field("msisdn") String phoneNumber,
            @Field("appId") String appId,
            @Field("serviceId") String serviceId,
            @Field("code") String code
    );


    /**
     * Unsubscribe request
     *
     * @param authorization Bearer
     * @param method        Subscribe method
     * @param phoneNumber   User phone number
     * @param serviceId     serviceId
     * @return Server response
     */
    @POST("/v1/users/subscription-cancel")
    @FormUrlEncoded
    Call<Object> unsubscribe(
            @Header("Authorization") String authorization,
            @Field("msisdn") String phoneNumber,
            @Field("serviceId") String serviceId,
            @Field("method") String method
    );
}
