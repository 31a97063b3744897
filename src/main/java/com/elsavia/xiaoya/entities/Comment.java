/*
 * Immutable comment record, filled entirely through one eighteen-argument constructor and read
 * back through getters. It carries the author's name and avatar, the text, vote counts, reply
 * target, level, creation time and a list of picture URLs.
 */
package com.elsavia.xiaoya.entities;

import java.util.ArrayList;

/**
 * 评论。reply/replyid/replyname 是被回复的评论 id、作者 id 和作者名称；pictures 是评论图片地址。
 */
public class Comment {

    private int id;

    private int userid;

    private String username;

    private String content;

    private int support;

    private int opposition;

    private int reply;

    private int replyid;

    private String replyname;

    private int lvl;

    private String avg_coin;

    private ArrayList<String> pictures;

    private String creat_at;

    private String small_avatar;

    private String large_avatar;

    private int issupport;

    private int tableid;

    private int local_avatar;

    /**
     * Arguments are assigned in declaration order, so callers must pass them in exactly this
     * sequence. Swapping two adjacent ints, such as support and opposition or reply and replyid,
     * still compiles and silently stores the wrong values.
     */
    public Comment(int id, int userid, String username, String content, int support, int opposition, int reply,
            int replyid, String replyname, int lvl, String avg_coin, ArrayList<String> pictures, String creat_at,
            String small_avatar, String large_avatar, int issupport, int tableid, int local_avatar) {
        this.id = id;
        this.userid = userid;
        this.username = username;
        this.content = content;
        this.support = support;
        this.opposition = opposition;
        this.reply = reply;
        this.replyid = replyid;
        this.replyname = replyname;
        this.lvl = lvl;
        this.avg_coin = avg_coin;
        this.pictures = pictures;
        this.creat_at = creat_at;
        this.small_avatar = small_avatar;
        this.large_avatar = large_avatar;
        this.issupport = issupport;
        this.tableid = tableid;
        this.local_avatar = local_avatar;
    }

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public int getLvl() {
        return lvl;
    }

    public String getAvg_coin() {
        return avg_coin;
    }

    /**
     * Returns the list object the constructor received rather than a copy. A change made through
     * it is seen by every other holder of this comment and by whoever built it.
     */
    public ArrayList<String> getPictures() {
        return pictures;
    }

    public String getCreat_at() {
        return creat_at;
    }

    public String getSmall_avatar() {
        return small_avatar;
    }

    public int getTableid() {
        return tableid;
    }
}
