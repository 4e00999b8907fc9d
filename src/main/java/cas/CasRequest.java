/*
 * Wraps one Retrofit call. execute enqueues it and turns the result into at most one of three
 * callbacks: success with a body, an error parsed from the error body, or a transport failure.
 * cancel sets a flag that both Retrofit callbacks check, then cancels the call. The call itself is
 * only cancelled if execute ran first.
 */
package cas;

import com.google.gson.Gson;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import ua.lormelor.common.models.CasError;
import ua.lormelor.common.models.CasResponse;

import api.ApiClient;
import logging.Logger;

/**
 * One CAS play request for a stream, archive or timeshift URL: GET url gives the playback URL.
 * A failed answer carries {"type": ..., "message": ..., "details": ...}. After cancel() no callback
 * runs.
 */
public class CasRequest {

    private final String url;
    private Call<CasResponse> playCall;
    /**
     * Both Retrofit callbacks check this flag. Cancelling makes Retrofit report onFailure, and a
     * response that was already delivered can still arrive.
     */
    private boolean canceled = false;

    public CasRequest(String url, String tickUrl) {
        this.url = url;
    }

    public void execute(final Callback callback) {
        playCall = ApiClient.getApi().getCasPlay(url);
        playCall.enqueue(new retrofit2.Callback<CasResponse>() {
            @Override
            public void onResponse(Call<CasResponse> call, Response<CasResponse> response) {
                if (canceled) return;
                CasResponse body = response.body();
                // A successful status with no body is reported through onError, with the status
                // text as its message.
                if (response.isSuccessful() && body != null) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(parseError(response));
                }
            }

            @Override
            public void onFailure(Call<CasResponse> call, Throwable t) {
                if (canceled) return;
                Logger.log("cas onFailure %s", t);
                callback.onFailure();
            }
        });
    }

    /**
     * A body without a known type becomes a SIMPLE_TEXT error with its message, or with the HTTP
     * status text when there is none.
     */
    private static CasError parseError(Response<?> response) {
        CasError error = null;
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                // An empty body makes Gson return null, and unreadable JSON is caught here. Both
                // cases leave error null.
                error = new Gson().fromJson(errorBody.charStream(), CasError.class);
            } catch (Exception e) {
                Logger.log("cas error body %s", e);
            }
        }
        if (error != null && error.type != null) {
            return error;
        }
        // Example: {"message":"Denied"} without a type gives SIMPLE_TEXT "Denied". An empty 500
        // answer gives SIMPLE_TEXT with the status text.
        String message = (error != null && error.message != null) ? error.message : response.message();
        return new CasError(CasError.ErrorType.SIMPLE_TEXT, message, error != null ? error.details : null);
    }

    public void cancel() {
        canceled = true;
        if (playCall != null) playCall.cancel();
    }

    public interface Callback {
        void onSuccess(CasResponse response);

        void onError(CasError error);

        void onFailure();
    }
}
