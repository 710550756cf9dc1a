/*
 * Plain serializable holder for the title, text, link and image link of a share.
 */
package com.cyvorio.en.beans;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    public String shareTitle;
    public String shareContent;
    public String shareUrl;
    public String shareImageUrl;
}
