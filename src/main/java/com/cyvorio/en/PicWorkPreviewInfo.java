/*
 * Serializable holder for a list of picture-work entries, initially empty.
 */
package com.cyvorio.en;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片作业预览信息
 */
public class PicWorkPreviewInfo implements Serializable {
    public List<PicWorkInfo> picWorks = new ArrayList<>();

}
