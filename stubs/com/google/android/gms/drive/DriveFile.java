/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * A stored file, opened to read it back.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                           DownloadProgressListener listener) {
        File file = new File(client.getDriveFolder(), driveId.getResourceId());
        if (!file.isFile()) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.INTERNAL_ERROR, null));
        }
        return new PendingResult<>(new DriveApi.DriveContentsResult(Status.SUCCESS, new DriveContents(file)));
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
