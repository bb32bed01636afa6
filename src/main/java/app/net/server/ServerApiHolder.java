/*
 * Holds one shared Retrofit client proxy for the lessons server API. It uses Gson to turn JSON
 * replies into objects.
 */
package app.net.server;

import com.evnovio.belraro.server.data.ServerApiData;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ServerApiHolder {

    public static final ServerApiHolder instance = null;

    /**
     * This is built once, when the class initializes. The system property is read only at that
     * time, so setting it later has no effect.
     */
    public static final ServerApiData serverApi = new Retrofit.Builder()
            // the system property "lessons.url" points the app at another server
            .baseUrl(System.getProperty("lessons.url", "https://app-server.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ServerApiData.class);

}
