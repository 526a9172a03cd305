/*
 * Serializable holder for a screenshot report's name, date, company, city, postal code and image
 * bytes; each accessor reads or writes one field directly, with no validation or formatting.
 */
package com.priteren.pgw.workbench.model;

import java.io.Serializable;

/**
 * 截图报告的内容：名称、日期、公司、城市、邮编和截图（PNG 字节）
 */
public class ScreenShot implements Serializable {
    private String name;
    private String date;
    private String company;
    private String city;
    private String postalCode;
    /**
     * Stores the array reference passed in, so the caller and this object share the same bytes.
     */
    private byte[] bitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public byte[] getBitmap() {
        return bitmap;
    }

    public void setBitmap(byte[] bitmap) {
        this.bitmap = bitmap;
    }
}
