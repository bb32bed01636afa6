/*
 * Adapts Retrofit's callback for a list of ApplicationCheck records to a coroutine continuation. A
 * successful call resumes the waiting coroutine with the full Response, so the caller checks the
 * status code and body itself.
 */
package app.server.validation;

import java.util.List;

import kotlin.coroutines.Continuation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RawResponseCallback implements Callback<List<ApplicationCheck>> {

    public final Continuation continuation;

    public RawResponseCallback(Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onFailure(Call<List<ApplicationCheck>> call, Throwable t) {
        // On a network or conversion failure the continuation resumes with null, and the Throwable
        // is dropped, so callers must handle a null Response.
        continuation.resumeWith(null);
    }

    @Override
    public void onResponse(Call<List<ApplicationCheck>> call, Response<List<ApplicationCheck>> response) {
        continuation.resumeWith(response);
    }
}
