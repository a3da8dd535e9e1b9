/*
 * Holds a post preview: content, publish time, image paths and reply count. Its getters pass each
 * text through PPTextUtil so a missing value reads as an empty string, while the public fields
 * still hold the raw values.
 */
package com.velvivia.play.vo.zdw;

import java.util.Arrays;

public class PPBbs {
    public String content; //自由行
    public String publishTime; //3天前
    public String[] images;
    public String replytNum; //0

    public String getContent() {
        return PPTextUtil.getNotNullText(content);
    }

    
    public String getPublishTime() {
        return PPTextUtil.getNotNullText(publishTime);
    }

    
    public String getReplytNum() {
        return PPTextUtil.getNotNullText(replytNum);
    }

    
    @Override
    public String toString() {
        // Arrays.toString prints null for a missing images array instead of throwing.
        return "PPBbs [content=" + content + ", publishTime=" + publishTime
                + ", images=" + Arrays.toString(images) + ", replytNum="
                + replytNum + "]";
    }
    
}
