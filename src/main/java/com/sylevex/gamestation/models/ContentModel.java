/*
 * A plain holder that Gson fills by reflection from the server's JSON objects. It has no setters
 * and no constructor logic, so a key missing from the JSON leaves its field null.
 */
package com.sylevex.gamestation.models;

/**
 * One item of the content server's list; the fields are named as its JSON keys so that Gson
 * fills them.
 */
public class ContentModel {

    /**
     * Every field is a String, ids and view counts included, and each name must match its JSON key
     * exactly for Gson to fill it; the getters return the values unchanged, null included.
     */
    private String content_id;
    private String content_title;
    private String category_title;
    private String content_image;
    private String content_url;
    private String content_duration;
    private String content_viewed;
    private String content_publish_date;
    private String content_type_id;
    private String content_type_title;
    private String content_user_role_id;
    private String user_role_title;
    private String content_orientation;

    public String getContent_id() {
        return content_id;
    }

    public String getContent_title() {
        return content_title;
    }

    public String getCategory_title() {
        return category_title;
    }

    public String getContent_image() {
        return content_image;
    }

    public String getContent_url() {
        return content_url;
    }

    public String getContent_duration() {
        return content_duration;
    }

    public String getContent_viewed() {
        return content_viewed;
    }

    public String getContent_publish_date() {
        return content_publish_date;
    }

    public String getContent_type_id() {
        return content_type_id;
    }

    public String getContent_type_title() {
        return content_type_title;
    }

    public String getContent_user_role_id() {
        return content_user_role_id;
    }

    public String getUser_role_title() {
        return user_role_title;
    }

    public String getContent_orientation() {
        return content_orientation;
    }
}
