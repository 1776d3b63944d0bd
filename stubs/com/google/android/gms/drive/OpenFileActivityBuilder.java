/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * The file picker is the Play services app's screen, so it belongs to the host: build returns an
 * IntentSender whose intent (ACTION_PICK_FILE) carries, under EXTRA_DRIVE_IDS, the DriveIds of the
 * stored files of the asked mime types. The host answers onActivityResult with an Intent whose
 * extra "response_drive_id" holds the chosen DriveId.
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class OpenFileActivityBuilder {

    public static final String ACTION_PICK_FILE = "com.google.android.gms.drive.stub.PICK_FILE";
    public static final String EXTRA_DRIVE_IDS = "drive_ids";

    private List<String> mimeTypes;

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = Arrays.asList(mimeTypes);
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        ArrayList<DriveId> driveIds = new ArrayList<>();
        File[] metaFiles = client.getDriveFolder().listFiles();
        if (metaFiles != null) {
            Arrays.sort(metaFiles);
            for (File metaFile : metaFiles) {
                String name = metaFile.getName();
                if (!name.endsWith(".meta")) {
                    continue;
                }
                Properties meta = new Properties();
                try (InputStream in = new FileInputStream(metaFile)) {
                    meta.load(in);
                } catch (IOException e) {
                    continue;
                }
                if (mimeTypes == null || mimeTypes.contains(meta.getProperty("mimeType"))) {
                    driveIds.add(new DriveId(name.substring(0, name.length() - ".meta".length())));
                }
            }
        }
        Intent intent = new Intent(ACTION_PICK_FILE);
        intent.putParcelableArrayListExtra(EXTRA_DRIVE_IDS, driveIds);
        return PendingIntent.getActivity(client.getContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
