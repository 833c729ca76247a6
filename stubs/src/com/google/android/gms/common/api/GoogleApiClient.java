// Stand-in for Google Play Services' GoogleApiClient (not served here): a client that connects at
// once, since the stand-in services run in this process.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() marks the client connected and calls every ConnectionCallbacks.onConnected before it
 * returns; a connection never fails, so the OnConnectionFailedListener is never called.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * Ignored here; Play Services calls it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Every stand-in API is available to every client, so nothing is recorded.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<Runnable> disconnectActions = new ArrayList<Runnable>();
    private volatile boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(connectionCallbacks);
    }

    /**
     * The context the client was built with; the stand-in services reach the device through it.
     */
    public Context getContext() {
        return context;
    }

    /**
     * For the stand-in services: the action runs once, when the client next disconnects.
     */
    public synchronized void addDisconnectAction(Runnable action) {
        disconnectActions.add(action);
    }

    /**
     * Does nothing when already connected.
     */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectionCallbacks callbacks : connectionCallbacks) {
            // Play Services calls onConnected asynchronously after connect returns; here it runs
            // inside connect.
            callbacks.onConnected(null);
        }
    }

    /**
     * Location updates asked for through this client stop reaching their listeners.
     */
    public void disconnect() {
        List<Runnable> actions;
        synchronized (this) {
            connected = false;
            actions = new ArrayList<Runnable>(disconnectActions);
            disconnectActions.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
