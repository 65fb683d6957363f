// Stand-in for the app's backend data: accounts, social lists, messages, agent records and the video catalogue (catalogue.json).
package backend;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

class Store {

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        String path;
        String base;
        String uid;
        Map<String, String> f = new HashMap<>();

        String get(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    static class Video { String id, title, ch, date, feed, pl; int len, views, rating; }
    static class Named { String id, name, title, ch, uid, photo, intro; int len, fire; }
    static class Catalogue {
        List<Map<String, Object>> users;
        List<Named> channels, playlists, hot, index, tasks, prizes;
        List<Video> videos;
        List<String> banners, tv;
        List<List<String>> hosts;
        List<List<Object>> cities;
        Map<String, List<List<String>>> seed;
        Map<String, String> text, app;
    }

    static final String[] USER_FIELDS = {"uid", "mobile", "username", "avatar", "birthday", "intro", "qq", "sex", "vx", "zfb",
            "is_free_callme", "video_per_minute", "voice_per_minute", "home_img", "guan_zhu_tip", "is_wu_rao", "vip_level", "vip_end",
            "huo_bi", "money", "msg_tip", "receive_address", "receive_phone", "receive_username", "province", "city", "is_online",
            "call_type", "invited_by"};
    static final List<String> UPDATABLE = Arrays.asList("avatar", "birthday", "intro", "qq", "sex", "tags", "username", "vx", "zfb",
            "is_free_callme", "video_per_minute", "voice_per_minute", "home_img", "guan_zhu_tip", "is_wu_rao", "province", "city");
    static final int PAGE = 10;

    final Catalogue cat;
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    final Map<String, Integer> hotFire = new HashMap<>();
    final Map<String, Integer> readMarks = new HashMap<>();
    final Random random = new Random();
    int seq = 100;

    /** catalogue.json from the class path, or the file that system property backend.catalogue names. */
    Store() {
        String file = System.getProperty("backend.catalogue");
        try (InputStreamReader in = new InputStreamReader(file == null ? Store.class.getResourceAsStream("catalogue.json")
                : new FileInputStream(file), StandardCharsets.UTF_8)) {
            cat = new Gson().fromJson(in, Catalogue.class);
        } catch (Exception e) {
            throw new IllegalStateException("catalogue not readable: " + (file == null ? "catalogue.json on the class path" : file), e);
        }
        for (Map<String, Object> u : cat.users) {
            addUser(u);
        }
        for (Named h : cat.hot) {
            hotFire.put(h.id, h.fire);
        }
        Map<String, List<List<String>>> s = cat.seed;
        for (List<String> p : s.get("follows")) add("follows", "uid", p.get(0), "target", p.get(1));
        for (List<String> p : s.get("favs")) add("favs", "uid", p.get(0), "vid", p.get(1));
        for (List<String> p : s.get("you_favs")) youRecord("you_favs", p.get(0), video(p.get(1)));
        for (List<String> p : s.get("plays")) youRecord("you_plays", p.get(0), video(p.get(1)));
        for (List<String> p : s.get("subs")) {
            Named c = find(cat.channels, p.get(1));
            add("subs", "uid", p.get(0), "channel_id", c.id, "channel_name", c.name, "channel_pic", "/pic/channel/" + c.id + ".png");
        }
        for (List<String> p : s.get("feeds")) {
            int id = ++seq;
            add("feeds", "id", "f" + id, "uid", p.get(0), "pic", "/pic/feed/f" + id + ".png", "src", "/download/feed" + id + ".mp4",
                    "is_public", p.get(1), "key", "", "size", "0", "width", "0", "height", "0", "duration", "0");
        }
        for (List<String> p : s.get("msgs")) message(p.get(0), p.get(1), p.get(2), "1");
        for (List<String> p : s.get("invites")) invite(users.get(p.get(0)), users.get(p.get(1)));
        // A received gift's money goes to the receiver's wallet: [receiver, giver, num, money].
        for (List<String> p : s.get("gifts")) {
            Map<String, Object> u = users.get(p.get(0));
            add("gifts", "uid", p.get(0), "from_uid", p.get(1), "username", users.get(p.get(1)).get("username"), "num", p.get(2), "money", p.get(3));
            u.put("money", money(Double.parseDouble(s(u.get("money"))) + Double.parseDouble(p.get(3))));
        }
    }

    // ---- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's chat sid: lowercase md5 of the greater uid (String order), "_", the lesser. */
    static String sid(String a, String b) {
        return md5(a.compareTo(b) > 0 ? a + "_" + b : b + "_" + a);
    }

    static String abs(String base, Object path) {
        String p = s(path);
        return p.startsWith("/") ? base + p.substring(1) : p;
    }

    static String length(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    static <T> T find(List<T> list, String id) {
        for (T t : list) {
            if (t instanceof Named && id.equals(((Named) t).id) || t instanceof Video && id.equals(((Video) t).id)) {
                return t;
            }
        }
        throw new Fail(1, "内容不存在");
    }

    Video video(String id) {
        return find(cat.videos, id);
    }

    List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, Object> add(String table, Object... kv) {
        Map<String, Object> rec = m(kv);
        rec.put("rid", ++seq);
        rec.putIfAbsent("create_at", now());
        table(table).add(rec);
        return rec;
    }

    /** Rows of a table that match, newest first. */
    List<Map<String, Object>> rows(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> t = table(table);
        for (int i = t.size() - 1; i >= 0; i--) {
            if (p.test(t.get(i))) out.add(t.get(i));
        }
        return out;
    }

    static Predicate<Map<String, Object>> by(Object... kv) {
        return rec -> {
            for (int i = 0; i < kv.length; i += 2) {
                if (!s(kv[i + 1]).equals(s(rec.get((String) kv[i])))) return false;
            }
            return true;
        };
    }

    boolean remove(String table, Predicate<Map<String, Object>> p) {
        return table(table).removeIf(p);
    }

    static <T> List<T> page(List<T> all, Req r) {
        int limit = Math.max(1, r.num("limit", 30));
        int from = (Math.max(1, r.num("page", 1)) - 1) * limit;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    static Map<String, Object> list(List<?> items) {
        return m("list", items);
    }

    Map<String, Object> user(String uid) {
        Map<String, Object> u = users.get(uid);
        if (u == null) throw new Fail(1, "用户不存在");
        return u;
    }

    Map<String, Object> me(Req r) {
        if (r.uid == null) throw new Fail(2, "请先登录");
        return user(r.uid);
    }

    Map<String, Object> addUser(Map<String, Object> u) {
        for (String k : USER_FIELDS) u.putIfAbsent(k, "");
        u.putIfAbsent("tags", new ArrayList<String>());
        for (String k : new String[]{"sex", "is_free_callme", "is_wu_rao", "vip_level", "huo_bi", "money", "msg_tip", "is_online"}) {
            if ("".equals(u.get(k))) u.put(k, "0");
        }
        u.putIfAbsent("fire_value", 20);
        u.putIfAbsent("balance", 0.0);
        u.putIfAbsent("agent_level", "1");
        u.putIfAbsent("create_at", now());
        String uid = s(u.get("uid"));
        u.put("auth_code", md5("auth" + uid + random.nextLong()));
        u.put("share_code", "HL" + uid);
        users.put(uid, u);
        tokens.put(s(u.get("auth_code")), uid);
        return u;
    }

    Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> u : users.values()) {
            if (mobile.equals(u.get("mobile"))) return u;
        }
        return null;
    }

    String avatar(Req r, Map<String, Object> u) {
        String a = s(u.get("avatar"));
        return abs(r.base, a.isEmpty() ? "/pic/avatar/" + u.get("uid") + ".png" : a);
    }

    static String age(Map<String, Object> u) {
        String b = s(u.get("birthday"));
        return b.length() < 4 ? "0" : String.valueOf(Integer.parseInt(today().substring(0, 4)) - Integer.parseInt(b.substring(0, 4)));
    }

    Map<String, Object> userBean(Req r, Map<String, Object> u) {
        return m("uid", u.get("uid"), "auth_code", u.get("auth_code"), "username", u.get("username"), "avatar", avatar(r, u),
                "is_vip", "0".equals(u.get("vip_level")) ? "0" : "1", "vip_end", u.get("vip_end"));
    }

    Map<String, Object> userInfo(Req r, Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : USER_FIELDS) out.put(k, u.get(k));
        out.put("auth_code", u.get("auth_code"));
        out.put("tags", u.get("tags"));
        out.put("avatar", avatar(r, u));
        out.put("cdn_avatar", avatar(r, u));
        out.put("web_down_url", r.base + "download/app");
        return out;
    }

