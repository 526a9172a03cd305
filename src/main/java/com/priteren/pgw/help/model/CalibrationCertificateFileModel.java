/*
 * Plain mutable holder for one downloadable file: an int id, a display name, a source URL and a
 * local path. Each field is read and written through its own accessor pair, with no checks, and
 * unset fields keep Java's defaults of 0 and null.
 */
package com.priteren.pgw.help.model;

/**
 * 校准证书（手册）文件：下载任务 id、文件名、下载地址和本地路径
 */
public class CalibrationCertificateFileModel {

    private int id;
    private String name;
    private String url;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
