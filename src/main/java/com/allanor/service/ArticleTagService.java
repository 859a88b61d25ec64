/*
 * Builds a fixed headline-section ArticleTag with id "200" and HOT type; a new object is created
 * on every call.
 */
package com.allanor.service;

import com.allanor.model.ArticleTag;
import com.allanor.model.OldSectionType;

public class ArticleTagService {


    public static ArticleTag getTouTiaoTag() {
        ArticleTag tag = new ArticleTag();
        tag.setId("200");
        tag.setSectionType(OldSectionType.HOT);
        tag.setTitle("头条");
        return tag;
    }

}
