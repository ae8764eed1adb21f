package com.priralio.smart002v.version.data;

/**
 * Result of the version check: status "Y" when an update exists, "N" otherwise, with the new
 * version, its update type and the download address. getStatus returns the very String that was set.
 */
public class VersionInfoData {
    public VersionInfoData() {}

    String status;
    String newVersion;
    String type;
    String url;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
