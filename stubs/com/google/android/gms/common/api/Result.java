/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * The outcome of a call, with its status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
