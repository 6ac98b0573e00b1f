package com.selrezo.zallanex.model;

/**
 * A moving tip or guide: an article with its header, subtitle and image.
 */
public class ZallaNexTipsGuides {
    /**
     * Every field starts null and is filled only through its setter.
     */
    private String name;
    private String header;
    private String subtitle;
    private String imageUrl;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
