/*
 * Keeps the logged-in user for the whole process in a lazily created singleton. setUser posts each
 * non-null user on the default EventBus so subscribers can react to a login, while logout only
 * clears the field and posts nothing.
 */
package com.elsavia.xiaoya;

import com.elsavia.xiaoya.entities.User;

import de.greenrobot.event.EventBus;

/**
 * 登录会话：保存当前登录的用户。只在内存中；重启后由 LoadActivity 用 AppSetting 里保存的登录 id 自动登录。
 */
public class SessionManager {

    /**
     * Created by the first getInstance call; every later call returns this same object.
     */
    private static SessionManager manager;

    private User user;

    /**
     * 新闻列表当前选中的类型（fragment_news 的分组菜单）
     */
    public int newstype = 0;

    public static SessionManager getInstance() {
        if (manager == null) {
            manager = new SessionManager();
        }
        return manager;
    }

    private SessionManager() {
    }

    public User getUser() {
        return user;
    }

    /**
     * 设置登录用户，并通过 EventBus 通知（MainActivity 重新设置推送标签）
     */
    public void setUser(User user) {
        this.user = user;
        if (user != null) {
            EventBus.getDefault().post(user);
        }
    }

    public boolean isLogin() {
        return user != null;
    }

    public void logout() {
        user = null;
    }
}
