/*
 * Stand-in for Google Play services' Drive client (not served by any registry here; the real one needs the
 * Play services app and Google's server). The Drive is a folder under the app's files dir.
 * The title and mime type of a file to create.
 */
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private final String title;
    private final String mimeType;

    private MetadataChangeSet(Builder builder) {
        title = builder.title;
        mimeType = builder.mimeType;
    }

    String getTitle() {
        return title;
    }

    String getMimeType() {
        return mimeType;
    }

    public static class Builder {
        private String title = "";
        private String mimeType = "application/octet-stream";

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
