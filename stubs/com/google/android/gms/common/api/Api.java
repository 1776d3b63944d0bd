/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * An API that a client is built with.
 */
package com.google.android.gms.common.api;

public final class Api {

    public Api() {
    }
}
