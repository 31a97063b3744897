/*
 * Holds one business record with contact details, opening hours, score, pictures and category ids.
 * It can be filled in two ways: the full constructor, or the no-argument constructor followed by
 * setters. The two paths treat updatetime differently. Only the constructor passes updatetime
 * through ForamatDate.toString, while setUpdatetime stores the string exactly as given, so values
 * from the two paths may differ in format. The class is Serializable, so every object it holds,
 * including the actual List put in picurls, must also be serializable, or writing an instance out
 * throws NotSerializableException.
 */
package com.elsavia.xiaoya.entities;

import com.elsavia.xiaoya.util.ForamatDate;

import java.io.Serializable;
import java.util.List;

public class Business implements Serializable {

    private String no;

    private String outlay;

    private int avg_score;

    private String tel;

    private String address;

    private String hours;

    private String isoutlay;

    private int  id;

    private String title;

    private int  pic_count;

    private String updatetime;

    /**
     * The list is stored by reference, and nothing keeps pic_count equal to its size; the two are
     * set independently.
     */
    private List<String> picurls;

    private int catid;

    private int allow_comment;

    private int old_catid ;

    private int old_id;

    private int isspport;

    private String subtitle;

    /**
     * The no-argument constructor leaves every String field and picurls null and every int at 0
     * until the setters fill them.
     */
    public Business() {
    }

    public Business(String no, String outlay, int avg_score, String tel, String address, String hours, String isoutlay,
            int id, String title, int pic_count, String updatetime, List<String> picurls, int catid,
            int allow_comment, int old_catid, int old_id, int isspport, String subtitle) {
        this.no = no;
        this.outlay = outlay;
        this.avg_score = avg_score;
        this.tel = tel;
        this.address = address;
        this.hours = hours;
        this.isoutlay = isoutlay;
        this.id = id;
        this.title = title;
        this.pic_count = pic_count;
        // Only this constructor formats the time; the setter further down skips this step.
        this.updatetime = ForamatDate.toString(updatetime);
        this.picurls = picurls;
        this.catid = catid;
        this.allow_comment = allow_comment;
        this.old_catid = old_catid;
        this.old_id = old_id;
        this.isspport = isspport;
        this.subtitle = subtitle;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getOutlay() {
        return outlay;
    }

    public void setOutlay(String outlay) {
        this.outlay = outlay;
    }

    public int getAvg_score() {
        return avg_score;
    }

    public void setAvg_score(int avg_score) {
        this.avg_score = avg_score;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getIsoutlay() {
        return isoutlay;
    }

    public void setIsoutlay(String isoutlay) {
        this.isoutlay = isoutlay;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPic_count() {
        return pic_count;
    }

    public void setPic_count(int pic_count) {
        this.pic_count = pic_count;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    /**
     * Stores the value unformatted, unlike the full constructor.
     */
    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this record.
     */
    public List<String> getPicurls() {
        return picurls;
    }

    public void setPicurls(List<String> picurls) {
        this.picurls = picurls;
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public int getAllow_comment() {
        return allow_comment;
    }

    public void setAllow_comment(int allow_comment) {
        this.allow_comment = allow_comment;
    }

    public int getOld_catid() {
        return old_catid;
    }

    public void setOld_catid(int old_catid) {
        this.old_catid = old_catid;
    }

    public int getOld_id() {
        return old_id;
    }

    public void setOld_id(int old_id) {
        this.old_id = old_id;
    }

    public int getIsspport() {
        return isspport;
    }

    public void setIsspport(int isspport) {
        this.isspport = isspport;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
