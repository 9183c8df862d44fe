/*
 * Describes one downloaded file: the source URL, the local path, a free-form extra string, the
 * bytes received so far and the total size. Equality and hashing both use the joined text url +
 * file + extra, so two items match exactly when those concatenations match, whatever the other
 * fields hold.
 */
package com.talrizo.core.service.download;

import com.talrizo.core.model.BaseModel;

import java.io.File;

public class DownloadItem extends BaseModel {
    String extra;

    String file;

    boolean insertToSystem;

    private long length;

    private long lengthPrefer;

    String message;

    private long position;

    String url;

    /**
     * Finished means only that a file exists at the stored path; size and position are not
     * checked.
     */
    public static boolean isDownloadFinished(DownloadItem item) {
        return new File(item.getFile()).exists();
    }

    /**
     * Null-safe: a null item, item URL or argument gives false rather than an exception.
     */
    public static boolean isMatchUrl(DownloadItem item, String url) {
        return (item != null) && (item.getUrl() != null) && (url != null) && (url.equals(item.getUrl()));
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DownloadItem)) return false;

        if (object == this) {
            return true;
        }
        DownloadItem oth = (DownloadItem)object;
        return (url +file+extra).equals(oth.url +oth.file + oth.extra);
    }

    public String getExtra() {
        return this.extra;
    }

    public String getFile() {
        return this.file;
    }

    public long getLength() {
        return this.length;
    }

    /**
     * The known length wins when it is positive, otherwise the hint is used; length 0 with
     * lengthPrefer 500 gives 500.
     */
    public long getLengthPrefer() {
        if (length > 0L) return length;

        return lengthPrefer;
    }

    public String getMessage() {
        return this.message;
    }

    public long getPosition() {
        return this.position;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public int hashCode() {
        return (url+file+extra).hashCode();
    }

    public boolean isInsertToSystem() {
        return this.insertToSystem;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setInsertToSystem(boolean insertToSystem) {
        this.insertToSystem = insertToSystem;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLengthPrefer(long lengthPrefer) {
        this.lengthPrefer = lengthPrefer;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
