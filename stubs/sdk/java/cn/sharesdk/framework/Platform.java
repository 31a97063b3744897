/*
 * Stand-in for the share SDK's Platform (cn.sharesdk.framework), compiled with the app.
 * No share target or sign-in provider can be reached here:
 * - share() records the ShareParams per platform name (tests read them with getShared(name))
 *   and reports completion to the listener;
 * - showUser() signs in as the one local account configured for this platform in the classpath
 *   resource cn/sharesdk/framework/account.properties (keys "<NAME>.<key>"): the Db then holds
 *   its userId and the listener gets the user fields under the platform's own keys (see the
 *   platform classes), or onError when no account is configured for the platform.
 * Listener calls arrive later on the main thread, like an answer from the provider.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public abstract class Platform {

    // 分享类型（ShareActivity 的注释：默认 1，微信和朋友圈用 4）
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    // action codes handed to the listener (the app only passes them on)
    private static final int ACTION_USER_INFO = 1;
    private static final int ACTION_SHARE = 2;

    private static final HashMap<String, List<ShareParams>> shared = new HashMap<String, List<ShareParams>>();
    private static Properties accounts;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    // 没有客户端可做 SSO，开关不改变什么
    public void SSOSetting(boolean disable) {
    }

    /** Signs in as the local account (account null = the signed-in user). */
    public void showUser(String account) {
        final String userId = account("userId");
        final HashMap<String, Object> res = new HashMap<String, Object>();
        if (userId != null) {
            putUser(res);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    if (listener != null) {
                        listener.onError(Platform.this, ACTION_USER_INFO,
                                new Throwable("no local account for " + name));
                    }
                    return;
                }
                db.putUserId(userId);
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFO, res);
                }
            }
        });
    }

    public void share(ShareParams sp) {
        getShared(name).add(sp);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    /** What was shared to the named platform, oldest first (the live list). */
    public static List<ShareParams> getShared(String platformName) {
        synchronized (shared) {
            List<ShareParams> list = shared.get(platformName);
            if (list == null) {
                list = new ArrayList<ShareParams>();
                shared.put(platformName, list);
            }
            return list;
        }
    }

    /** Puts the local account's user fields into res under this platform's keys. */
    protected void putUser(HashMap<String, Object> res) {
    }

    /** One value of this platform's local account, or null. */
    protected String account(String key) {
        return accounts().getProperty(name + "." + key);
    }

    private static synchronized Properties accounts() {
        if (accounts == null) {
            Properties p = new Properties();
            InputStream in = Platform.class.getResourceAsStream("account.properties");
            if (in != null) {
                try {
                    p.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            accounts = p;
        }
        return accounts;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class ShareParams {

        public String title;
        public String text;
        public String url;
        public String titleUrl;
        public String imageUrl;
        public int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
