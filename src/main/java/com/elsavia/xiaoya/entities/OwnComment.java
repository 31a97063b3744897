/*
 * Extends Comment with six fields describing an article: comment permission, category, source
 * address, model id, news id and title. The constructor passes its first eighteen arguments
 * straight to Comment's constructor in the same order and keeps the last six here.
 */
package com.elsavia.xiaoya.entities;

import java.util.ArrayList;

public class OwnComment extends   Comment{
    /**
     * These fields can change only through the constructor or the setters below.
     */
    private int allow_comment;

    private int catid;

    private String copyfrom_url;

    private int modelid;

    private int newsid;

    private String title;

    public OwnComment(int id, int userid, String username, String content, int support, int opposition, int reply,
            int replyid, String replyname, int lvl, String avg_coin, ArrayList<String> pictures, String creat_at,
            String small_avatar, String large_avatar, int issupport, int tableid, int local_avatar,
             int allow_comment, int catid, String copyfrom_url,
            int modelid, int newsid, String title) {
        // The super call has to come first. Many neighbouring arguments are ints (support,
        // opposition, reply, replyid, lvl), so swapping two of them still compiles but stores
        // wrong values; keep the order exactly matching Comment's constructor.
        super(id, userid, username, content, support, opposition, reply, replyid, replyname, lvl, avg_coin, pictures,
                creat_at, small_avatar, large_avatar, issupport, tableid, local_avatar);
        this.allow_comment = allow_comment;
        this.catid = catid;
        this.copyfrom_url = copyfrom_url;
        this.modelid = modelid;
        this.newsid = newsid;
        // No no-argument constructor is declared here, so each instance must be built with all
        // twenty-four values.
        this.title = title;
    }

    public int getAllow_comment() {
        return allow_comment;
    }

    public void setAllow_comment(int allow_comment) {
        this.allow_comment = allow_comment;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public String getCopyfrom_url() {
        return copyfrom_url;
    }

    public void setCopyfrom_url(String copyfrom_url) {
        this.copyfrom_url = copyfrom_url;
    }

    public int getModelid() {
        return modelid;
    }

    public void setModelid(int modelid) {
        this.modelid = modelid;
    }

    public int getNewsid() {
        return newsid;
    }

    public void setNewsid(int newsid) {
        this.newsid = newsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
