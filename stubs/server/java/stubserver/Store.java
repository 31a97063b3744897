/*
 * Stand-in for the app's API server data and logic (see ApiServer): not the real server. It loads
 * stubserver/seed.json from the class path and answers every c/a call of shared/API.md from that
 * seed data and from what earlier calls stored here, in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {
    public static final String BASE = "http://api.service.example";
    public static final int MODEL_NEWS = 12, MODEL_RAIDERS = 13, MODEL_BUSINESS = 14;

    // seed data (categories: countries, cities, business and raiders categories)
    public final List<JSONObject> categories, news, videos, guides, businesses;
    public final List<String> badwords = new ArrayList<>();
    public final JSONObject version, pages;
    // state: seeded members and comments plus everything the calls store
    public final List<JSONObject> members, comments;
    public final List<JSONObject> favorites = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    /** dislike/add and rubbish/add, each with "kind". */
    public final List<JSONObject> dislikes = new ArrayList<>();
    /** report/news and report/comment, each with "kind". */
    public final List<JSONObject> reports = new ArrayList<>();
    public final List<JSONObject> shares = new ArrayList<>();
    /** Uploaded files by name, served at BASE + "/upload/" + name. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();

    private final Random random = new Random();
    private int uploadSeq = 0;

    public Store() {
        try {
            JSONObject seed = new JSONObject(readSeed());
            categories = list(seed.getJSONArray("categories"));
            news = list(seed.getJSONArray("news"));
            videos = list(seed.getJSONArray("videos"));
            guides = list(seed.getJSONArray("guides"));
            businesses = list(seed.getJSONArray("businesses"));
            members = list(seed.getJSONArray("members"));
            comments = list(seed.getJSONArray("comments"));
            JSONArray words = seed.getJSONArray("badwords");
            for (int i = 0; i < words.length(); i++) badwords.add(words.getString(i));
            version = seed.getJSONObject("version");
            pages = seed.getJSONObject("pages");
        } catch (JSONException e) {
            throw new RuntimeException("bad seed.json", e);
        }
        // the update check's download
        String apk = version.optString("url");
        uploads.put(apk.substring(apk.lastIndexOf('/') + 1),
                ("stand-in update package " + version.optString("version")).getBytes(StandardCharsets.UTF_8));
    }

    private static String readSeed() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("stubserver/seed.json is not on the class path");
            return new String(ApiServer.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers one index.ashx call ("c/a") with {"state": ..., "data": ...}. */
    public JSONObject call(String call, Map<String, String> p, Map<String, byte[]> files) {
        try {
            switch (call) {
                case "member/login": return login(p);
                case "member/register": return register(p);
                case "member/nickname": return nickname(p);
                case "member/password": return password(p);
                case "member/avatar": return avatar(p, files);
                case "category/list": return categoryList();
                case "category/business": return categoryBusiness(num(p, "catid"));
                case "category/raiders": return categoryRaiders(num(p, "catid"));
                case "category/child": return categoryChild(num(p, "catid"));
                case "business/list2": return businessList(p);
                case "business/show": return businessShow(num(p, "id"));
                case "raiders/list": return raidersList(p);
                case "raiders/random": return raidersRandom(num(p, "catid"), num(p, "id"));
                case "news/list":
                case "newsv2/list": return newsList(p);
                case "news/video": return videoList(p);
                case "news/videorandom": return ok(arr(pick(new ArrayList<>(videos), 4)));
                case "comment/list": return commentList(p);
                case "comment/add": return commentAdd(p, files);
                case "comment/delete": return commentDelete(p);
                case "comment/ownlist": return commentOwnList(p);
                case "favorites/add": return favoriteAdd(p);
                case "favorites/check": return favoriteCheck(p);
                case "favorites/del": return favoriteDel(p);
                case "favorites/list": return favoriteList(p);
                case "feedback/add": return record(feedback, null, p);
                case "dislike/add": return record(dislikes, "dislike", p);
                case "rubbish/add": return record(dislikes, "rubbish", p);
                case "report/news": return record(reports, "news", p);
                case "report/comment": return record(reports, "comment", p);
                case "share/add": return shareAdd(p);
                case "version/check": return ok(version);
                default: return answer("error", "unknown call " + call);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------- members ----------

    private JSONObject login(Map<String, String> p) throws JSONException {
        String loginid = str(p, "loginid");
        int from = num(p, "from") == 0 ? 1 : num(p, "from");
        JSONObject m = member(loginid, from);
        if (from == 1) {
            if (m == null) return ok("1");
            if (m.optInt("locked") == 1) return ok("4");
            if (!m.optString("pwd").equalsIgnoreCase(str(p, "pwd"))) return ok("2");
        } else if (m == null) {
            // third-party sign-in: the first login creates the member
            m = newMember(loginid, "", from, str(p, "loginname"));
            m.put("small_avatar", str(p, "small_avatar"));
            m.put("large_avatar", str(p, "large_avatar"));
        } else if (m.optInt("locked") == 1) {
            return ok("4");
        }
        JSONObject d = new JSONObject();
        d.put("id", m.getInt("id"));
        d.put("nickname", m.getString("nickname"));
        d.put("small_avatar", m.optString("small_avatar"));
        d.put("large_avatar", m.optString("large_avatar"));
        return ok(d);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String loginid = str(p, "loginid");
        if (member(loginid, 1) != null) return ok("3");
        if (badword(str(p, "loginname"))) return ok("6");
        JSONObject m = newMember(loginid, str(p, "pwd"), 1, str(p, "loginname"));
        m.put("catid", num(p, "catid"));
        JSONObject d = new JSONObject();
        d.put("id", m.getInt("id"));
        d.put("nickname", m.getString("nickname"));
        return ok(d);
    }

    private JSONObject nickname(Map<String, String> p) throws JSONException {
        JSONObject m = memberById(num(p, "memberid"));
        String nickname = str(p, "nickname").trim();
        if (m == null || nickname.isEmpty()) return answer("error", "");
        if (badword(nickname)) return answer("illegal", "");
        for (JSONObject o : members) {
            if (o != m && o.optString("nickname").equals(nickname)) return answer("repeat", "");
        }
        m.put("nickname", nickname);
        return ok(nickname);
    }

    private JSONObject password(Map<String, String> p) throws JSONException {
        JSONObject m = memberById(num(p, "memberid"));
        String loginid = str(p, "loginid");
        if (m == null || (!loginid.isEmpty() && !loginid.equals(m.optString("loginid")))) return ok("1");
        if (!m.optString("pwd").equalsIgnoreCase(str(p, "old_pwd"))) return ok("2");
        m.put("pwd", str(p, "new_pwd").toLowerCase());
        return ok("0");
    }

    private JSONObject avatar(Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        JSONObject m = memberById(num(p, "memberid"));
        byte[] file = files.get("file");
        if (m == null || file == null) return answer("error", "");
        String url = upload("avatar" + m.getInt("id"), p.get("file.filename"), file);
        m.put("small_avatar", url);
        m.put("large_avatar", url);
        JSONObject d = new JSONObject();
        d.put("small_avatar", url);
        d.put("large_avatar", url);
        return ok(d);
    }

    private JSONObject member(String loginid, int from) {
        for (JSONObject m : members) {
            if (m.optString("loginid").equals(loginid) && m.optInt("from") == from) return m;
        }
        return null;
    }

    private JSONObject memberById(int id) {
        for (JSONObject m : members) {
            if (m.optInt("id") == id) return m;
        }
        return null;
    }

    private JSONObject newMember(String loginid, String pwd, int from, String nickname) throws JSONException {
        int id = maxId(members) + 1;
        JSONObject m = new JSONObject();
        m.put("id", id);
        m.put("loginid", loginid);
        m.put("pwd", pwd.toLowerCase());
        m.put("from", from);
        m.put("nickname", nickname.trim().isEmpty() ? "用户" + id : nickname.trim());
        m.put("locked", 0);
        m.put("small_avatar", "");
        m.put("large_avatar", "");
        members.add(m);
        return m;
    }

    private boolean badword(String text) {
        for (String w : badwords) {
            if (text.contains(w)) return true;
        }
        return false;
    }

    // ---------- categories ----------

    private JSONObject categoryList() throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject country : categories) {
            if (!"country".equals(country.optString("type"))) continue;
            JSONArray cities = new JSONArray();
            for (JSONObject city : categories) {
                if ("city".equals(city.optString("type")) && city.optInt("parentid") == country.optInt("catid")) {
                    cities.put(new JSONObject().put("catid", city.optInt("catid")).put("catname", city.optString("catname")));
                }
            }
            data.put(new JSONObject().put("catid", country.optInt("catid"))
                    .put("catname", country.optString("catname")).put("list", cities));
        }
        return ok(data);
    }

    /** Top business categories of a city; area 0 marks one shown in every city. */
    private JSONObject categoryBusiness(int cityid) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : categories) {
            if ("business".equals(c.optString("type")) && c.optInt("parentid") == 0
                    && (c.optInt("area") == cityid || c.optInt("area") == 0)) {
                data.put(category(c));
            }
        }
        return ok(data);
    }

    private JSONObject categoryRaiders(int cityid) throws JSONException {
        int countryid = countryOf(cityid);
        JSONArray city = new JSONArray(), country = new JSONArray();
        for (JSONObject c : categories) {
            if (!"raiders".equals(c.optString("type")) || c.optInt("parentid") != 0) continue;
            if (c.optInt("area") == cityid) city.put(category(c));
            else if (c.optInt("area") == countryid) country.put(category(c));
        }
        return ok(new JSONObject().put("city", city).put("country", country));
    }

    private JSONObject categoryChild(int catid) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : categories) {
            if (c.optInt("parentid") == catid && !"city".equals(c.optString("type"))) data.put(category(c));
        }
        return ok(data);
    }

    private JSONObject category(JSONObject c) throws JSONException {
        int child = 0;
        for (JSONObject o : categories) {
            if (o.optInt("parentid") == c.optInt("catid") && o.optString("type").equals(c.optString("type"))) child = 1;
        }
        return new JSONObject().put("catid", c.optInt("catid")).put("catname", c.optString("catname"))
                .put("image", c.optString("image")).put("child", child).put("description", c.optString("description"));
    }

    private JSONObject cat(int catid) {
        for (JSONObject c : categories) {
            if (c.optInt("catid") == catid) return c;
        }
        return null;
    }

    /** The country of a city (a country is its own). */
    private int countryOf(int catid) {
        JSONObject c = cat(catid);
        return c != null && "city".equals(c.optString("type")) ? c.optInt("parentid") : catid;
    }

    /** catid and all categories under it. */
    private Set<Integer> subtree(int catid) {
        Set<Integer> set = new HashSet<>();
        set.add(catid);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JSONObject c : categories) {
                if (set.contains(c.optInt("parentid")) && set.add(c.optInt("catid"))) grew = true;
            }
        }
        return set;
    }

    /** The city or country a business or guide belongs to, through its category. */
    private int areaOf(JSONObject item) {
        JSONObject c = cat(item.optInt("catid"));
        return c == null ? 0 : c.optInt("area");
    }

    // ---------- lists ----------

    private JSONObject businessList(Map<String, String> p) throws JSONException {
        int catid = num(p, "catid"), since = num(p, "since_id");
        Set<Integer> cats = subtree(catid);
        Set<Integer> areas = areas(num(p, "cityid"), num(p, "countryid"));
        String keyword = str(p, "keyword").trim();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject b : newestFirst(businesses)) {
            if (catid > 0 && !cats.contains(b.optInt("catid"))) continue;
            if (!areas.isEmpty() && !areas.contains(areaOf(b))) continue;
            if (!keyword.isEmpty() && !(b.optString("title") + b.optString("subtitle")).contains(keyword)) continue;
            if (since > 0 && b.optInt("id") <= since) continue;
            hits.add(b);
        }
        int size = pagesize(p), page = Math.max(1, num(p, "page"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) data.put(business(hits.get(i)));
        return ok(data);
    }

    private JSONObject businessShow(int id) throws JSONException {
        for (JSONObject b : businesses) {
            if (b.optInt("id") == id) return ok(business(b));
        }
        return answer("error", "");
    }

    private JSONObject business(JSONObject b) throws JSONException {
        JSONObject o = new JSONObject(b.toString());
        o.put("pic_count", b.getJSONArray("picurls").length());
        return o;
    }

    private JSONObject raidersList(Map<String, String> p) throws JSONException {
        int catid = num(p, "catid");
        Set<Integer> cats = subtree(catid);
        Set<Integer> areas = areas(num(p, "cityid"), num(p, "countryid"));
        String keyword = str(p, "keyword").trim();
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject g : guides) {
            if (catid > 0 && !cats.contains(g.optInt("catid"))) continue;
            if (!areas.isEmpty() && !areas.contains(areaOf(g))) continue;
            if (!keyword.isEmpty() && !(g.optString("title") + g.optString("copyfrom_text")).contains(keyword)) continue;
            hits.add(g);
        }
        return ok(arr(window(hits, num(p, "since_id"), num(p, "max_id"), pagesize(p))));
    }

    /** Other news or guides with the same catid, in random order. */
    private JSONObject raidersRandom(int catid, int id) {
        List<JSONObject> pool = new ArrayList<>(news);
        pool.addAll(videos);
        pool.addAll(guides);
        List<JSONObject> same = new ArrayList<>();
        for (JSONObject o : pool) {
            if (o.optInt("catid") == catid && o.optInt("id") != id) same.add(o);
        }
        return ok(arr(pick(same, 4)));
    }

    /**
     * news/list and newsv2/list. catid is the saved city; newstype 1 adds the city's country.
     * st / sn: newest pinned / unpinned id held (answer newer ones); mt / mn: oldest pinned /
     * unpinned id held (answer older ones); 0 = none held.
     */
    private JSONObject newsList(Map<String, String> p) {
        int catid = num(p, "catid"), st = num(p, "st"), mt = num(p, "mt"), sn = num(p, "sn"), mn = num(p, "mn");
        Set<Integer> areas = new HashSet<>();
        areas.add(catid);
        if (num(p, "newstype") == 1) areas.add(countryOf(catid));
        boolean older = mt > 0 || mn > 0;
        List<JSONObject> top = new ArrayList<>(), plain = new ArrayList<>();
        for (JSONObject n : newestFirst(news)) {
            if (!areas.contains(n.optInt("catid"))) continue;
            int id = n.optInt("id");
            if (n.optInt("is_top") > 0) {
                if (older ? (mt > 0 && id < mt) : id > st) top.add(n);
            } else {
                if (mn > 0 ? id < mn : (mt > 0 || id > sn)) plain.add(n);
            }
        }
        int size = pagesize(p);
        List<JSONObject> out = new ArrayList<>(top.subList(0, Math.min(size, top.size())));
        out.addAll(plain.subList(0, Math.min(size, plain.size())));
        return ok(arr(out));
    }

    /** news/video: videos of the saved city and its country, by since_id / max_id. */
    private JSONObject videoList(Map<String, String> p) {
        int catid = num(p, "catid");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v.optInt("area") == catid || v.optInt("area") == countryOf(catid)) hits.add(v);
        }
        return ok(arr(window(hits, num(p, "since_id"), num(p, "max_id"), pagesize(p))));
    }

    // ---------- comments ----------

    private JSONObject commentList(Map<String, String> p) throws JSONException {
        int catid = num(p, "catid"), id = num(p, "id");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.optInt("catid") == catid && c.optInt("newsid") == id) hits.add(c);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : window(hits, 0, num(p, "max_id"), pagesize(p))) {
            JSONObject o = new JSONObject(c.toString());
            JSONObject m = memberById(c.optInt("userid"));
            o.put("small_avatar", m == null ? "" : m.optString("small_avatar"));
            o.put("large_avatar", m == null ? "" : m.optString("large_avatar"));
            o.put("issupport", 0);
            o.put("tableid", model(id));
            o.put("local_avatar", 0);
            list.put(o);
        }
        return ok(new JSONObject().put("list", list));
    }

    private JSONObject commentAdd(Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        StringBuilder pictures = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            byte[] f = files.get("file" + i);
            if (f == null) continue;
            if (pictures.length() > 0) pictures.append(',');
            pictures.append(upload("comment", p.get("file" + i + ".filename"), f));
        }
        JSONObject c = new JSONObject();
        c.put("id", maxId(comments) + 1);
        c.put("catid", num(p, "catid"));
        c.put("newsid", num(p, "id"));
        c.put("userid", num(p, "userid"));
        c.put("username", str(p, "username"));
        c.put("content", str(p, "content"));
        c.put("support", 0);
        c.put("opposition", 0);
        c.put("reply", num(p, "reply"));
        c.put("replyid", num(p, "replyid"));
        c.put("replyname", str(p, "replyname"));
        c.put("lvl", num(p, "lvl"));
        c.put("avg_coin", str(p, "avg_coin"));
        c.put("pictures", pictures.toString());
        c.put("creat_at", now());
        comments.add(c);
        return ok(c.getInt("id"));
    }

    private JSONObject commentDelete(Map<String, String> p) {
        int id = num(p, "comment_data_id"), memberid = num(p, "memberid");
        for (Iterator<JSONObject> it = comments.iterator(); it.hasNext(); ) {
            JSONObject c = it.next();
            if (c.optInt("id") == id && c.optInt("userid") == memberid) {
                it.remove();
                return ok(id);
            }
        }
        return answer("error", "");
    }

    private JSONObject commentOwnList(Map<String, String> p) throws JSONException {
        int memberid = num(p, "memberid"), newstype = num(p, "newstype");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.optInt("userid") == memberid && typeMatches(newstype, model(c.optInt("newsid")))) hits.add(c);
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : window(hits, 0, num(p, "max_id"), pagesize(p))) {
            JSONObject item = item(c.optInt("newsid"));
            JSONObject o = new JSONObject(c.toString());
            o.put("issupport", 0);
            o.put("tableid", model(c.optInt("newsid")));
            o.put("modelid", model(c.optInt("newsid")));
            o.put("allow_comment", item == null ? 0 : item.optInt("allow_comment"));
            o.put("copyfrom_url", item == null ? "" : item.optString("copyfrom_url"));
            o.put("title", item == null ? "" : item.optString("title"));
            list.put(o);
        }
        return ok(new JSONObject().put("tableid", num(p, "tableid")).put("list", list));
    }

    // ---------- favourites ----------

    private JSONObject favorite(Map<String, String> p) {
        int memberid = num(p, "memberid"), catid = num(p, "catid"), newsid = num(p, "newsid");
        for (JSONObject f : favorites) {
            if (f.optInt("memberid") == memberid && f.optInt("catid") == catid && f.optInt("newsid") == newsid) return f;
        }
        return null;
    }

    private JSONObject favoriteAdd(Map<String, String> p) throws JSONException {
        if (memberById(num(p, "memberid")) == null) return answer("error", 0);
        JSONObject f = favorite(p);
        if (f != null) return answer("repeat", f.getInt("id"));
        f = new JSONObject().put("id", maxId(favorites) + 1).put("memberid", num(p, "memberid"))
                .put("catid", num(p, "catid")).put("newsid", num(p, "newsid")).put("time", now());
        favorites.add(f);
        return ok(f.getInt("id"));
    }

    private JSONObject favoriteCheck(Map<String, String> p) {
        JSONObject f = favorite(p);
        return ok(f == null ? 0 : f.optInt("id"));
    }

    private JSONObject favoriteDel(Map<String, String> p) {
        Set<String> ids = new HashSet<>();
        for (String s : str(p, "ids").split(",")) ids.add(s.trim());
        int memberid = num(p, "memberid"), removed = 0;
        for (Iterator<JSONObject> it = favorites.iterator(); it.hasNext(); ) {
            JSONObject f = it.next();
            if (f.optInt("memberid") == memberid && ids.contains(String.valueOf(f.optInt("id")))) {
                it.remove();
                removed++;
            }
        }
        return ok(removed);
    }

    private JSONObject favoriteList(Map<String, String> p) throws JSONException {
        int memberid = num(p, "memberid"), newstype = num(p, "newstype");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject f : favorites) {
            if (f.optInt("memberid") == memberid && item(f.optInt("newsid")) != null
                    && typeMatches(newstype, model(f.optInt("newsid")))) hits.add(f);
        }
        JSONArray list = new JSONArray();
        for (JSONObject f : window(hits, 0, num(p, "max_id"), pagesize(p))) {
            JSONObject item = item(f.optInt("newsid"));
            int model = model(f.optInt("newsid"));
            JSONArray pics = item.getJSONArray("picurls");
            list.put(new JSONObject().put("id", f.getInt("id")).put("newsid", item.getInt("id"))
                    .put("title", item.optString("title"))
                    .put("copyfrom_text", model == MODEL_BUSINESS ? item.optString("subtitle") : item.optString("copyfrom_text"))
                    .put("updatetime", item.optString("updatetime")).put("is_top", item.optInt("is_top"))
                    .put("is_spread", item.optInt("is_spread")).put("catid", item.optInt("catid"))
                    .put("allow_comment", item.optInt("allow_comment")).put("old_catid", item.optInt("old_catid"))
                    .put("old_id", item.optInt("old_id")).put("copyfrom_url", item.optString("copyfrom_url"))
                    .put("modelid", model).put("pic_count", pics.length()).put("picurls", pics));
        }
        return ok(new JSONObject().put("list", list));
    }

    // ---------- records ----------

    private JSONObject record(List<JSONObject> into, String kind, Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject(p);
        r.remove("c");
        r.remove("a");
        if (kind != null) r.put("kind", kind);
        r.put("time", now());
        into.add(r);
        return ok(into.size());
    }

    private JSONObject shareAdd(Map<String, String> p) throws JSONException {
        record(shares, null, p);
        int count = 0;
        for (JSONObject s : shares) {
            if (s.optInt("catid") == num(p, "catid") && s.optInt("id") == num(p, "id")) count++;
        }
        return ok(count);
    }

    // ---------- WebView pages ----------

    /** index.aspx / news.aspx and businessinfo.aspx / business.aspx by id, about.aspx by catid. */
    public String page(String name, Map<String, String> p) {
        String title, body;
        if (name.equals("about.aspx")) {
            JSONObject page = pages.optJSONObject(str(p, "catid"));
            if (page == null) return null;
            title = page.optString("title");
            body = "<p>" + esc(page.optString("body")) + "</p>";
        } else if (name.equals("index.aspx") || name.equals("news.aspx")
                || name.equals("businessinfo.aspx") || name.equals("business.aspx")) {
            JSONObject item = item(num(p, "id"));
            if (item == null) return null;
            title = item.optString("title");
            StringBuilder b = new StringBuilder("<p>" + esc(item.optString("updatetime")) + " "
                    + esc(item.has("subtitle") ? item.optString("address") : item.optString("copyfrom_text")) + "</p>");
            JSONArray pics = item.optJSONArray("picurls");
            for (int i = 0; pics != null && i < pics.length(); i++) {
                b.append("<img src=\"").append(esc(pics.optJSONObject(i).optString("url"))).append("\"/>");
            }
            body = b.toString();
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    // ---------- helpers ----------

    private JSONObject item(int id) {
        for (List<JSONObject> l : java.util.Arrays.asList(news, videos, guides, businesses)) {
            for (JSONObject o : l) {
                if (o.optInt("id") == id) return o;
            }
        }
        return null;
    }

    /** modelid of an item: 12 news (and videos), 13 guide, 14 business, 0 unknown. */
    private int model(int id) {
        JSONObject o = item(id);
        if (o == null) return 0;
        return guides.contains(o) ? MODEL_RAIDERS : businesses.contains(o) ? MODEL_BUSINESS : MODEL_NEWS;
    }

    /** newstype of the favourite / own-comment lists: 0 all, 1 news, 2 guides, 3 businesses. */
    private static boolean typeMatches(int newstype, int model) {
        return newstype == 0 || model == MODEL_NEWS + newstype - 1;
    }

    private Set<Integer> areas(int cityid, int countryid) {
        Set<Integer> set = new HashSet<>();
        if (cityid > 0) set.add(cityid);
        if (countryid > 0) set.add(countryid);
        return set;
    }

    /** Newest first; since_id > 0 keeps newer items, max_id > 0 keeps older ones; at most size. */
    private static List<JSONObject> window(List<JSONObject> items, int since, int max, int size) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : newestFirst(items)) {
            int id = o.optInt("id");
            if ((since > 0 && id <= since) || (max > 0 && id >= max)) continue;
            if (out.size() < size) out.add(o);
        }
        return out;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items) {
        List<JSONObject> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.optInt("id"), a.optInt("id"));
            }
        });
        return sorted;
    }

    private List<JSONObject> pick(List<JSONObject> pool, int n) {
        Collections.shuffle(pool, random);
        return pool.subList(0, Math.min(n, pool.size()));
    }

    private String upload(String prefix, String filename, byte[] data) {
        String ext = filename != null && filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.')) : ".jpg";
        String name = prefix + "_" + (++uploadSeq) + ext.toLowerCase();
        uploads.put(name, data);
        return BASE + "/upload/" + name;
    }

    private static int maxId(List<JSONObject> list) {
        int max = 0;
        for (JSONObject o : list) max = Math.max(max, o.optInt("id"));
        return max;
    }

    private static int pagesize(Map<String, String> p) {
        int size = num(p, "pagesize");
        return size > 0 ? size : 20;
    }

    static int num(Map<String, String> p, String key) {
        try {
            return (int) Double.parseDouble(str(p, key).trim()); // lvl arrives as "35.0"
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONArray arr(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(o);
        return a;
    }

    private static JSONObject ok(Object data) {
        return answer("success", data);
    }

    private static JSONObject answer(String state, Object data) {
        try {
            return new JSONObject().put("state", state).put("data", data);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
