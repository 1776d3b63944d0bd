/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * A result that reaches its callback on the main thread, as the real client's do.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
