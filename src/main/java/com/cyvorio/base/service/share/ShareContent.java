package com.cyvorio.base.service.share;

/**
 * A web page to share: title, text, description, preview image and link.
 */
public class ShareContent {
    public String title;
    public String text;
    public String description;
    public String imageUrl;
    public String url;
}
