/*
 * Plain data bean for a themed-list book: id, shId, cover, author, intro, publisher and publish
 * date.
 */
package com.ixneren.reader;

import com.ixneren.microbookroom.foundation.template.list.AbsBean;

public class ThemeBook extends AbsBean {
    public String name;
    public long id;
    public String shId;
    public String coverImgUrl;
    public String author;
    public String intro;
    public String publisher;
    public String publishDate;
}
