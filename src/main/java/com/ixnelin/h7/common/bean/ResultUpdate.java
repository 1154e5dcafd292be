package com.ixnelin.h7.common.bean;

/**
 * Reply of checkAppLatestVersion: the newest version, its change log and where to download it.
 */
public class ResultUpdate extends BaseBean {
    private String version;
    private String changeLog;
    private String downloadAddress;

    public String getVersion() {
        return version;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }
}
