/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * The client: connect succeeds when the Drive folder can be made, and reports on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;

public class GoogleApiClient {

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context.getApplicationContext();
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListener = builder.connectionFailedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File folder = getDriveFolder();
                if (folder.isDirectory() || folder.mkdirs()) {
                    connected = true;
                    connectionCallbacks.onConnected(null);
                } else {
                    connectionFailedListener.onConnectionFailed(
                            new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The folder that holds this device's Drive. */
    public File getDriveFolder() {
        return new File(context.getFilesDir(), "drive");
    }

    public Context getContext() {
        return context;
    }

    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
