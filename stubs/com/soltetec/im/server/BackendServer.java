// Stand-in for the app's HTTP backend, which this project can't have: a plain HTTP server on the loopback
// address. All state is in memory, seeded from seed.json (the IM client stand-in reads the same file), and
// every answer is computed from the requests it got. SMS codes go to its log (there is no SMS gateway);
// a recharge goes through Billing, which answers unpaid unless a test's own call marks the payment paid.
package com.soltetec.im.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.rest.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {
    static final int GOLD = 10, GOLD_EX = 50, DAYS = 7, PAGE_SIZE = 10;
    static final BigDecimal MAX_RED_PACKET = new BigDecimal("200");
    static final String[] QUESTIONS = {"您母亲的姓名是？", "您父亲的姓名是？", "您的出生地是？", "您小学的名称是？", "您最喜欢的颜色是？"};

    /** One account of the seed, with everything the server keeps about it. */
    public static class Account {
        public String account, password, nickname, token, payPassword, question, answer, cover = "", lastSign;
        public BigDecimal balance;
        public int searchUid = 1, searchTel = 1, total, lianxu;
        final List<Map<String, Object>> records = new ArrayList<>();
        final List<Map<String, Object>> emojis = new ArrayList<>();
    }

    /** Billing stand-in: every payment is unpaid unless a test's own call marked it paid. */
    public static class Billing {
        private final List<String> paid = new ArrayList<>();

        public synchronized void markPaid(String account, String amount) {
            paid.add(account + ":" + new BigDecimal(amount).stripTrailingZeros().toPlainString());
        }

        synchronized boolean pay(String account, BigDecimal amount) {
            return paid.remove(account + ":" + amount.stripTrailingZeros().toPlainString());
        }
    }

    public final Billing billing = new Billing();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** the last SMS code per "event:mobile" */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>(), reports = new ArrayList<>();
    public final List<Map<String, Object>> moments = new ArrayList<>();
    final List<String> agents = new ArrayList<>();
    final JsonObject seed;
    final Random random = new Random();
    final File uploads;
    final HttpServer server;
    int seq;

    public BackendServer(int port) throws IOException {
        seed = readSeed();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account a = new Gson().fromJson(e, Account.class);
            accounts.put(a.account, a);
        }
        for (JsonElement e : seed.getAsJsonArray("agents")) {
            agents.add(e.getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("moments")) {
            JsonObject m = e.getAsJsonObject();
            addMoment(accounts.get(m.get("account").getAsString()),
                    Collections.singletonMap("content", m.get("content").getAsString()), Collections.emptyMap(), null);
        }
        uploads = Files.createTempDirectory("im-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static JsonObject readSeed() throws IOException {
        try (InputStreamReader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    public BackendServer start() {
        server.start();
        log("listening on " + url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on the port of the setting im.server (default 39080). */
    public static void main(String[] args) throws IOException {
        new BackendServer(URI.create(System.getProperty("im.server", "http://127.0.0.1:39080")).getPort()).start();
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/upload/")) {
                out = Files.readAllBytes(new File(uploads, new File(path).getName()).toPath());
                type = "application/octet-stream";
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, File> files = new HashMap<>();
                readForm(ex, p, files);
                out = new Gson().toJson(answer(path, p, files)).getBytes(StandardCharsets.UTF_8);
                log(path + " " + p.keySet() + " -> " + new String(out, StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
        } catch (IOException | RuntimeException e) {
            log(path + " failed: " + e);
            out = new byte[0];
            ex.sendResponseHeaders(path.startsWith("/upload/") ? 404 : 500, -1);
        }
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Object answer(String path, Map<String, String> p, Map<String, File> files) {
        String token = p.get("token");
        if (p.get("sign") == null || !p.get("sign").equals(SignUtil.sign(p, token))) {
            return fail(-1, "签名错误");
        }
        Account me = accounts.get(p.get("accid"));
        if (me != null && (me.token == null || !me.token.equals(token))) {
            me = null;
        }
        switch (path) {
            case "/api/user/login": return login(p);
            case "/api/other/sendCode": return sendCode(p);
            case "/api/user/resetUserPass": return resetUserPass(p);
        }
        if (me == null) {
            return fail(-1, "请先登录");
        }
        switch (path) {
            case "/api/user/modifyPass": return modifyPass(me, p);
            case "/api/other/customerservice": return customerService();
            case "/api/other/feedback": return store(feedback, me, p);
            case "/api/other/report": return store(reports, me, p);
            case "/api/user/searchsetting": return searchSetting(p);
            case "/api/user/setsearchsetting": return setSearchSetting(me, p);
            case "/api/discovery/sites": return sites();
            case "/api/sign/isglobalsign": return isSign(me);
            case "/api/sign/globalsign": return sign(me);
            case "/api/sign/signInfo": return signInfo(me);
            case "/api/wallet/detail": return walletDetail(me);
            case "/api/wallet/question": return walletQuestion(me);
            case "/api/wallet/questionList": return questionList(p);
            case "/api/wallet/setAnswer": return setAnswer(me, p);
            case "/api/wallet/resetPass": return setPayPassword(me, p);
            case "/api/wallet/resetWalletPassEx": return changePayPassword(me, p);
            case "/api/wallet/resetWalletPassIII": return resetPayPassword(me, p);
            case "/api/wallet/givered": return giveRedPacket(me, p);
            case "/api/wallet/change": return walletChange(me, p);
            case "/api/wallet/record": return ok("", reversed(me.records));
            case "/api/other/uploadimage": return uploadImage(files);
            case "/api/emoji/save": return saveEmoji(me, p);
            case "/api/emoji/search": return ok("", me.emojis);
            case "/api/emoji/delete": return deleteEmoji(me, p);
            case "/api/user/checkmoments": return ok("", null);
            case "/api/friend/add": return addMoment(me, p, files, null);
            case "/api/friend/addvideo": return addMoment(me, p, files, files.get("video"));
            case "/api/friend/userAlbum": return userAlbum(p);
            case "/api/friend/friendsLoop": return friendsLoop(me, p);
            case "/api/friend/getUser": return user(accounts.get(p.get("uid")));
            case "/api/friend/setcover": return setCover(me, files);
            default: return fail(404, "未知接口 " + path);
        }
    }

    // ---- accounts -------------------------------------------------------------------------------

    Object login(Map<String, String> p) {
        Account a = accounts.get(p.get("account"));
        if (a == null || !a.password.equals(p.get("password"))) {
            return fail(1, "账号或密码错误");
        }
        a.token = UUID.randomUUID().toString();
        return ok("登录成功", map("accid", a.account, "token", a.token, "nickname", a.nickname));
    }

    Object modifyPass(Account me, Map<String, String> p) {
        String pass = p.get("newpass");
        if (!me.password.equals(p.get("oldpass"))) {
            return fail(1, "原密码错误");
        }
        if (empty(pass) || !pass.equals(p.get("renewpass"))) {
            return fail(1, "两次输入的新密码不一致");
        }
        me.password = pass;
        me.token = null;
        return ok("密码修改成功，请重新登录", null);
    }

    Object sendCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!accounts.containsKey(mobile)) {
            return fail(1, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(p.get("event") + ":" + mobile, code);
        log("SMS to +" + p.get("country") + " " + mobile + ": verification code " + code);
        return ok("验证码已发送", null);
    }

    boolean checkCode(String event, String mobile, String code) {
        return code != null && code.equals(smsCodes.get(event + ":" + mobile)) && smsCodes.remove(event + ":" + mobile) != null;
    }

    Object resetUserPass(Map<String, String> p) {
        Account a = accounts.get(p.get("account"));
        if (a == null || !checkCode("loginpwd", a.account, p.get("smscode"))) {
            return fail(1, "验证码错误");
        }
        if (empty(p.get("password"))) {
            return fail(1, "请输入新密码");
        }
        a.password = p.get("password");
        a.token = null;
        return ok("密码已重置", null);
    }

    Object searchSetting(Map<String, String> p) {
        Account a = accounts.get(p.get("id"));
        return a == null ? fail(1, "用户不存在") : ok("", map("search_uid", a.searchUid, "search_tel", a.searchTel));
    }

    Object setSearchSetting(Account me, Map<String, String> p) {
        if (p.containsKey("search_tel")) {
            me.searchTel = Integer.parseInt(p.get("search_tel"));
        }
        if (p.containsKey("search_uid")) {
            me.searchUid = Integer.parseInt(p.get("search_uid"));
        }
        return ok("设置成功", null);
    }

    Object user(Account a) {
        return a == null ? fail(1, "用户不存在")
                : ok("", map("cover", a.cover, "avatar", "", "nickname", a.nickname, "uid", a.account, "signature", ""));
    }

    Object setCover(Account me, Map<String, File> files) {
        if (!files.containsKey("image")) {
            return fail(1, "请选择图片");
        }
        me.cover = fileUrl(files.get("image"));
        return user(me);
    }

    // ---- service lists, feedback ----------------------------------------------------------------

    Object customerService() {
        List<Object> list = new ArrayList<>();
        for (String uid : agents) {
            list.add(map("uid", uid, "nickname", accounts.get(uid).nickname));
        }
        return ok("", list);
    }

    Object sites() {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("sites")) {
            JsonObject s = e.getAsJsonObject();
            list.add(map("type", 0, "name", s.get("name").getAsString(), "url", s.get("url").getAsString()));
        }
        return ok("", list);
    }

    Object store(List<Map<String, String>> into, Account me, Map<String, String> p) {
        if (empty(p.get("content")) || empty(p.get("contact"))) {
            return fail(1, "请填写内容和联系方式");
        }
        Map<String, String> m = new HashMap<>();
        m.put("user", me.account);
        m.put("content", p.get("content"));
        m.put("contact", p.get("contact"));
        into.add(m);
        return ok("提交成功，感谢您的反馈", null);
    }

    // ---- daily sign-in --------------------------------------------------------------------------

    boolean signedToday(Account a) {
        return LocalDate.now().toString().equals(a.lastSign);
    }

    /** the streak that today's sign-in gives */
    int nextStreak(Account a) {
        boolean yesterday = LocalDate.now().minusDays(1).toString().equals(a.lastSign);
        return yesterday && a.lianxu < DAYS ? a.lianxu + 1 : 1;
    }

    int gold(int streak) {
        return GOLD + (streak == DAYS ? GOLD_EX : 0);
    }

    Object isSign(Account me) {
        return ok("", map("issign", signedToday(me) ? "1" : "0", "gold", "" + gold(nextStreak(me))));
    }

    Object sign(Account me) {
        if (signedToday(me)) {
            return fail(1, "今天已经签到过了");
        }
        me.lianxu = nextStreak(me);
        int gold = gold(me.lianxu);
        me.total += gold;
        me.lastSign = LocalDate.now().toString();
        return ok("签到成功，获得" + gold + "金币", null);
    }

    Object signInfo(Account me) {
        boolean current = signedToday(me) || nextStreak(me) > 1;
        return ok("", map("issign", signedToday(me) ? "1" : "0", "total", me.total, "lianxu", "" + (current ? me.lianxu : 0),
                "gold_count", GOLD, "day_count", DAYS, "gold_count_ex", GOLD_EX, "remark", ""));
    }

    // ---- wallet ---------------------------------------------------------------------------------

    Object walletDetail(Account me) {
        return me.payPassword == null ? fail(2, "请先设置支付密码") : ok("", map("balance", money(me.balance)));
    }

    Object walletQuestion(Account me) {
        return me.question == null ? fail(1, "请先设置密保问题") : ok("", map("question", me.question));
    }

    Object questionList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (String q : QUESTIONS) {
            list.add(map("question", q));
        }
        if ("1".equals(p.get("rand"))) {
            Collections.shuffle(list, random);
        }
        return ok("", list);
    }

    Object setAnswer(Account me, Map<String, String> p) {
        if (empty(p.get("question")) || empty(p.get("answer"))) {
            return fail(1, "请填写密保问题和答案");
        }
        me.question = p.get("question");
        me.answer = p.get("answer");
        return ok("密保设置成功", null);
    }

    static boolean badPin(String pin) {
        return pin == null || !pin.matches("\\d{6}");
    }

    Object setPayPassword(Account me, Map<String, String> p) {
        if (!me.account.equals(p.get("account"))) {
            return fail(1, "账号不符");
        }
        if (me.payPassword != null) {
            return fail(1, "支付密码已设置");
        }
        if (badPin(p.get("password"))) {
            return fail(1, "支付密码须为6位数字");
        }
        me.payPassword = p.get("password");
        return ok("支付密码设置成功", null);
    }

    Object changePayPassword(Account me, Map<String, String> p) {
        if (me.payPassword == null || !me.payPassword.equals(p.get("oldpassword"))) {
            return fail(1, "原支付密码错误");
        }
        if (me.answer == null || !me.answer.equals(p.get("answer"))) {
            return fail(1, "密保答案错误");
        }
        if (badPin(p.get("newpassword"))) {
            return fail(1, "支付密码须为6位数字");
        }
        me.payPassword = p.get("newpassword");
        return ok("支付密码修改成功", null);
    }

    Object resetPayPassword(Account me, Map<String, String> p) {
        if (!me.account.equals(p.get("account")) || !checkCode("walletpwd", me.account, p.get("smscode"))) {
            return fail(1, "验证码错误");
        }
        if (badPin(p.get("password"))) {
            return fail(1, "支付密码须为6位数字");
        }
        me.payPassword = p.get("password");
        return ok("支付密码已重置", null);
    }

    /** null when the pay password is right, else the refusal */
    Object checkPay(Account me, String pin) {
        if (me.payPassword == null) {
            return fail(2, "请先设置支付密码");
        }
        return me.payPassword.equals(pin) ? null : fail(1, "支付密码错误");
    }

    static BigDecimal amount(String text) {
        try {
            BigDecimal a = new BigDecimal(text);
            return a.signum() > 0 && a.stripTrailingZeros().scale() <= 2 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    Object giveRedPacket(Account me, Map<String, String> p) {
        Object refused = checkPay(me, p.get("password"));
        if (refused != null) {
            return refused;
        }
        BigDecimal amount = amount(p.get("amount"));
        if (amount == null || amount.compareTo(MAX_RED_PACKET) > 0) {
            return fail(1, "红包金额须在0.01到200之间");
        }
        Account to = accounts.get(p.get("recv_id"));
        if (to == null && !seed.getAsJsonObject("team").get("id").getAsString().equals(p.get("recv_id"))) {
            return fail(1, "收红包的人不存在");
        }
        if (me.balance.compareTo(amount) < 0) {
            return fail(1, "余额不足");
        }
        move(me, 3, amount.negate());
        if (to != null) {
            move(to, 4, amount);
        }
        return ok("红包已发出", map("redid", "" + (++seq), "words", p.get("words")));
    }

    /** type 0 recharges through the billing stand-in, type 1 withdraws */
    Object walletChange(Account me, Map<String, String> p) {
        Object refused = checkPay(me, p.get("password"));
        if (refused != null) {
            return refused;
        }
        BigDecimal amount = amount(p.get("amount"));
        if (amount == null) {
            return fail(1, "请输入正确的金额");
        }
        if ("0".equals(p.get("type"))) {
            if (!billing.pay(me.account, amount)) {
                return fail(3, "支付未完成");
            }
            move(me, 0, amount);
        } else {
            if (me.balance.compareTo(amount) < 0) {
                return fail(1, "余额不足");
            }
            move(me, 1, amount.negate());
        }
        return ok("操作成功", map("balance", money(me.balance)));
    }

    void move(Account a, int type, BigDecimal delta) {
        a.balance = a.balance.add(delta);
        a.records.add(map("type", type, "amount", delta.abs(), "createtime", System.currentTimeMillis() / 1000));
    }

    static String money(BigDecimal b) {
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    // ---- pictures, stickers, moments ------------------------------------------------------------

    String fileUrl(File f) {
        return url() + "/upload/" + f.getName();
    }

    Object uploadImage(Map<String, File> files) {
        if (!files.containsKey("image")) {
            return fail(1, "请选择图片");
        }
        String url = fileUrl(files.get("image"));
        return ok("上传成功", map("image", url, "imgCompPath", url));
    }

    Object saveEmoji(Account me, Map<String, String> p) {
        if (empty(p.get("imgpath"))) {
            return fail(1, "图片地址为空");
        }
        String id = "" + (++seq);
        me.emojis.add(map("id", id, "imgpath", p.get("imgpath"), "imgCompPath", p.get("imgCompPath")));
        return ok("添加成功", map("imgId", id));
    }

    Object deleteEmoji(Account me, Map<String, String> p) {
        return me.emojis.removeIf(e -> e.get("id").equals(p.get("imgId"))) ? ok("删除成功", null) : fail(1, "表情不存在");
    }

    public Object addMoment(Account me, Map<String, String> p, Map<String, File> files, File video) {
        List<Object> pictures = new ArrayList<>();
        List<String> names = new ArrayList<>(files.keySet());
        names.sort(Collections.reverseOrder()); // the app numbers its pictures last to first
        for (String name : names) {
            if (name.startsWith("picture") || name.equals("thumb")) {
                String url = fileUrl(files.get(name));
                pictures.add(map("key", url, "smallUrl", url, "originUrl", url));
            }
        }
        if (empty(p.get("content")) && pictures.isEmpty()) {
            return fail(1, "请输入内容");
        }
        moments.add(map("id", ++seq, "nickname", me.nickname, "headsmall", "", "user_id", me.account,
                "content", p.get("content"), "createtime", System.currentTimeMillis() / 1000, "picture", pictures,
                "video", video == null ? null : fileUrl(video), "replylist", new ArrayList<>(), "praiselist", new ArrayList<>(),
                "address", p.get("address"), "lat", p.get("lat"), "lng", p.get("lng"), "area_uid", p.get("area_uid"),
                "checkId", p.get("checkId"), "ischeck", p.get("ischeck")));
        return ok("发布成功", null);
    }

    Object userAlbum(Map<String, String> p) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : reversed(moments)) {
            if (m.get("user_id").equals(p.get("fuid"))) {
                mine.add(m);
            }
        }
        return page(mine, p);
    }

    /** the moments of the account and its friends (seed.json), newest first */
    Object friendsLoop(Account me, Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : reversed(moments)) {
            if (m.get("user_id").equals(me.account) || friends(me.account, (String) m.get("user_id"))) {
                list.add(m);
            }
        }
        return page(list, p);
    }

    boolean friends(String a, String b) {
        for (JsonElement pair : seed.getAsJsonArray("friends")) {
            String x = pair.getAsJsonArray().get(0).getAsString(), y = pair.getAsJsonArray().get(1).getAsString();
            if (x.equals(a) && y.equals(b) || x.equals(b) && y.equals(a)) {
                return true;
            }
        }
        return false;
    }

    static Object page(List<Map<String, Object>> list, Map<String, String> p) {
        int from = Math.min(list.size(), (Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))) - 1) * PAGE_SIZE);
        return ok("", list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    // ---- helpers --------------------------------------------------------------------------------

    static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<>(list);
        Collections.reverse(r);
        return r;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return map("code", 0, "msg", msg, "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    /** Reads a urlencoded or multipart form; uploaded files are kept under the uploads folder. */
    void readForm(HttpExchange ex, Map<String, String> params, Map<String, File> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!contentType.startsWith("multipart/")) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            return;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = between(head, "name=\"");
            String filename = between(head, "filename=\"");
            if (filename == null) {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            } else {
                File f = new File(uploads, (++seq) + "_" + new File(filename).getName());
                Files.write(f.toPath(), value);
                files.put(name, f);
            }
        }
    }

    static String between(String s, String start) {
        int i = s.indexOf(start);
        return i < 0 ? null : s.substring(i + start.length(), s.indexOf('"', i + start.length()));
    }
}
