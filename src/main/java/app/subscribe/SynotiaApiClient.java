/*
 * Provides one shared Retrofit proxy for the subscription server's API. It uses Gson to convert
 * replies, and its base URL can be overridden by a system property.
 */
package app.subscribe;

import com.evnovio.belraro.server.synotia.PetralexSynotiaApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class SynotiaApiClient {

    public static final SynotiaApiClient instance = new SynotiaApiClient();

    /**
     * This is created once, during class initialization. Changing the system property afterwards
     * does not move the client to another server.
     */
    public static final PetralexSynotiaApi api = new Retrofit.Builder()
            // the system property "synotia.url" points the app at another server
            .baseUrl(System.getProperty("synotia.url", "https://subscription-api.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PetralexSynotiaApi.class);
}
