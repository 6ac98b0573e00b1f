package com.selrezo.zallanex.model;

import java.util.Objects;

/**
 * A web resource kept in the hybrid cache: its URL, encoding and MIME type, and the file that holds
 * it. Two entries are equal when URL, encoding and MIME type are, whatever their file name: a listed
 * resource (no file yet) matches its indexed copy.
 */
public class NbWebResource {
    private String url;
    private String encoding;
    private String mimeType;
    private String fileName;

    public NbWebResource(String url, String encoding, String mimeType, String fileName) {
        this.url = url;
        this.encoding = encoding;
        this.mimeType = mimeType;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NbWebResource))
            return false;
        NbWebResource resource = (NbWebResource) other;
        // The file name is left out so that a listed entry without a file matches its cached copy;
        // hashCode must leave it out too.
        return Objects.equals(url, resource.url) && Objects.equals(encoding, resource.encoding)
                && Objects.equals(mimeType, resource.mimeType);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so the two agree in hash sets and maps, and a
        // changed file name keeps the hash.
        return Objects.hash(url, encoding, mimeType);
    }
}
