/*
 * Holds one news item, exposed both as public fields and through getters and setters for most of
 * them. Its three constructors fill overlapping subsets of fields. The first sets read and is_hot
 * but leaves modelid at 0. The second sets is_hot and modelid but not read. The third sets modelid
 * and favoriteId but leaves read and is_hot at 0. Any field a constructor skips keeps its default:
 * 0 for ints, null for Strings, and an empty list for NewsImages. Because the class is
 * Serializable, whatever ArrayList a caller puts in NewsImages is written out with it.
 */
package com.elsavia.xiaoya.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsData implements Serializable {

    /**
     * Neither read nor is_hot has a getter or setter, so code reaches them only through these
     * public fields.
     */
    public int    read;
    public int    is_hot;
    public int    NewsId;
    public String NewsTitle;
    public String NewsFrom;
    public String NewsTime;
    /**
     * This initializer runs before each constructor body. The no-argument constructor therefore
     * keeps an empty list, while the other three replace it with their argument, which may be
     * null.
     */
    public ArrayList<String>     NewsImages = new ArrayList<String>();
    public int    IsTop;
    public int    IsSpread;
    public int    CatId;
    public int    AllowComment;
    public int   OldCatId;
    public int   OldId;
    public String  CopyfromUrl;
    /**
     * The explicit 0 is what the first constructor and the no-argument constructor leave in place.
     */
    public int modelid = 0;
    public int favoriteId;

    public NewsData() {
    }

    /**
     * Sets read, but modelid keeps its default of 0 and favoriteId stays 0.
     */
    public NewsData(int read, int is_hot, int newsId, String newsTitle, String newsFrom, String newsTime, int isTop,
            int is_spread, int catid, int allowComment, int oldCatId, int oldId, String copyfrom_url,
            ArrayList<String> newsImages) {
        this.read = read;
        this.is_hot = is_hot;
        NewsId = newsId;
        NewsTitle = newsTitle;
        NewsFrom = newsFrom;
        NewsTime = newsTime;
        NewsImages = newsImages;
        IsTop = isTop;
        IsSpread = is_spread;
        CatId = catid;
        AllowComment = allowComment;
        OldCatId = oldCatId;
        OldId = oldId;
        CopyfromUrl = copyfrom_url;
    }

    /**
     * Same as the first constructor except that read is left at 0 and modelid is taken from the
     * arguments.
     */
    public NewsData(int is_hot, int newsId, String newsTitle, String newsFrom, String newsTime, int isTop,
            int is_spread, int catid, int allowComment, int oldCatId, int oldId, String copyfrom_url,int modelid, ArrayList<String> newsImages) {
        this.is_hot = is_hot;
        NewsId = newsId;
        NewsTitle = newsTitle;
        NewsFrom = newsFrom;
        NewsTime = newsTime;
        NewsImages = newsImages;
        IsTop = isTop;
        IsSpread = is_spread;
        CatId = catid;
        AllowComment = allowComment;
        OldCatId = oldCatId;
        OldId = oldId;
        CopyfromUrl = copyfrom_url;
        this.modelid = modelid;
    }

    /**
     * Takes no read or is_hot argument, so both stay 0, and it adds favoriteId from f_id.
     */
    public NewsData(int newsId, String newsTitle, String newsFrom, String newsTime, int isTop,
            int is_spread, int catid, int allowComment, int oldCatId, int oldId, String copyfrom_url,int modelid, ArrayList<String> newsImages,int f_id) {
        NewsId = newsId;
        NewsTitle = newsTitle;
        NewsFrom = newsFrom;
        NewsTime = newsTime;
        NewsImages = newsImages;
        IsTop = isTop;
        IsSpread = is_spread;
        CatId = catid;
        AllowComment = allowComment;
        OldCatId = oldCatId;
        OldId = oldId;
        CopyfromUrl = copyfrom_url;
        this.modelid = modelid;
        this.favoriteId=  f_id;
    }

    public int getNewsId() {
        return NewsId;
    }

    public void setNewsId(int newsId) {
        NewsId = newsId;
    }

    public String getNewsTitle() {
        return NewsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        NewsTitle = newsTitle;
    }

    public String getNewsFrom() {
        return NewsFrom;
    }

    public void setNewsFrom(String newsFrom) {
        NewsFrom = newsFrom;
    }

    public String getNewsTime() {
        return NewsTime;
    }

    public void setNewsTime(String newsTime) {
        NewsTime = newsTime;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes appear in this
     * item.
     */
    public ArrayList<String> getNewsImages() {
        return NewsImages;
    }

    public void setNewsImages(ArrayList<String> newsImages) {
        NewsImages = newsImages;
    }

    public int getIsTop() {
        return IsTop;
    }

    public void setIsTop(int isTop) {
        IsTop = isTop;
    }

    public int getIsSpread() {
        return IsSpread;
    }

    public void setIsSpread(int isSpread) {
        IsSpread = isSpread;
    }

    public int getCatId() {
        return CatId;
    }

    public void setCatId(int catId) {
        CatId = catId;
    }

    public int getAllowComment() {
        return AllowComment;
    }

    public void setAllowComment(int allowComment) {
        AllowComment = allowComment;
    }

    public int getOldCatId() {
        return OldCatId;
    }

    public void setOldCatId(int oldCatId) {
        OldCatId = oldCatId;
    }

    public int getOldId() {
        return OldId;
    }

    public void setOldId(int oldId) {
        OldId = oldId;
    }

    public String getCopyfromUrl() {
        return CopyfromUrl;
    }

    public void setCopyfromUrl(String copyfromUrl) {
        CopyfromUrl = copyfromUrl;
    }

    public int getModelid() {
        return modelid;
    }

    public void setModelid(int modelid) {
        this.modelid = modelid;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(int favoriteId) {
        this.favoriteId = favoriteId;
    }
}
