/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * New contents are a temporary file in the cache dir until a folder's createFile stores them.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveApi {

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            File file = File.createTempFile("drive", null, client.getContext().getCacheDir());
            return new PendingResult<>(new DriveContentsResult(Status.SUCCESS, new DriveContents(file)));
        } catch (IOException e) {
            return new PendingResult<>(new DriveContentsResult(Status.INTERNAL_ERROR, null));
        }
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(client.getDriveFolder());
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }
}
