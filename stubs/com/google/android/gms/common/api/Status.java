/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * A call's status: success, or the error that stopped it.
 */
package com.google.android.gms.common.api;

public final class Status {

    public static final Status SUCCESS = new Status(0);
    public static final Status INTERNAL_ERROR = new Status(8);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
