/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * createFile stores the contents as a new file each time: the contents under a new number, and
 * the title and mime type beside it in "<number>.meta".
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

public class DriveFolder {

    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        synchronized (DriveFolder.class) {
            try {
                int number = 1;
                while (new File(folder, String.valueOf(number)).exists()) {
                    number++;
                }
                File file = new File(folder, String.valueOf(number));
                Files.move(contents.getFile().toPath(), file.toPath());
                Properties meta = new Properties();
                meta.setProperty("title", changeSet.getTitle());
                meta.setProperty("mimeType", changeSet.getMimeType());
                try (OutputStream out = new FileOutputStream(new File(folder, number + ".meta"))) {
                    meta.store(out, null);
                }
                return new PendingResult<>(new DriveFileResult(Status.SUCCESS));
            } catch (IOException e) {
                return new PendingResult<>(new DriveFileResult(Status.INTERNAL_ERROR));
            }
        }
    }

    public static class DriveFileResult implements Result {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