    Map<String, Object> homeInfo(Req r, Map<String, Object> u) {
        String uid = s(u.get("uid"));
        Map<String, Object> out = m("uid", uid, "username", u.get("username"), "avatar", avatar(r, u), "age", age(u), "tags", u.get("tags"),
                "fans_count", String.valueOf(rows("follows", by("target", uid)).size()),
                "follow_count", String.valueOf(rows("follows", by("uid", uid)).size()),
                "feeds_count", String.valueOf(rows("feeds", by("uid", uid, "is_public", "1")).size()),
                "private_feeds_count", String.valueOf(rows("feeds", by("uid", uid, "is_public", "0")).size()),
                "home_img", abs(r.base, u.get("home_img")),
                "is_follow", r.uid != null && !rows("follows", by("uid", r.uid, "target", uid)).isEmpty() ? "1" : "0");
        for (String k : new String[]{"intro", "sex", "province", "city", "is_online", "qq", "vx", "is_wu_rao", "is_free_callme",
                "video_per_minute", "voice_per_minute"}) {
            out.put(k, u.get(k));
        }
        return out;
    }

    // ---- accounts

    Object sendVerifyCode(Req r) {
        String mobile = r.get("mobile").trim();
        String type = r.get("type");
        if (!mobile.matches("\\d{11}")) throw new Fail(1, "请输入正确的手机号");
        if ("1".equals(type) && byMobile(mobile) != null) throw new Fail(1, "该手机号已注册");
        if (!"1".equals(type) && byMobile(mobile) == null) throw new Fail(1, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        BackendServer.log("verification code for " + mobile + " (type " + type + "): " + code);
        return m();
    }

    void checkCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) throw new Fail(1, "验证码错误");
        codes.remove(mobile);
    }

    Object register(Req r) {
        String mobile = r.get("mobile").trim();
        if (byMobile(mobile) != null) throw new Fail(1, "该手机号已注册");
        if (r.get("password").isEmpty()) throw new Fail(1, "请输入密码");
        checkCode(mobile, r.get("code"));
        int uid = 100;
        for (String k : users.keySet()) uid = Math.max(uid, Integer.parseInt(k) + 1);
        Map<String, Object> u = addUser(m("uid", String.valueOf(uid), "mobile", mobile, "password", r.get("password"),
                "username", "用户" + mobile.substring(7)));
        return userBean(r, u);
    }

    Object login(Req r) {
        Map<String, Object> u = byMobile(r.get("mobile").trim());
        if (u == null) throw new Fail(1, "该手机号未注册");
        if (!r.get("password").equals(u.get("password"))) throw new Fail(1, "密码错误");
        return userBean(r, u);
    }

    Object reset(Req r) {
        Map<String, Object> u = byMobile(r.get("mobile").trim());
        if (u == null) throw new Fail(1, "该手机号未注册");
        if (r.get("password").isEmpty()) throw new Fail(1, "请输入密码");
        checkCode(s(u.get("mobile")), r.get("code"));
        u.put("password", r.get("password"));
        return userBean(r, u);
    }

    Object update(Req r) {
        Map<String, Object> u = me(r);
        for (String k : UPDATABLE) {
            if (!r.f.containsKey(k)) continue;
            String v = r.get(k);
            u.put(k, k.equals("tags") ? new ArrayList<>(v.isEmpty() ? List.of() : Arrays.asList(v.split(","))) : v);
        }
        return m();
    }

    Object follow(Req r, boolean on) {
        Map<String, Object> u = me(r);
        String target = s(user(r.get("target_uid")).get("uid"));
        if (target.equals(u.get("uid"))) throw new Fail(1, "不能关注自己");
        remove("follows", by("uid", r.uid, "target", target));
        if (on) add("follows", "uid", r.uid, "target", target);
        return m();
    }

    Object userList(Req r, boolean fans) {
        me(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : rows("follows", fans ? by("target", r.uid) : by("uid", r.uid))) {
            out.add(homeInfo(r, user(s(f.get(fans ? "uid" : "target")))));
        }
        return list(page(out, r));
    }

    // ---- share, invites, agent

    void invite(Map<String, Object> inviter, Map<String, Object> invitee) {
        invitee.put("invited_by", inviter.get("uid"));
        double money = Double.parseDouble(config(null).get("invite_money").toString());
        inviter.put("balance", (double) inviter.get("balance") + money);
        // Invite rows: username the new user, money the reward (the screen's 奖励金额 column).
        add("invites", "uid", inviter.get("uid"), "username", invitee.get("username"), "money", money(money));
        // Income rows: the invitee is who paid (username, the payer column) and whom it came from (from_username).
        add("incomes", "uid", inviter.get("uid"), "username", invitee.get("username"), "from_username", invitee.get("username"),
                "income", money(money), "percent", "100", "price", money(money));
    }

    Object writeCode(Req r) {
        Map<String, Object> u = me(r);
        if (!s(u.get("invited_by")).isEmpty()) throw new Fail(1, "已经填写过邀请码");
        for (Map<String, Object> inviter : users.values()) {
            if (inviter.get("share_code").equals(r.get("code").trim())) {
                if (inviter == u) throw new Fail(1, "不能填写自己的邀请码");
                invite(inviter, u);
                return m();
            }
        }
        throw new Fail(1, "邀请码不存在");
    }

    Object shareInfo(Req r) {
        Map<String, Object> u = me(r);
        return m("code", u.get("share_code"), "uid", u.get("uid"), "url", r.base + "download/app?code=" + u.get("share_code"),
                "note_1", cat.text.get("note_1"), "note_2", cat.text.get("note_2"));
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    Object agentInfo(Req r) {
        Map<String, Object> u = me(r);
        return m("balance", money((double) u.get("balance")), "percent_self", "30", "percent_channel", "10",
                "today_invite_count", todayCount(rows("invites", by("uid", r.uid))));
    }

    static String todayCount(List<Map<String, Object>> rows) {
        int n = 0;
        for (Map<String, Object> rec : rows) if (s(rec.get("create_at")).startsWith(today())) n++;
        return String.valueOf(n);
    }

    static double total(List<Map<String, Object>> rows, String key) {
        double sum = 0;
        for (Map<String, Object> rec : rows) sum += Double.parseDouble(s(rec.get(key)));
        return sum;
    }

    Object incomeStat(Req r) {
        me(r);
        List<Map<String, Object>> rows = rows("incomes", by("uid", r.uid));
        return m("all_income", money(total(rows, "income")), "all_income_count", String.valueOf(rows.size()));
    }

    Object inviteStat(Req r) {
        me(r);
        List<Map<String, Object>> rows = rows("invites", by("uid", r.uid));
        return m("all_invite_count", String.valueOf(rows.size()), "today_invite_count", todayCount(rows));
    }

    Object canExchange(Req r) {
        return m("day", String.valueOf((int) Math.floor((double) me(r).get("balance"))));
    }

    /** One day of membership time costs 1 of agent balance; it extends vip_end, the level stays as stored. */
    Object exchangeVip(Req r) {
        Map<String, Object> u = me(r);
        int days = r.num("num", 0);
        if (days <= 0 || days > (double) u.get("balance")) throw new Fail(1, "可兑换天数不足");
        u.put("balance", (double) u.get("balance") - days);
        long from = System.currentTimeMillis();
        try {
            from = Math.max(from, new SimpleDateFormat("yyyy-MM-dd").parse(s(u.get("vip_end"))).getTime());
        } catch (Exception ignored) {
        }
        u.put("vip_end", new SimpleDateFormat("yyyy-MM-dd").format(new Date(from + days * 86400000L)));
        return m("vip_end", u.get("vip_end"));
    }

    /** type 0 takes from the agent balance, type 1 from the wallet's money. */
    Object applyExtract(Req r) {
        Map<String, Object> u = me(r);
        String from = r.get("type").equals("0") ? "balance" : r.get("type").equals("1") ? "money" : null;
        if (from == null) throw new Fail(1, "提现类型错误");
        double have = Double.parseDouble(s(u.get(from)));
        double money;
        try {
            money = Double.parseDouble(r.get("money"));
        } catch (NumberFormatException e) {
            throw new Fail(1, "请输入提现金额");
        }
        if (money <= 0 || money > have) throw new Fail(1, "余额不足");
        u.put(from, from.equals("balance") ? (Object) (have - money) : money(have - money));
        add("withdraws", "uid", r.uid, "money", money(money), "zfb", u.get("zfb"), "type", r.get("type"));
        return m();
    }

    Object withdrawStat(Req r) {
        me(r);
        List<Map<String, Object>> rows = rows("withdraws", by("uid", r.uid));
        return m("money", money(total(rows, "money")), "count", String.valueOf(rows.size()));
    }

    Object addChannel(Req r) {
        me(r);
        Map<String, Object> c = byMobile(r.get("mobile").trim());
        if (c == null) throw new Fail(1, "该手机号未注册");
        checkCode(s(c.get("mobile")), r.get("code"));
        if (c.get("uid").equals(r.uid)) throw new Fail(1, "不能添加自己");
        if (!rows("channels", by("uid", r.uid, "channel_uid", c.get("uid"))).isEmpty()) throw new Fail(1, "该渠道已添加");
        add("channels", "uid", r.uid, "channel_uid", c.get("uid"));
        return m();
    }

    Object channelList(Req r) {
        me(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : rows("channels", by("uid", r.uid))) {
            out.add(m("uid", c.get("channel_uid"), "username", user(s(c.get("channel_uid"))).get("username"), "create_at", c.get("create_at")));
        }
        return list(page(out, r));
    }

    Object channelStat(Req r) {
        Map<String, Object> u = me(r);
        return m("count", String.valueOf(rows("channels", by("uid", r.uid)).size()), "percent_channel", "10", "level", u.get("agent_level"));
    }

    // ---- short videos, fire value, prizes

    Map<String, Object> hotItem(Req r, Named h) {
        return m("id", h.id, "uid", h.uid, "pic", r.base + "hot_video/cover?id=" + h.id,
                "src", r.base + "stream.php?video_id=hot" + h.id + "&format_id=18", "scheme", "", "photo_id", h.photo,
                "fire_value", String.valueOf(hotFire.get(h.id)),
                "is_fav", r.uid != null && !rows("favs", by("uid", r.uid, "vid", h.id)).isEmpty() ? "1" : "0");
    }

    Object hotList(Req r, String kind) {
        List<Named> all = new ArrayList<>(cat.hot);
        if (kind.equals("rand")) Collections.shuffle(all, new Random(r.get("device_id").hashCode()));
        if (kind.equals("fav")) {
            me(r);
            all.clear();
            for (Map<String, Object> f : rows("favs", by("uid", r.uid))) all.add(find(cat.hot, s(f.get("vid"))));
        }
        List<Object> out = new ArrayList<>();
        for (Named h : all) out.add(hotItem(r, h));
        return list(page(out, r));
    }

    Object fav(Req r, boolean on) {
        me(r);
        String vid = find(cat.hot, r.get("vid")).id;
        remove("favs", by("uid", r.uid, "vid", vid));
        if (on) add("favs", "uid", r.uid, "vid", vid);
        return m();
    }

    Object addFire(Req r) {
        Map<String, Object> u = me(r);
        String id = find(cat.hot, r.get("id")).id;
        hotFire.merge(id, 1, Integer::sum);
        u.put("fire_value", (int) u.get("fire_value") + 1);
        return m("fire_value", String.valueOf(hotFire.get(id)));
    }

    Object prizeDraw(Req r) {
        Map<String, Object> u = me(r);
        if ((int) u.get("fire_value") < 10) throw new Fail(1, "火力值不足");
        u.put("fire_value", (int) u.get("fire_value") - 10);
        Named p = cat.prizes.get(random.nextInt(cat.prizes.size()));
        u.put("fire_value", (int) u.get("fire_value") + p.fire);
        if (!p.id.equals("0")) add("prizes", "uid", r.uid, "prize_id", p.id, "name", p.name);
        return m("prize_id", p.id);
    }

    Object prizeList() {
        List<Object> out = new ArrayList<>();
        for (Named p : cat.prizes) out.add(m("id", p.id, "name", p.name));
        return m("list", out, "note", cat.text.get("prize_note"));
    }

    // ---- personal feeds

    Object createFeed(Req r) {
        me(r);
        add("feeds", "id", "f" + (seq + 1), "uid", r.uid, "key", r.get("key"), "pic", r.get("pic"), "src", r.get("src"), "size", r.get("size"),
                "width", r.get("width"), "height", r.get("height"), "duration", r.get("duration"),
                "is_public", "0".equals(r.get("is_public")) ? "0" : "1");
        return m();
    }

    Map<String, Object> ownFeed(Req r) {
        me(r);
        List<Map<String, Object>> rows = rows("feeds", by("id", r.get("id"), "uid", r.uid));
        if (rows.isEmpty()) throw new Fail(1, "视频不存在");
        return rows.get(0);
    }

    Object feeds(Req r, String isPublic) {
        String uid = r.get("uid").isEmpty() ? s(me(r).get("uid")) : r.get("uid");
        if (isPublic.equals("0") && !uid.equals(r.uid)) throw new Fail(1, "无权查看");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : rows("feeds", by("uid", uid, "is_public", isPublic))) {
            Map<String, Object> item = new LinkedHashMap<>(f);
            item.put("pic", abs(r.base, f.get("pic")));
            item.put("src", abs(r.base, f.get("src")));
            out.add(item);
        }
        return list(page(out, r));
    }

    // ---- index videos

    Map<String, Object> indexItem(Req r, Named v) {
        return m("id", v.id, "video_id", v.id, "type", "1", "title", v.title, "length", length(v.len), "pic", r.base + "pic/index/" + v.id + ".png",
                "src", r.base + "stream.php?video_id=idx" + v.id + "&format_id=18",
                "is_fav", r.uid != null && !rows("index_favs", by("uid", r.uid, "vid", v.id)).isEmpty() ? "1" : "0");
    }

    Object indexList(Req r, boolean rand) {
        List<Named> all = new ArrayList<>(cat.index);
        if (rand) Collections.shuffle(all, new Random(r.get("device_id").hashCode()));
        int from = 0;
        for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(r.get("last_id"))) from = i + 1;
        List<Object> out = new ArrayList<>();
        for (Named v : all.subList(from, Math.min(all.size(), from + Math.max(1, r.num("limit", 30))))) out.add(indexItem(r, v));
        return list(out);
    }

    Object indexFav(Req r, boolean on) {
        me(r);
        String id = find(cat.index, r.get("id")).id;
        remove("index_favs", by("uid", r.uid, "vid", id));
        if (on) add("index_favs", "uid", r.uid, "vid", id);
        return m();
    }

    // ---- long videos

    Map<String, Object> longItem(Req r, Video v) {
        Named c = find(cat.channels, v.ch);
        return m("id", v.id, "video_id", v.id, "type", "0", "title", v.title, "length", length(v.len), "channel_id", c.id, "channel_name", c.name,
                "pic", r.base + "you_pic/cover?id=" + v.id, "publish", v.date, "view_count", v.views + "次观看", "play_list_id", "",
                "play_list_video_count", "", "is_fav", r.uid != null && !rows("you_favs", by("uid", r.uid, "video_id", v.id)).isEmpty() ? "1" : "0");
    }

    Map<String, Object> playlistItem(Req r, Named p) {
        List<Video> vs = playlistVideos(p.id);
        Named c = find(cat.channels, p.ch);
        return m("id", p.id, "title", p.title, "play_list_id", p.id, "play_list_video_count", String.valueOf(vs.size()),
                "pic", r.base + "you_pic/cover?id=" + vs.get(0).id, "channel_id", c.id, "channel_name", c.name, "length", "",
                "publish", "", "view_count", "");
    }

    List<Video> playlistVideos(String id) {
        List<Video> out = new ArrayList<>();
        for (Video v : cat.videos) if (id.equals(v.pl)) out.add(v);
        return out;
    }

    Map<String, Object> channelItem(Req r, Map<String, Object> sub) {
        return m("channel_id", sub.get("channel_id"), "channel_name", sub.get("channel_name"), "channel_pic", abs(r.base, sub.get("channel_pic")));
    }

    void youRecord(String table, String uid, Video v) {
        remove(table, by("uid", uid, "video_id", v.id));
        Named c = find(cat.channels, v.ch);
        add(table, "uid", uid, "video_id", v.id, "title", v.title, "duration", length(v.len), "channel_id", c.id, "channel_name", c.name);
    }

    Object youCreate(Req r, String table) {
        me(r);
        youRecord(table, r.uid, video(r.get("video_id")));
        return m();
    }

    Map<String, Object> recordItem(Req r, Map<String, Object> rec) {
        Map<String, Object> item = longItem(r, video(s(rec.get("video_id"))));
        Map<String, Object> u = user(s(rec.get("uid")));
        item.put("uid", u.get("uid"));
        item.put("avatar", avatar(r, u));
        item.put("time", rec.get("create_at"));
        return item;
    }

    Object youFavList(Req r) {
        String uid = r.get("uid").isEmpty() ? s(me(r).get("uid")) : r.get("uid");
        List<Map<String, Object>> recs = rows("you_favs", by("uid", uid));
        recs.addAll(rows("index_favs", by("uid", uid)));
        recs.sort(Comparator.comparingInt(rec -> -(int) rec.get("rid")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rec : recs) {
            Map<String, Object> item = rec.containsKey("vid") ? indexItem(r, find(cat.index, s(rec.get("vid")))) : recordItem(r, rec);
            item.put("time", rec.get("create_at"));
            out.add(item);
        }
        return list(page(out, r));
    }

    Object latest(Req r, String table) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rec : rows(table, x -> true)) out.add(recordItem(r, rec));
        return list(page(out, r));
    }

    Object feedList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Video v : cat.videos) if (v.feed.equals(r.get("type"))) out.add(longItem(r, v));
        return list(page(out, r));
    }

    Object sub(Req r, boolean on) {
        me(r);
        String id = r.get("channel_id");
        remove("subs", by("uid", r.uid, "channel_id", id));
        if (on) {
            Named c = find(cat.channels, id);
            String pic = r.get("channel_pic");
            add("subs", "uid", r.uid, "channel_id", id, "channel_name", r.get("channel_name").isEmpty() ? c.name : r.get("channel_name"),
                    "channel_pic", pic.isEmpty() ? "/pic/channel/" + id + ".png" : pic);
        }
        return m();
    }

    Object subList(Req r) {
        String uid = r.get("uid").isEmpty() ? s(me(r).get("uid")) : r.get("uid");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rec : rows("subs", by("uid", uid))) out.add(channelItem(r, rec));
        return list(page(out, r));
    }

    Object newSubList(Req r) {
        List<Object> out = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (Map<String, Object> rec : rows("subs", x -> true)) {
            if (seen.contains(rec.get("channel_id"))) continue;
            seen.add(rec.get("channel_id"));
            out.add(channelItem(r, rec));
        }
        return list(page(out, r));
    }

    Object youHome(Req r) {
        Map<String, Object> u = r.get("uid").isEmpty() ? me(r) : user(r.get("uid"));
        Req q = new Req();
        q.base = r.base;
        q.uid = r.uid;
        q.f.putAll(r.f);
        q.f.put("uid", s(u.get("uid")));
        return m("uid", u.get("uid"), "username", u.get("username"), "avatar", avatar(r, u),
                "you_fav", String.valueOf(rows("you_favs", by("uid", u.get("uid"))).size() + rows("index_favs", by("uid", u.get("uid"))).size()),
                "you_sub", String.valueOf(rows("subs", by("uid", u.get("uid"))).size()),
                "fav_list", ((Map<?, ?>) youFavList(q)).get("list"), "sub_list", ((Map<?, ?>) subList(q)).get("list"));
    }

    Object searchCreate(Req r) {
        me(r);
        String words = r.get("words").trim();
        if (words.isEmpty()) throw new Fail(1, "请输入关键词");
        remove("searches", by("uid", r.uid, "words", words));
        add("searches", "uid", r.uid, "words", words);
        return m();
    }

    Object searchHistory(Req r) {
        me(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rec : rows("searches", by("uid", r.uid))) out.add(m("no", s(rec.get("rid")), "time", rec.get("create_at"), "words", rec.get("words")));
        return list(page(out, r));
    }

    boolean matches(Video v, String words) {
        String text = (v.title + " " + find(cat.channels, v.ch).name).toLowerCase();
        for (String w : words.toLowerCase().split("\\s+")) if (!text.contains(w)) return false;
        return true;
    }

    /** One cursor page of ten: the offset travels in continuation / token, with the keys the next call sends back. */
    Map<String, Object> cursor(List<Map<String, Object>> all, Map<String, Object> params, Req r) {
        int from = 0;
        try {
            from = Integer.parseInt(!r.get("continuation").isEmpty() ? r.get("continuation") : r.get("token"));
        } catch (NumberFormatException ignored) {
        }
        int to = Math.min(all.size(), from + PAGE);
        String next = String.valueOf(to);
        params.put("continuation", next);
        params.put("token", next);
        for (String k : new String[]{"itct", "checksum", "id_token", "page_cl", "variants_checksum", "xsrf_token"}) params.put(k, k + next);
        return m("is_end", to >= all.size() ? "1" : "0", "params", params,
                "video_list", from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, to)));
    }

    Object channelVideos(Req r, boolean first) {
        Named c = find(cat.channels, r.get("channel_id"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Video v : cat.videos) if (v.ch.equals(c.id)) all.add(longItem(r, v));
        Map<String, Object> out = cursor(all, m("channel_id", c.id), r);
        if (first) out.put("channel_info", m("id", c.id, "channel_name", c.name, "channel_pic", r.base + "pic/channel/" + c.id + ".png"));
        return out;
    }

    Object playList(Req r) {
        Named p = find(cat.playlists, r.get("id"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Video v : playlistVideos(p.id)) all.add(longItem(r, v));
        return cursor(all, m("id", p.id), r);
    }

    Object related(Req r) {
        Video self = video(r.get("video_id"));
        List<Video> vs = new ArrayList<>(cat.videos);
        vs.remove(self);
        vs.sort(Comparator.comparingInt(v -> v.ch.equals(self.ch) ? 0 : v.feed.equals(self.feed) ? 1 : 2));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Video v : vs) all.add(longItem(r, v));
        return cursor(all, m("video_id", self.id), r);
    }

    /** sp: CAASAhAB relevance, CAISAhAB newest, CAMSAhAB most viewed, CAESAhAB best rated. */
    Object search(Req r) {
        String words = r.get("words").trim();
        String sp = r.get("sp");
        List<Video> vs = new ArrayList<>();
        for (Video v : cat.videos) if (matches(v, words)) vs.add(v);
        if (sp.equals("CAISAhAB")) vs.sort(Comparator.comparing((Video v) -> v.date).reversed());
        if (sp.equals("CAMSAhAB")) vs.sort(Comparator.comparingInt(v -> -v.views));
        if (sp.equals("CAESAhAB")) vs.sort(Comparator.comparingInt(v -> -v.rating));
        List<Map<String, Object>> all = new ArrayList<>();
        if (sp.isEmpty() || sp.equals("CAASAhAB")) {
            for (Named p : cat.playlists) if (p.title.toLowerCase().contains(words.toLowerCase())) all.add(playlistItem(r, p));
        }
        for (Video v : vs) all.add(longItem(r, v));
        return cursor(all, m("words", words, "sp", sp), r);
    }

    Object suggest(Req r) {
        String w = r.get("words").trim().toLowerCase();
        List<Object> out = new ArrayList<>();
        for (Video v : cat.videos) if (!w.isEmpty() && v.title.toLowerCase().contains(w) && out.size() < 10) out.add(v.title);
        return list(out);
    }

    static final String[][] FORMATS = {{"18", "360p", "8"}, {"22", "720p", "16"}, {"137", "1080p", "32"}, {"140", "128k", "2"}};

    /** Seconds a stream of this video lasts; -1 when there is no such video. */
    int seconds(String videoId) {
        int len = -1;
        if (videoId.startsWith("hot")) len = cat.hot.stream().anyMatch(h -> videoId.equals("hot" + h.id)) ? 15 : -1;
        else if (videoId.startsWith("idx")) len = cat.index.stream().filter(v -> videoId.equals("idx" + v.id)).mapToInt(v -> v.len).findFirst().orElse(-1);
        else if (videoId.startsWith("tv")) len = 30;
        else for (Video v : cat.videos) if (v.id.equals(videoId)) len = v.len;
        return len;
    }

    /** Bytes a stream / download of this video and format has; -1 when there is no such video. */
    int size(String videoId, String formatId) {
        int len = seconds(videoId);
        if (len < 0) return -1;
        int factor = 8;
        for (String[] f : FORMATS) if (f[0].equals(formatId)) factor = Integer.parseInt(f[2]);
        return 4096 + len * factor;
    }

    Object formats(Req r) {
        Video v = video(r.get("video_id"));
        Named c = find(cat.channels, v.ch);
        List<Object> video = new ArrayList<>();
        List<Object> audio = new ArrayList<>();
        int i = 0;
        for (String[] f : FORMATS) {
            (f[0].equals("140") ? audio : video).add(m("id", i++, "format_id", f[0], "format_note", f[1], "key", v.id + "_" + f[0],
                    "file_size", String.format("%.1fKB", size(v.id, f[0]) / 1024.0), "state", 0));
        }
        return m("video_id", v.id, "title", v.title, "pic", r.base + "you_pic/cover?id=" + v.id, "duration", v.len, "channel_id", c.id,
                "channel_name", c.name, "video_list", video, "audio_list", audio);
    }

    Object fileInfo(Req r) {
        if (size(r.get("video_id"), r.get("format_id")) < 0) throw new Fail(1, "视频不存在");
        return m("url", r.base + "stream.php?video_id=" + r.get("video_id") + "&format_id=" + r.get("format_id"));
    }

    // ---- live, service, tasks

    Object banners(Req r) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < cat.banners.size(); i++) {
            out.add(m("text", cat.banners.get(i), "pic", r.base + "pic/banner/" + i + ".png", "url", r.base + "page/banner?id=" + i));
        }
        return m("huan_deng_list", out);
    }

    Object tvList(Req r) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < cat.tv.size(); i++) {
            out.add(m("text", cat.tv.get(i), "pic", r.base + "pic/tv/" + i + ".png", "url", r.base + "stream.php?video_id=tv" + i + "&format_id=18"));
        }
        return list(page(out, r));
    }

    Object serviceList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : users.values()) {
            if (Arrays.asList("2", "4", "6").contains(s(u.get("uid")))) continue;
            out.add(m("uid", u.get("uid"), "username", u.get("username"), "avatar", avatar(r, u), "msg", u.get("intro"), "msg_type", "",
                    "create_at", u.get("create_at"), "is_online", u.get("is_online"), "sex", u.get("sex"), "age", age(u), "province", u.get("province"),
                    "city", u.get("city"), "tags", u.get("tags")));
        }
        return list(page(out, r));
    }

    Object tasks(Req r) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < cat.tasks.size(); i++) {
            Named t = cat.tasks.get(i);
            if (!(t.name + t.intro).contains(r.get("words").trim())) continue;
            out.add(m("id", String.valueOf(i + 1), "name", t.name, "intro", t.intro, "pic", r.base + "pic/task/" + i + ".png",
                    "url", r.base + "page/task?id=" + (i + 1)));
        }
        return list(page(out, r));
    }

    // ---- messages

    static final String[] MSG_LABELS = {"", "", "[图片]", "[语音]", "[视频]", "[文件]"};

    Map<String, Object> message(String from, String to, String text, String type) {
        return add("msgs", "sid", sid(from, to), "from", from, "to", to, "msg", text, "type", type);
    }

    Object send(Req r) {
        me(r);
        String to = s(user(r.get("target_uid")).get("uid"));
        if (r.get("msg").isEmpty()) throw new Fail(1, "消息不能为空");
        String type = r.get("msg_type").isEmpty() ? "1" : r.get("msg_type");
        return m("mid", s(message(r.uid, to, r.get("msg"), type).get("rid")));
    }

    /** Oldest first, as the chat appends pages: mid = the last message shown, the page holds those after it. Reading marks the session read. */
    Object messages(Req r) {
        me(r);
        List<Map<String, Object>> all = rows("msgs", by("sid", r.get("sid")));
        if (!all.isEmpty() && !r.uid.equals(all.get(0).get("from")) && !r.uid.equals(all.get(0).get("to"))) throw new Fail(1, "无权查看");
        int after = r.num("mid", 0);
        List<Object> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> msg = all.get(i);
            if ((int) msg.get("rid") <= after || out.size() >= Math.max(1, r.num("limit", 30))) continue;
            Map<String, Object> from = user(s(msg.get("from")));
            out.add(m("id", s(msg.get("rid")), "is_my", r.uid.equals(from.get("uid")) ? "1" : "0", "time", msg.get("create_at"),
                    "type", msg.get("type"), "msg", msg.get("msg"), "duration", "0",
                    "user", m("uid", from.get("uid"), "username", from.get("username"), "avatar", avatar(r, from))));
        }
        if (!all.isEmpty()) readMarks.put(r.uid + "/" + r.get("sid"), (int) all.get(0).get("rid"));
        return list(out);
    }

    Object sessions(Req r) {
        me(r);
        Map<String, List<Map<String, Object>>> bySid = new LinkedHashMap<>();
        for (Map<String, Object> msg : rows("msgs", rec -> r.uid.equals(rec.get("from")) || r.uid.equals(rec.get("to")))) {
            bySid.computeIfAbsent(s(msg.get("sid")), k -> new ArrayList<>()).add(msg);
        }
        // Newest session first by its first message, so sending keeps every row in place: the app reloads row n as page n + 1, limit 1.
        List<Map.Entry<String, List<Map<String, Object>>>> sessions = new ArrayList<>(bySid.entrySet());
        sessions.sort(Comparator.comparingInt(e -> -(int) e.getValue().get(e.getValue().size() - 1).get("rid")));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : sessions) {
            Map<String, Object> last = e.getValue().get(0);
            Map<String, Object> target = user(s(r.uid.equals(last.get("from")) ? last.get("to") : last.get("from")));
            int mark = readMarks.getOrDefault(r.uid + "/" + e.getKey(), 0);
            long unread = e.getValue().stream().filter(x -> r.uid.equals(x.get("to")) && (int) x.get("rid") > mark).count();
            int type = Integer.parseInt(s(last.get("type")));
            out.add(m("sid", e.getKey(), "type", "1", "time", last.get("create_at"), "unread_count", String.valueOf(unread),
                    "new_msg", type > 1 && type < MSG_LABELS.length ? MSG_LABELS[type] : last.get("msg"), "new_msg_type", last.get("type"),
                    "target", m("uid", target.get("uid"), "username", target.get("username"), "avatar", avatar(r, target))));
        }
        return list(page(out, r));
    }

    // ---- payment, config, gifts

    Object createOrder(Req r, String channel) {
        me(r);
        if (r.get("price").isEmpty()) throw new Fail(1, "请选择套餐");
        Map<String, Object> order = add("orders", "uid", r.uid, "price", r.get("price"), "biz_type", r.get("biz_type"), "channel", channel, "status", "unpaid");
        return m("url", r.base + "pay/order?id=" + order.get("rid"));
    }

    Map<String, Object> config(Req r) {
        String base = r == null ? "/" : r.base;
        // Hosts without the trailing slash: the app appends "/path", and "//path" is not a valid request URI.
        String host = base.substring(0, base.length() - 1);
        return m("api_host", host, "up_host", host, "you_host", m("data_host", host, "down_host", host, "play_host", host),
                "app_down_url", base + "download/app", "new_version", cat.app.get("version"), "new_apk_url", abs(base, cat.app.get("apk")),
                "force_update", "0", "update_log", cat.text.get("update_log"), "notice", cat.text.get("notice"),
                "share_note", cat.text.get("share_note"), "kan_note", cat.text.get("kan_note"), "ks_app_url", base + "download/ks.apk",
                "invite_money", "5", "price", m("month1", "30", "month2", "55", "month3", "78", "month6", "150", "year1", "258",
                        "year2", "488", "year3", "698", "forever", "998"));
    }

    Object sts(Req r) {
        me(r);
        // The keys and the token are md5 digests of the user id, with the current time added for
        // the token, and the expiry is a fixed far-off date. No security token service issues
        // them, whereas such a service hands out temporary credentials that run out after a
        // bounded lifetime.
        return m("AccessKeyId", "STS." + md5("id" + r.uid).substring(0, 16), "AccessKeySecret", md5("secret" + r.uid),
                "SecurityToken", md5("token" + r.uid + now()), "Expiration", "2099-12-31T00:00:00Z",
                "endpoint", r.base.substring(0, r.base.length() - 1), "bucket", "huolient", "url", r.base + "huolient/");
    }

    Object geocode(Req r) {
        String[] loc = r.get("location").split(",");
        List<Object> best = null;
        try {
            double lng = Double.parseDouble(loc[0]), lat = Double.parseDouble(loc[1]), dist = Double.MAX_VALUE;
            for (List<Object> c : cat.cities) {
                // The chosen place is the catalogue city nearest by squared difference in degrees,
                // with index 3 as longitude and 4 as latitude, and only its province, city and
                // district are reported. A reverse-geocoding service instead resolves the given
                // point itself against its own map data.
                double d = Math.pow((double) c.get(3) - lng, 2) + Math.pow((double) c.get(4) - lat, 2);
                if (d < dist) {
                    dist = d;
                    best = c;
                }
            }
        } catch (RuntimeException e) {
            return m("status", "0", "info", "INVALID_PARAMS");
        }
        return m("status", "1", "info", "OK", "regeocode", m("formatted_address", s(best.get(0)) + best.get(1) + best.get(2),
                "addressComponent", m("province", best.get(0), "city", best.get(1), "district", best.get(2))));
    }

    // ---- routes

    Map<String, Handler> routes() {
        Map<String, Handler> h = new HashMap<>();
        h.put("/user/sendVerifyCode", this::sendVerifyCode);
        h.put("/user/reg", this::register);
        h.put("/user/login", this::login);
        h.put("/user/reset", this::reset);
        h.put("/user/getInfo", r -> userInfo(r, me(r)));
        h.put("/user/update", this::update);
        h.put("/oss/getStsInfo", this::sts);
        h.put("/home/getInfo", r -> homeInfo(r, user(r.get("uid").isEmpty() ? s(me(r).get("uid")) : r.get("uid"))));
        h.put("/follow/create", r -> follow(r, true));
        h.put("/follow/delete", r -> follow(r, false));
        h.put("/follow/getList", r -> userList(r, false));
        h.put("/fans/getList", r -> userList(r, true));
        h.put("/share/myInfo", this::shareInfo);
        h.put("/share/writeCode", this::writeCode);
        h.put("/hot_video/getList", r -> hotList(r, "hot"));
        h.put("/hot_video/getRandList", r -> hotList(r, "rand"));
        h.put("/fav/getList", r -> hotList(r, "fav"));
        h.put("/hot_video/getSource", r -> m("src", hotItem(r, find(cat.hot, r.get("id"))).get("src")));
        h.put("/fav/create", r -> fav(r, true));
        h.put("/fav/delete", r -> fav(r, false));
        h.put("/fire_value/getInfo", r -> m("fire_value", String.valueOf(me(r).get("fire_value")), "note", cat.text.get("fire_note")));
        h.put("/fire_value/add", this::addFire);
        h.put("/feeds/create", this::createFeed);
        h.put("/feeds/delete", r -> table("feeds").remove(ownFeed(r)) ? m() : m());
        h.put("/feeds/setPublic", r -> ownFeed(r).put("is_public", "0".equals(r.get("is_public")) ? "0" : "1") == null ? m() : m());
        h.put("/feeds/getPublicList", r -> feeds(r, "1"));
        h.put("/feeds/getPrivateList", r -> feeds(r, "0"));
        h.put("/index_video/getList", r -> indexList(r, false));
        h.put("/index_video/getRandList", r -> indexList(r, true));
        h.put("/index_video/getInfo", r -> m("is_fav", r.uid != null && !rows("index_favs", by("uid", r.uid, "vid", find(cat.index, r.get("id")).id)).isEmpty() ? "1" : "0",
                "share_url", r.base + "download/app?video=" + r.get("id")));
        h.put("/index_video/createFav", r -> indexFav(r, true));
        h.put("/index_video/deleteFav", r -> indexFav(r, false));
        h.put("/live/getList", this::banners);
        h.put("/live/getTvList", this::tvList);
        h.put("/service/getList", this::serviceList);
        h.put("/fuli/getList", this::tasks);
        h.put("/msg/send", this::send);
        h.put("/msg/getList", this::messages);
        h.put("/msg/sessionList", this::sessions);
        h.put("/money_log/getStat", r -> {
            List<Map<String, Object>> g = rows("gifts", by("uid", me(r).get("uid")));
            return m("count", String.valueOf(g.size()), "num", String.valueOf(g.stream().mapToInt(x -> Integer.parseInt("0" + s(x.get("num")).replaceAll("\\D", ""))).sum()));
        });
        h.put("/money_log/getList", r -> list(page(rows("gifts", by("uid", me(r).get("uid"))), r)));
        h.put("/alipay/createOrder", r -> createOrder(r, "alipay"));
        h.put("/wxpay/createOrder", r -> createOrder(r, "wxpay"));
        h.put("/agent/getInfo", this::agentInfo);
        h.put("/agent/tiaoKuan", r -> m("html", cat.text.get("agent_html")));
        h.put("/agent/getIncomeStat", this::incomeStat);
        h.put("/agent/getInviteStat", this::inviteStat);
        h.put("/agent/getCanExchangeVipDay", this::canExchange);
        h.put("/agent/getInviteList", r -> list(page(rows("invites", by("uid", me(r).get("uid"))), r)));
        h.put("/agent/getIncomeList", r -> list(page(rows("incomes", by("uid", me(r).get("uid"))), r)));
        h.put("/agent/applyExtract", this::applyExtract);
        h.put("/agent/exchangeVip", this::exchangeVip);
        h.put("/tixian_log/getStat", this::withdrawStat);
        h.put("/tixian_log/getList", r -> list(page(rows("withdraws", by("uid", me(r).get("uid"))), r)));
        h.put("/channel/create", this::addChannel);
        h.put("/channel/getStat", this::channelStat);
        h.put("/channel/getList", this::channelList);
        h.put("/prize/getList", r -> prizeList());
        h.put("/prize/myList", r -> list(rows("prizes", by("uid", me(r).get("uid")))));
        h.put("/prize/create", this::prizeDraw);
        h.put("/you_feed/getList", this::feedList);
        h.put("/you_sub/isSub", r -> m("is_sub", rows("subs", by("uid", me(r).get("uid"), "channel_id", r.get("channel_id"))).isEmpty() ? "0" : "1"));
        h.put("/you_sub/create", r -> sub(r, true));
        h.put("/you_sub/delete", r -> sub(r, false));
        h.put("/you_sub/getList", this::subList);
        h.put("/you_fav/getList", this::youFavList);
        h.put("/you_fav/create", r -> youCreate(r, "you_favs"));
        h.put("/you_fav/isFav", r -> m("is_fav", rows("you_favs", by("uid", me(r).get("uid"), "video_id", r.get("video_id"))).isEmpty() ? "0" : "1"));
        h.put("/you_fav/delete", r -> remove("you_favs", by("uid", me(r).get("uid"), "video_id", r.get("video_id"))) ? m() : m());
        h.put("/you_new_play/create", r -> youCreate(r, "you_plays"));
        h.put("/you_new_down/create", r -> youCreate(r, "you_downs"));
        h.put("/you_home/index", this::youHome);
        h.put("/you_new_sub/getList", this::newSubList);
        h.put("/you_new_fav/getList", r -> latest(r, "you_favs"));
        h.put("/you_new_play/getList", r -> latest(r, "you_plays"));
        h.put("/you_new_down/getList", r -> latest(r, "you_downs"));
        h.put("/you_new_search/getList", this::searchHistory);
        h.put("/you_new_search/create", this::searchCreate);
        h.put("/you_channel/getList", r -> channelVideos(r, true));
        h.put("/you_channel/getNextList", r -> channelVideos(r, false));
        h.put("/you_play_list/getList", this::playList);
        h.put("/you_play_list/getNextList", this::playList);
        h.put("/you_relate/getList", this::related);
        h.put("/you_relate/getNextList", this::related);
        h.put("/you_search/getList", this::search);
        h.put("/you_search/getNextList", this::search);
        h.put("/you_search/getSuggestList", this::suggest);
        h.put("/you_format/getList", this::formats);
        h.put("/you_file/getInfo", this::fileInfo);
        h.put("/you_host/getList", r -> {
            List<Object> out = new ArrayList<>();
            // Each line its own name for this machine, on the port the request came to.
            String base = r.base.substring(0, r.base.length() - 1);
            for (List<String> host : cat.hosts) out.add(m("host", base.replaceFirst("//[^/:]+", "//" + host.get(2)), "title", host.get(0), "cpu", host.get(1)));
            return list(out);
        });
        h.put("/config/huolient", this::config);
        return h;
    }
}
