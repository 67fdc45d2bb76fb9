/*
 * Stand-in for the app's backend server (state and rules): users and tokens, regions, red envelopes with
 * range, password and shares, grabs, comments, praise, wallet and YY price, withdrawals, follows, the live
 * circle and the latest release, as the app expects them. All state is in memory.
 * WeChat Pay is billing: an order stays unpaid here; nothing in the server sets Order.paid.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;

public class Store {

    /** Seed position (深圳市南山区): the system envelopes lie near it. */
    public static final double SEED_LAT = 22.5333, SEED_LON = 113.9304;
    /** A password applies for the first 20 minutes after an envelope goes live (the client's countdown). */
    static final long PASSWORD_WINDOW = 20 * 60 * 1000L;
    static final long SMS_VALID = 10 * 60 * 1000L;
    static final int DEFAULT_DISTANCE = 3000;
    static final String WX_APP_ID = "wx0000000000000000", WX_PARTNER_ID = "1900000109", WX_PAY_KEY = "backendstandinpaykey000000000000";
    private static final String[] SUFFIXES = {"特别行政区", "维吾尔自治区", "壮族自治区", "回族自治区", "自治区", "自治州", "地区", "省", "市", "区", "县"};

    /** A call that fails: answered as {"status": status, "info": info, "data": ""}. */
    public static class Reply extends RuntimeException {
        public final int status;

        Reply(int status, String info) {
            super(info);
            this.status = status;
        }
    }

    public static class User {
        public final String id;
        public final int no;
        public String unionId, openId, name = "", avatar = "", phone = "", pwd, sign = "";
        public int type = 1, distance = DEFAULT_DISTANCE, joinCircle;
        /** Last known position, from findRedpacketList or the socket's location-change. */
        public Double lat, lon;
        public String provinceId, cityId, areaId;
        long systemCursor;

        User(String id, int no) {
            this.id = id;
            this.no = no;
        }
    }

    public static class Order {
        public final String id;
        public final Envelope envelope;
        /** Set only by test code (billing): the server never marks an order paid. */
        public volatile boolean paid;
        String prepayId;

        Order(String id, Envelope envelope) {
            this.id = id;
            this.envelope = envelope;
        }
    }

    public static class Envelope {
        public final String id;
        public final User sender;
        public final boolean system;
        public String name, avatar, comment, img, password = "";
        public int type, range, num, distance;
        public boolean encrypted;
        public BigDecimal amount;
        public double lat, lon;
        public String provinceId, cityId, areaId;
        public long createTime, liveTime;
        public volatile boolean live;
        public Order order;
        /** The advert of a system envelope (redPacketAdvertCode). */
        public JSONObject advert;
        public final List<Grab> grabs = new ArrayList<>();
        final List<BigDecimal> shares = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final Set<String> praises = new HashSet<>();
        long liveSeq;
        boolean unencryptPushed;

        Envelope(String id, User sender) {
            this.id = id;
            this.sender = sender;
            this.system = sender == null;
        }

        public int left() {
            return num - grabs.size();
        }

        long time() {
            return live ? liveTime : createTime;
        }
    }

    public static class Grab {
        public final String id;
        public final Envelope envelope;
        public final User user;
        public final BigDecimal money, yy, price;
        public final long time;

        Grab(String id, Envelope envelope, User user, BigDecimal money, BigDecimal yy, BigDecimal price, long time) {
            this.id = id;
            this.envelope = envelope;
            this.user = user;
            this.money = money;
            this.yy = yy;
            this.price = price;
            this.time = time;
        }
    }

    static class Comment {
        String id, content;
        Envelope envelope;
        User user;
        long time;
    }

    static class Price {
        String id;
        BigDecimal price;
        long time;
    }

    static class Withdrawal {
        User user;
        BigDecimal yy, money;
        long time;
    }

    static class Follow {
        String id;
        User user, followed;
        long time;
    }

    static class Circle {
        String id, content, imgs, phone, location, links;
        User user;
        long time;
    }

    final String base;
    Socket socket;
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000, liveSeq;
    private int userNo = 100000, regionSeq = 900000;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Envelope> envelopes = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Grab> grabs = new LinkedHashMap<>();
    private final List<Price> prices = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final List<String> smsLog = new ArrayList<>();
    private final Map<String, String> regions = new HashMap<>();
    private final Map<String, String> regionNames = new LinkedHashMap<>();

    Store(String base) {
        this.base = base;
        seed();
    }

    // ------------------------------------------------------------------ seed (what the app cannot create)

    private void seed() {
        long now = now(), day = 24 * 3600 * 1000L;
        // the regions of the seed position, with their GB/T 2260 codes
        regions.put("/广东", "440000");
        regionNames.put("440000", "广东省");
        regions.put("440000/深圳", "440300");
        regionNames.put("440300", "深圳市");
        regions.put("440300/南山", "440305");
        regionNames.put("440305", "南山区");
        // the YY price: one a day for the last 7 days; the last one is current
        String[] history = {"0.010000", "0.010150", "0.010230", "0.010380", "0.010460", "0.010590", "0.010700"};
        for (int i = 0; i < history.length; i++) {
            addPrice(new BigDecimal(history[i]), now - (history.length - 1 - i) * day);
        }
        // two system envelopes: one within 5 km of the seed position, one nationwide
        publish(addSystem("同城福利，见者有份", "10.00", 20, 1, SEED_LAT + 0.0017, SEED_LON + 0.0026).id);
        publish(addSystem("全国红包雨，天天来抢", "10.00", 10, 4, SEED_LAT - 0.0021, SEED_LON - 0.0018).id);
    }

    /**
     * A system envelope in the seed region (live once published). Its advert keys: advertName, advertContent,
     * advertImg, advertUrl, advertType.
     */
    public synchronized Envelope addSystem(String comment, String amount, int num, int range, double lat, double lon) {
        Envelope e = new Envelope(nextId(), null);
        e.name = "红包官方";
        e.avatar = base + "/cos/seed/logo.png";
        e.comment = comment;
        e.img = base + "/cos/seed/advert.png";
        e.type = 1;
        e.range = range;
        e.distance = 5000;
        e.lat = lat;
        e.lon = lon;
        e.provinceId = "440000";
        e.cityId = "440300";
        e.areaId = "440305";
        e.createTime = now();
        e.advert = o("advertName", "红包官方推广", "advertContent", comment, "advertImg", base + "/cos/seed/advert.png",
                "advertUrl", base + "/h5/advert?param=" + e.id, "advertType", 1);
        split(e, new BigDecimal(amount), num);
        envelopes.put(e.id, e);
        return e;
    }

    // ------------------------------------------------------------------ access for tests

    public synchronized Envelope envelope(String id) {
        return envelopes.get(id);
    }

    public synchronized List<Envelope> envelopes() {
        return new ArrayList<>(envelopes.values());
    }

    public synchronized Order order(String id) {
        return orders.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized List<String> smsLog() {
        return new ArrayList<>(smsLog);
    }

    /**
     * What happens when an envelope goes live: visible in the lists, redpacket-show pushed to the users in
     * range; a user envelope also raises the YY price (redpacket-up). A user envelope must be paid.
     */
    public synchronized void publish(String id) {
        Envelope e = envelopes.get(id);
        if (e == null) throw new IllegalArgumentException("no envelope " + id);
        if (!e.system && (e.order == null || !e.order.paid)) throw new IllegalStateException("envelope " + id + " is not paid");
        if (e.live) return;
        e.live = true;
        e.liveTime = now();
        e.liveSeq = ++liveSeq;
        push(inRange(e), "redpacket-show", o("redPacketId", e.id, "redPacketIsEncrypted", locked(e) ? 1 : 0,
                "redPacketIsSystem", e.system ? 1 : 0, "redPacketType", e.type, "redPacketCreateTimeUx", e.liveTime));
        if (!e.system) {
            // paid envelopes push the price up: 1 yuan raises it by 0.01 %
            BigDecimal old = price().price;
            BigDecimal up = old.multiply(BigDecimal.ONE.add(e.amount.divide(new BigDecimal(10000)))).setScale(6, RoundingMode.HALF_UP);
            if (up.compareTo(old) > 0) {
                addPrice(up, now());
                push(socket == null ? Collections.<String>emptySet() : socket.online(), "redpacket-up", o("yyPrice", up.toPlainString()));
            }
        }
    }

    /** Once an envelope's password window is over, tell the users in range (redpacket-unencrypt). */
    synchronized void sweep() {
        for (Envelope e : envelopes.values()) {
            if (e.live && e.encrypted && !e.unencryptPushed && !locked(e)) {
                e.unencryptPushed = true;
                push(inRange(e), "redpacket-unencrypt", o("redPacketId", e.id));
            }
        }
    }

    /** The socket's location-change. */
    synchronized void locate(String userId, String lat, String lon, String provinceId, String cityId, String areaId) {
        User u = users.get(userId);
        if (u == null) return;
        try {
            u.lat = Double.valueOf(lat);
            u.lon = Double.valueOf(lon);
        } catch (RuntimeException e) {
            // keep the last position
        }
        if (regionNames.containsKey(provinceId)) u.provinceId = provinceId;
        if (regionNames.containsKey(cityId)) u.cityId = cityId;
        if (regionNames.containsKey(areaId)) u.areaId = areaId;
    }

    synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ------------------------------------------------------------------ users and tokens

    synchronized Object loginByPhone(Map<String, String> p) {
        String phone = arg(p, "userPhone"), pwd = arg(p, "userPwd");
        if (phone.isEmpty() || pwd.isEmpty()) throw new Reply(1, "请输入手机号和密码");
        for (User u : users.values()) {
            if (phone.equals(u.phone) && u.pwd != null && u.pwd.trim().equals(pwd)) return token(u);
        }
        throw new Reply(1, "手机号或密码错误");
    }

    synchronized Object loginByWeixin(Map<String, String> p) {
        String union = arg(p, "userBindWeiXinUnionId");
        if (union.isEmpty()) throw new Reply(1, "微信授权信息不完整");
        User user = null;
        for (User u : users.values()) {
            if (union.equals(u.unionId)) user = u;
        }
        if (user == null) {
            user = new User(nextId(), ++userNo);
            user.unionId = union;
            user.name = arg(p, "userName");
            user.avatar = arg(p, "userAvater");
            users.put(user.id, user);
        }
        user.openId = arg(p, "userBindWeiXinAppOpenId");
        return token(user);
    }

    synchronized Object info(User u) {
        return o("userAvater", u.avatar, "userNo", u.no, "userPhone", u.phone, "userType", u.type, "userName", u.name,
                "userId", u.id, "userCanGetRedPacketDistance", u.distance, "joinCircle", u.joinCircle);
    }

    synchronized Object update(User u, Map<String, String> p) {
        if (!arg(p, "userAvater").isEmpty()) u.avatar = arg(p, "userAvater");
        if (!arg(p, "userName").isEmpty()) u.name = arg(p, "userName");
        return "";
    }

    synchronized Object logout(String token) {
        tokens.remove(token);
        return "";
    }

    synchronized Object sendSms(User u, Map<String, String> p) {
        String phone = arg(p, "userPhone");
        if (!phone.matches("1\\d{10}")) throw new Reply(1, "请输入正确的手机号");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, String.valueOf(now())});
        String line = "[backend] sms code for " + phone + ": " + code;
        System.out.println(line);
        smsLog.add(line);
        return "";
    }

    synchronized Object bindPhone(User u, Map<String, String> p) {
        String phone = arg(p, "userPhone"), code = arg(p, "code"), pwd = p.get("userPwd");
        if (!phone.matches("1\\d{10}")) throw new Reply(1, "请输入正确的手机号");
        String[] sent = smsCodes.get(phone);
        if (sent == null || !sent[0].equals(code) || now() - Long.parseLong(sent[1]) > SMS_VALID) throw new Reply(1, "验证码错误或已过期");
        if (pwd == null || pwd.trim().isEmpty()) throw new Reply(1, "请填写正确的密码");
        for (User other : users.values()) {
            if (other != u && phone.equals(other.phone)) throw new Reply(1, "该手机号已绑定其他账号");
        }
        smsCodes.remove(phone);
        u.phone = phone;
        u.pwd = pwd;
        return "";
    }

    // ------------------------------------------------------------------ regions

    synchronized Object regionId(Map<String, String> p) {
        String[] ids = regionIds(arg(p, "proviceName"), arg(p, "cityName"), arg(p, "areaName"));
        return o("proviceId", ids[0], "cityId", ids[1], "areaId", ids[2]);
    }

    synchronized Object regionAll() {
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> r : regions.entrySet()) {
            if (r.getKey().startsWith("/")) {
                a.put(o("regionId", r.getValue(), "regionLeve", 1, "regionName", regionNames.get(r.getValue()), "regionSpell", "", "regionIsHot", 0));
            }
        }
        return a;
    }

    /** Region ids by name (with or without the 省/市/区/县 suffixes); new names get new ids. */
    private String[] regionIds(String province, String city, String area) {
        String p = region("", province), c = region(p, city);
        return new String[]{p, c, region(c, area)};
    }

    private String region(String parent, String name) {
        String n = name.trim();
        for (String s : SUFFIXES) {
            if (n.length() > s.length() && n.endsWith(s)) {
                n = n.substring(0, n.length() - s.length());
                break;
            }
        }
        String key = parent + "/" + n, id = regions.get(key);
        if (id == null) {
            // Names that are not seeded get sequential ids from 900001 upward, not GB/T 2260
            // codes, and these ids last only as long as this in-memory store.
            id = String.valueOf(++regionSeq);
            regions.put(key, id);
            regionNames.put(id, name.trim());
        }
        return id;
    }

    // ------------------------------------------------------------------ red envelopes

    synchronized Object addRedpacket(User u, Map<String, String> p) {
        int type = intArg(p, "redPacketType", 0), range = intArg(p, "redPacketGetRange", 0), num = intArg(p, "redPacketNum", 0);
        boolean encrypted = "1".equals(arg(p, "redPacketIsEncrypted"));
        String password = arg(p, "redPacketEncryptStr"), comment = arg(p, "redPacketComment"), img = arg(p, "redPacketImg");
        if (type != 1 && type != 2) throw new Reply(1, "红包类型错误");
        if (encrypted && password.length() != 4) throw new Reply(1, "请设置4位红包口令");
        if (comment.isEmpty()) throw new Reply(1, "请填写红包内容");
        int images = img.isEmpty() ? 0 : img.split(",").length;
        if (type == 2 ? images != 1 : images > 9) throw new Reply(1, type == 2 ? "请上传一张心愿图片" : "最多上传9张图片");
        BigDecimal amount;
        try {
            amount = new BigDecimal(arg(p, "redPacketAmount"));
        } catch (NumberFormatException e) {
            throw new Reply(1, "请输入正确的金额");
        }
        if (amount.signum() <= 0) throw new Reply(1, "请输入正确的金额");
        if (amount.stripTrailingZeros().scale() > 2) throw new Reply(1, "金额最多两位小数");
        if (num <= 0) throw new Reply(1, "请输入正确的红包个数");
        if (amount.movePointRight(2).compareTo(new BigDecimal(num)) < 0) throw new Reply(1, "单个红包金额不能少于0.01元");
        if (range < 1 || range > 4) throw new Reply(1, "请选择红包范围");
        Envelope e = new Envelope(nextId(), u);
        try {
            e.lon = Double.parseDouble(arg(p, "redPacketLongitude"));
            e.lat = Double.parseDouble(arg(p, "redPacketLatitude"));
        } catch (NumberFormatException x) {
            throw new Reply(1, "位置信息错误");
        }
        e.provinceId = arg(p, "redPacketProviceId");
        e.cityId = arg(p, "redPacketCityId");
        e.areaId = arg(p, "redPacketAreaId");
        if (!regionNames.containsKey(e.provinceId) || !regionNames.containsKey(e.cityId) || !regionNames.containsKey(e.areaId)) {
            throw new Reply(1, "地区信息错误");
        }
        e.name = u.name;
        e.avatar = u.avatar;
        e.type = type;
        e.range = range;
        e.distance = u.distance;
        e.encrypted = encrypted;
        e.password = encrypted ? password : "";
        e.comment = comment;
        e.img = img;
        e.createTime = now();
        split(e, amount, num);
        e.order = new Order(nextId(), e);
        envelopes.put(e.id, e);
        orders.put(e.order.id, e.order);
        return o("orderId", e.order.id, "redPacketId", e.id);
    }

    /** WeChat prepay for an order (the fields PayReq needs). The order stays unpaid. */
    synchronized Object wxpay(User u, Map<String, String> p) {
        Order order = orders.get(arg(p, "payRelationId"));
        if (order == null || order.envelope.sender != u) throw new Reply(1, "订单不存在");
        if (!"1".equals(arg(p, "payType"))) throw new Reply(1, "不支持的支付方式");
        if (order.paid) throw new Reply(1, "订单已支付");
        if (order.prepayId == null) {
            // The prepay id is generated here rather than returned by WeChat Pay's unified order,
            // and it is signed with the fixed WX_PAY_KEY above, so WeChat Pay itself would not
            // accept a payment for it.
            order.prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(now()) + hex(8);
        }
        String nonce = hex(16), time = String.valueOf(now() / 1000);
        String sign = md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_PARTNER_ID
                + "&prepayid=" + order.prepayId + "&timestamp=" + time + "&key=" + WX_PAY_KEY).toUpperCase(Locale.ROOT);
        return o("appid", WX_APP_ID, "noncestr", nonce, "packageValue", "Sign=WXPay", "partnerid", WX_PARTNER_ID,
                "prepayid", order.prepayId, "sign", sign, "timestamp", time);
    }

    synchronized Object findRedpacketList(User u, Map<String, String> p) {
        try {
            u.lat = Double.valueOf(arg(p, "latitude"));
            u.lon = Double.valueOf(arg(p, "longitude"));
        } catch (NumberFormatException e) {
            throw new Reply(1, "位置信息错误");
        }
        String[] ids = regionIds(arg(p, "proviceName"), arg(p, "cityName"), arg(p, "areaName"));
        u.provinceId = ids[0];
        u.cityId = ids[1];
        u.areaId = ids[2];
        u.systemCursor = liveSeq;
        JSONArray history = new JSONArray(), mine = new JSONArray(), system = new JSONArray();
        List<Grab> got = mine(grabs.values(), u);
        for (Grab g : got.subList(0, Math.min(20, got.size()))) history.put(bean(g.envelope, g));
        for (Envelope e : visible(u, 0)) (e.system ? system : mine).put(bean(e, null));
        return o("userRedpacketHistoryList", history, "userRedpacketList", mine, "systemRedpacketList", system);
    }

    /** System envelopes that went live since this user's last full load or poll. */
    synchronized Object findSystemIncre(User u) {
        JSONArray a = new JSONArray();
        for (Envelope e : visible(u, u.systemCursor)) {
            if (e.system) a.put(bean(e, null));
        }
        u.systemCursor = liveSeq;
        return a;
    }

    synchronized Object preview(User u, String id) {
        Envelope e = envelopes.get(id);
        if (e == null || !e.live) throw new Reply(1, "红包不存在");
        return bean(e, null);
    }

    synchronized Object open(User u, Map<String, String> p) {
        Envelope e = envelopes.get(arg(p, "redPacketId"));
        if (e == null || !e.live) throw new Reply(203, "红包已失效");
        for (Grab g : e.grabs) {
            if (g.user == u) throw new Reply(200, "您已经领过这个红包了");
        }
        if (e.left() <= 0) throw new Reply(203, "红包已经被抢完了");
        if (!inRange(e, u)) throw new Reply(203, "您不在这个红包的范围内");
        if (locked(e) && !e.password.equals(arg(p, "redPacketEncryptStr"))) throw new Reply(202, "红包口令错误");
        BigDecimal money = e.shares.get(e.grabs.size()), price = price().price;
        Grab g = new Grab(nextId(), e, u, money, money.divide(price, 6, RoundingMode.DOWN), price, now());
        e.grabs.add(g);
        grabs.put(g.id, g);
        if (e.left() == 0 && socket != null) push(socket.online(), "redpacket-hide", o("redPacketId", e.id));
        return bean(e, g);
    }

    /** Details for a grabber, keyed by the grab record id. */
    synchronized Object grabInfo(User u, String id) {
        Grab g = grabs.get(id);
        if (g == null || g.user != u) throw new Reply(1, "红包记录不存在");
        return detail(g.envelope, u, g);
    }

    /** Details for the sender (or of a system envelope: the H5 task page), keyed by the envelope id. */
    synchronized Object myPushInfo(User u, String id) {
        Envelope e = envelopes.get(id);
        if (e == null || !(e.system || e.sender == u)) throw new Reply(1, "红包不存在");
        Grab mine = null;
        for (Grab g : e.grabs) {
            if (g.user == u) mine = g;
        }
        return detail(e, u, mine);
    }

    synchronized Object praise(User u, Map<String, String> p) {
        Envelope e = envelopes.get(arg(p, "praiseRelationId"));
        if (!"1".equals(arg(p, "praiseType")) || e == null) throw new Reply(1, "红包不存在");
        if (!e.praises.remove(u.id)) e.praises.add(u.id);
        return "";
    }

    synchronized Object publishComment(User u, Map<String, String> p) {
        Envelope e = envelopes.get(arg(p, "commentRelationId"));
        if (!"1".equals(arg(p, "commentType")) || e == null) throw new Reply(1, "红包不存在");
        if (arg(p, "commentContent").isEmpty()) throw new Reply(1, "请输入评论内容");
        Comment c = new Comment();
        c.id = nextId();
        c.envelope = e;
        c.user = u;
        c.content = arg(p, "commentContent");
        c.time = now();
        e.comments.add(c);
        return "";
    }

    synchronized Object commentList(User u, Map<String, String> p) {
        Envelope e = envelopes.get(arg(p, "commentRelationId"));
        if (!"1".equals(arg(p, "commentType")) || e == null) throw new Reply(1, "红包不存在");
        return comments(e.comments, p);
    }

    /** Comments others wrote on my envelopes. */
    synchronized Object myCommentList(User u, Map<String, String> p) {
        List<Comment> list = new ArrayList<>();
        for (Envelope e : envelopes.values()) {
            if (e.sender == u) {
                for (Comment c : e.comments) {
                    if (c.user != u) list.add(c);
                }
            }
        }
        return comments(list, p);
    }

    synchronized Object myGetList(User u, Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Grab g : page(mine(grabs.values(), u), p)) {
            Envelope e = g.envelope;
            a.put(o("getRedPacketId", g.id, "userName", e.name, "userAvater", e.avatar, "redPacketType", e.type,
                    "getYyAmount", yy(g.yy), "redPacketComment", e.comment, "redPacketImg", e.img,
                    "getRedPacketUserCount", e.grabs.size(), "commentCount", e.comments.size(), "praiseCount", e.praises.size(),
                    "redPacketIsSystem", e.system ? 1 : 0, "yyPrice", yy(g.price), "yyCreateTimeUx", g.time, "redPacketId", e.id));
        }
        return a;
    }

    synchronized Object myPushList(User u, Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Envelope e : page(sent(u), p)) {
            a.put(o("userName", e.name, "userAvater", e.avatar, "redPacketType", e.type, "redPacketComment", e.comment,
                    "redPacketImg", e.img, "getRedPacketUserCount", e.grabs.size(), "commentCount", e.comments.size(),
                    "praiseCount", e.praises.size(), "redPacketIsSystem", 0, "yyPrice", yy(price().price),
                    "yyCreateTimeUx", e.liveTime, "redPacketId", e.id));
        }
        return a;
    }

    // ------------------------------------------------------------------ wallet and YY

    /** The wallet, computed from the user's grabs, paid envelopes and withdrawals. */
    synchronized Object wallet(User u) {
        BigDecimal got = BigDecimal.ZERO, sent = BigDecimal.ZERO, extracted = BigDecimal.ZERO, price = price().price;
        int grabbed = 0;
        for (Grab g : grabs.values()) {
            if (g.user == u) got = got.add(g.money);
        }
        for (Envelope e : sent(u)) {
            sent = sent.add(e.amount);
            grabbed += e.grabs.size();
        }
        for (Withdrawal w : withdrawals) {
            if (w.user == u) extracted = extracted.add(w.money);
        }
        BigDecimal yy = balance(u);
        return o("yyPrice", yy(price), "userGetFenRunAmountSum", "0.00", "userExtractActualAmountSum", money(extracted),
                "userGetHistroyFenRunAmountSum", "0.00", "pushRedPacketAmountSum", money(sent),
                "userYyAmountMoney", yy(yy.multiply(price)), "getRedPacketAmountSum", money(got), "userYyAmount", yy(yy),
                "getMyRedPacketUserCount", String.valueOf(grabbed));
    }

    synchronized Object currentYyPrice() {
        return o("yyPrice", yy(price().price), "yyId", price().id);
    }

    /** The price chart: the last price of each day, oldest first. */
    synchronized Object yyReport() {
        SimpleDateFormat day = new SimpleDateFormat("MM-dd", Locale.ROOT);
        Map<String, Price> last = new LinkedHashMap<>();
        for (Price p : prices) {
            last.remove(day.format(p.time));
            last.put(day.format(p.time), p);
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Price> e : last.entrySet()) a.put(o("yyPrice", e.getValue().price.doubleValue(), "yyCreateTime", e.getKey()));
        return a;
    }

    /** Price records, newest first. */
    synchronized Object yyUpList(User u, Map<String, String> p) {
        List<Price> list = new ArrayList<>(prices);
        JSONArray a = new JSONArray();
        for (Price r : page(newestFirst(list, x -> x.time), p)) a.put(o("yyPrice", yy(r.price), "yyCreateTimeUx", r.time));
        return a;
    }

    /** YY flow records: 1 all, 2 YY count changes, 3 sent, 4 withdrawals, 5 received, 6 invitation awards. */
    synchronized Object yyFlowList(User u, Map<String, String> p) {
        int type = intArg(p, "type", 0);
        if (type < 1 || type > 6) throw new Reply(1, "记录类型错误");
        List<JSONObject> rows = new ArrayList<>();
        if (type == 1 || type == 2 || type == 5) {
            for (Grab g : grabs.values()) {
                if (g.user == u) rows.add(o("yyAmount", g.yy.doubleValue(), "yyFlowDesc", "领取" + g.envelope.name + "的红包",
                        "redPacketAmount", g.money.doubleValue(), "yyFlowCreateTimeUx", g.time));
            }
        }
        if (type == 1 || type == 3) {
            for (Envelope e : sent(u)) {
                rows.add(o("yyAmount", 0, "yyFlowDesc", "发红包", "redPacketAmount", e.amount.doubleValue(), "yyFlowCreateTimeUx", e.liveTime));
            }
        }
        if (type == 1 || type == 2 || type == 4) {
            for (Withdrawal w : withdrawals) {
                if (w.user == u) rows.add(o("yyAmount", w.yy.doubleValue(), "yyFlowDesc", "提现到微信",
                        "redPacketAmount", w.money.doubleValue(), "yyFlowCreateTimeUx", w.time));
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject r : page(newestFirst(rows, x -> x.optLong("yyFlowCreateTimeUx")), p)) a.put(r);
        return a;
    }

    /** Withdraw n YY at the price of yyId: needs a bound phone, at most the balance. Accepted, not paid out: 506. */
    synchronized Object withdraw(User u, Map<String, String> p) {
        if (u.phone.isEmpty()) throw new Reply(1, "请先绑定手机号");
        if (!"1".equals(arg(p, "extractType"))) throw new Reply(1, "不支持的提现方式");
        int n = intArg(p, "extractYyAmount", 0);
        if (n <= 0) throw new Reply(1, "请输入正确的提现数量");
        Price price = null;
        for (Price r : prices) {
            if (r.id.equals(arg(p, "yyId"))) price = r;
        }
        if (price == null) throw new Reply(1, "价格已失效，请刷新后重试");
        if (new BigDecimal(n).compareTo(balance(u)) > 0) throw new Reply(1, "YY币余额不足");
        Withdrawal w = new Withdrawal();
        w.user = u;
        w.yy = new BigDecimal(n);
        w.money = w.yy.multiply(price.price).setScale(2, RoundingMode.HALF_UP);
        w.time = now();
        withdrawals.add(w);
        throw new Reply(506, "提现申请已受理，" + money(w.money) + "元将转入您的微信钱包");
    }

    // ------------------------------------------------------------------ follows and fans

    synchronized Object focusList(User u, Map<String, String> p) {
        JSONArray a = new JSONArray();
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.user == u) list.add(f);
        }
        for (Follow f : page(newestFirst(list, x -> x.time), p)) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Envelope e : sent(f.followed)) sum = sum.add(e.amount);
            a.put(o("focusId", f.id, "userName", f.followed.name, "userAvater", f.followed.avatar, "focusCreateTimeUx", f.time,
                    "pushRedPacketAmountSum", money(sum), "focusedUserId", f.followed.id));
        }
        return a;
    }

    synchronized Object focusOrCancel(User u, Map<String, String> p) {
        User other = users.get(arg(p, "focusedUserId"));
        if (other == null) throw new Reply(1, "用户不存在");
        if (other == u) throw new Reply(1, "不能关注自己");
        for (Follow f : follows) {
            if (f.user == u && f.followed == other) {
                follows.remove(f);
                return "";
            }
        }
        Follow f = new Follow();
        f.id = nextId();
        f.user = u;
        f.followed = other;
        f.time = now();
        follows.add(f);
        return "";
    }

    /** Fans: the users who follow me. Row keys: userId, userName, userAvater, starRelationCreateTimeUx. */
    synchronized Object fansList(User u, Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Follow f : page(newestFirst(fans(u), x -> x.time), p)) {
            a.put(o("userId", f.user.id, "userName", f.user.name, "userAvater", f.user.avatar, "starRelationCreateTimeUx", f.time));
        }
        return a;
    }

    /** Profit share: no rule credits any, so both sums are 0; the fan count is real. */
    synchronized Object fenrun(User u) {
        return o("userGetHistroyFenRunAmountSum", 0.0, "userGetFenRunAmountSum", 0.0, "starRelationCount", String.valueOf(fans(u).size()));
    }

    // ------------------------------------------------------------------ live circle and version

    /**
     * Row keys: circleId, userId, userName, userAvater, userSign, circleContent, circleImgs, circleWeekSum (the author's
     * entries in the last 7 days), circlePhone, circleLocation, circleLinks (the posted object, or "" when none or invalid).
     */
    synchronized Object circleList(User u, Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Circle c : page(newestFirst(new ArrayList<>(circles), x -> x.time), p)) {
            int week = 0;
            for (Circle other : circles) {
                if (other.user == c.user && other.time > now() - 7 * 24 * 3600 * 1000L) week++;
            }
            Object links = "";
            try {
                if (!c.links.isEmpty()) links = new JSONObject(c.links);
            } catch (JSONException e) {
                // sent unescaped by the client: an invalid object shows no links
            }
            a.put(o("circleId", c.id, "userId", c.user.id, "userName", c.user.name, "userAvater", c.user.avatar,
                    "userSign", c.user.sign, "circleContent", c.content, "circleImgs", c.imgs, "circleWeekSum", week,
                    "circlePhone", c.phone, "circleLocation", c.location, "circleLinks", links));
        }
        return a;
    }

    synchronized Object circleAdd(User u, Map<String, String> p) {
        String content = p.get("circleContent") == null ? "" : p.get("circleContent");
        if (content.trim().isEmpty()) throw new Reply(1, "请填写内容");
        String imgs = arg(p, "circleImgs");
        if (imgs.isEmpty() || imgs.split(",").length != 3) throw new Reply(1, "请上传3张图片");
        Circle c = new Circle();
        c.id = nextId();
        c.user = u;
        c.content = content;
        c.imgs = imgs;
        c.phone = arg(p, "circlePhone");
        c.location = arg(p, "circleLocation");
        c.links = arg(p, "circleLinks");
        c.time = now();
        circles.add(c);
        u.joinCircle = 1;
        return "";
    }

    /** The latest release: version code 1 ("1.0"), or -Dbackend.latestVersionCode=n ("1.<n-1>"); forced with
     *  -Dbackend.latestVersionForce=1; read at each call. */
    synchronized Object lastVersion(Map<String, String> p) {
        if (arg(p, "appKey").isEmpty()) throw new Reply(1, "缺少appKey");
        int versionCode = Integer.getInteger("backend.latestVersionCode", 1);
        String versionName = "1." + Math.max(0, versionCode - 1);
        return o("versionForce", Integer.getInteger("backend.latestVersionForce", 0), "versionDownloadUrl", base + "/download/yhb" + versionName + ".apk", "versionTitle", "发现新版本 " + versionName,
                "versionNote", "修复了一些问题，提升了稳定性。", "versionNo", versionName, "versionCode", versionCode);
    }

    // ------------------------------------------------------------------ rules and helpers

    /** Live envelopes with shares left that cover this user and that this user has not grabbed, newest first. */
    private List<Envelope> visible(User u, long afterSeq) {
        List<Envelope> list = new ArrayList<>();
        outer:
        for (Envelope e : envelopes.values()) {
            if (!e.live || e.liveSeq <= afterSeq || e.left() <= 0 || !inRange(e, u)) continue;
            for (Grab g : e.grabs) {
                if (g.user == u) continue outer;
            }
            list.add(e);
        }
        return newestFirst(list, Envelope::time);
    }

    /** Range 1: within the envelope's distance (metres); 2: same district; 3: same city; 4: everywhere. */
    private boolean inRange(Envelope e, User u) {
        switch (e.range) {
            case 1:
                return u.lat != null && u.lon != null && distance(e.lat, e.lon, u.lat, u.lon) <= e.distance;
            case 2:
                return e.areaId.equals(u.areaId);
            case 3:
                return e.cityId.equals(u.cityId);
            default:
                return true;
        }
    }

    private List<String> inRange(Envelope e) {
        List<String> ids = new ArrayList<>();
        if (socket == null) return ids;
        for (String id : socket.online()) {
            User u = users.get(id);
            if (u != null && inRange(e, u)) ids.add(id);
        }
        return ids;
    }

    /** Haversine, in metres (the Earth radius of the app's MapUtil). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371393 * Math.asin(Math.sqrt(h));
    }

    private boolean locked(Envelope e) {
        return e.encrypted && e.live && now() < e.liveTime + PASSWORD_WINDOW;
    }

    /** The amount in equal shares of whole fen; the first shares take the leftover fen. */
    private static void split(Envelope e, BigDecimal amount, int num) {
        e.amount = amount.setScale(2, RoundingMode.HALF_UP);
        e.num = num;
        long fen = e.amount.movePointRight(2).longValueExact();
        for (int i = 0; i < num; i++) e.shares.add(BigDecimal.valueOf(fen / num + (i < fen % num ? 1 : 0), 2));
    }

    private BigDecimal balance(User u) {
        BigDecimal yy = BigDecimal.ZERO;
        for (Grab g : grabs.values()) {
            if (g.user == u) yy = yy.add(g.yy);
        }
        for (Withdrawal w : withdrawals) {
            if (w.user == u) yy = yy.subtract(w.yy);
        }
        return yy;
    }

    /** The user's live (paid) envelopes, newest first. */
    private List<Envelope> sent(User u) {
        List<Envelope> list = new ArrayList<>();
        for (Envelope e : envelopes.values()) {
            if (e.sender == u && e.live) list.add(e);
        }
        return newestFirst(list, Envelope::time);
    }

    private List<Grab> mine(Iterable<Grab> all, User u) {
        List<Grab> list = new ArrayList<>();
        for (Grab g : all) {
            if (g.user == u) list.add(g);
        }
        return newestFirst(list, g -> g.time);
    }

    private List<Follow> fans(User u) {
        List<Follow> list = new ArrayList<>();
        for (Follow f : follows) {
            if (f.followed == u) list.add(f);
        }
        return list;
    }

    private Price price() {
        return prices.get(prices.size() - 1);
    }

    private void addPrice(BigDecimal value, long time) {
        Price p = new Price();
        p.id = nextId();
        p.price = value;
        p.time = time;
        prices.add(p);
    }

    /** RedEnvelopesBean (lists, preview, open); with the grab when there is one. */
    private JSONObject bean(Envelope e, Grab g) {
        JSONObject j = o("redPacketId", e.id, "userAvater", e.avatar, "userName", e.name, "redPacketLongitude", e.lon,
                "redPacketLatitude", e.lat, "redPacketIsEncrypted", locked(e) ? 1 : 0, "redPacketIsSystem", e.system ? 1 : 0,
                "redPacketType", e.type, "redPacketCreateTimeUx", e.time(), "redPacketImg", e.img, "yyPrice", yy(price().price),
                "redPacketComment", e.comment);
        if (g != null) {
            put(j, "getRedPacketId", g.id);
            put(j, "getRedPacketAmount", money(g.money));
        }
        put(j, "redpacketGetList", grabbers(e));
        return j;
    }

    /** RedEnvelopesInfoBean (1.20, 1.21). */
    private JSONObject detail(Envelope e, User me, Grab g) {
        JSONObject j = o("yyPrice", yy(g != null ? g.price : price().price), "getRedPacketAmount", money(g != null ? g.money : e.amount),
                "userAvater", e.avatar, "praiseCount", e.praises.size(), "redPacketCreateTimeUx", e.time(), "redPacketType", e.type,
                "redpacketGetList", grabbers(e), "userName", e.name, "redPacketGetRange", e.range, "commentCount", e.comments.size(),
                "redPacketComment", e.comment, "redPacketIsEncrypted", locked(e) ? 1 : 0, "redPacketImg", e.img,
                "redPacketIsSystem", e.system ? 1 : 0);
        if (e.system) put(j, "redPacketAdvertCode", e.advert);
        put(j, "getYyAmount", g != null ? yy(g.yy) : "0");
        put(j, "isPraise", e.praises.contains(me.id) ? 1 : 0);
        put(j, "getRedPacketUserCount", e.grabs.size());
        put(j, "redPacketId", e.id);
        put(j, "getRedPacketId", g != null ? g.id : "");
        put(j, "redPacketNum", e.num);
        return j;
    }

    private JSONArray grabbers(Envelope e) {
        JSONArray a = new JSONArray();
        for (Grab g : newestFirst(new ArrayList<>(e.grabs), x -> x.time)) {
            a.put(o("getRedPacketAmount", money(g.money), "getRedPacketCreateTimeUx", g.time, "userAvater", g.user.avatar,
                    "getYyAmount", yy(g.yy), "userName", g.user.name, "getRedPacketId", g.id, "getUserId", g.user.id, "redPacketId", e.id));
        }
        return a;
    }

    private JSONArray comments(List<Comment> list, Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (Comment c : page(newestFirst(new ArrayList<>(list), x -> x.time), p)) {
            a.put(o("commentId", c.id, "userAvater", c.user.avatar, "commentContent", c.content, "userId", c.user.id,
                    "userName", c.user.name, "commentCreateTImeUx", c.time, "redPacketImg", c.envelope.img));
        }
        return a;
    }

    private JSONObject token(User u) {
        String t = hex(16);
        tokens.put(t, u);
        return o("x-auth-token", t);
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String yy(BigDecimal v) {
        return v.setScale(6, RoundingMode.HALF_UP).toPlainString();
    }

    /** Newest first: by time, later insertions first on a tie. */
    static <T> List<T> newestFirst(List<T> list, ToLongFunction<T> time) {
        Collections.reverse(list);
        list.sort(Comparator.comparingLong(time).reversed());
        return list;
    }

    /** offset is a page index: skip offset*limit rows. */
    static <T> List<T> page(List<T> rows, Map<String, String> p) {
        int limit = intArg(p, "limit", 10), offset = Math.max(0, intArg(p, "offset", 0));
        if (limit <= 0) limit = 10;
        long from = (long) offset * limit;
        return from >= rows.size() ? Collections.<T>emptyList() : rows.subList((int) from, (int) Math.min(from + limit, rows.size()));
    }

    static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static int intArg(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(arg(p, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A JSONObject with these keys in this order (null values become ""). */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JSONObject j, String key, Object value) {
        try {
            j.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void push(Iterable<String> userIds, String action, JSONObject data) {
        if (socket == null) return;
        String text = o("action", action, "data", data).toString();
        for (String id : userIds) socket.send(id, text);
    }
}
