// Stand-in for the app's own HTTP backend: one method per `api/<name>` endpoint the app calls, and
// the state kept between calls (users, SMS codes, tokens, uploads, trainings, consultations,
// self-checks), all in memory. Read-only content comes from the JSON files in stubs/backend/data.
// Field names follow the app's request/response entities; a refusal is a Refusal whose message
// the app shows.
package com.bratetix.cpm.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

final class Api {
    /** A refused request: HTTP 200, success false, the message in error. */
    static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    static final class StoredFile {
        final String type;
        final byte[] data;

        StoredFile(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final class User {
        final String phone;
        String password;
        String name = "", sex = "", age = "", address = "", malady = "", photo = "";
        boolean profileDone;
        int newsSeen;
        int unreadMessages;
        final List<Training> trainings = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Map<String, Object>> checks = new ArrayList<>();

        User(String phone, String password) {
            this.phone = phone;
            this.password = password;
        }
    }

    private static final class Training {
        String id;
        LocalDateTime at;
        int position;
        String trainLength, averageRate, maxRate, stretchAngle, bucklingAngle, runningVelocity;
        List<Map<String, String>> samples;
    }

    private static final class Code {
        final String code;
        final Instant expires;

        Code(String code, Instant expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHORT_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final Duration CODE_LIFE = Duration.ofMinutes(10);

    private final String base;
    volatile Clock clock = Clock.systemDefaultZone();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextId;

    private final JsonArray help = BackendServer.data("help.json").getAsJsonArray();
    private final JsonArray news = BackendServer.data("news.json").getAsJsonArray();
    private final JsonArray banners = BackendServer.data("banner.json").getAsJsonArray();
    private final JsonObject weather = BackendServer.data("weather.json").getAsJsonObject();
    private final JsonObject recommend = BackendServer.data("recommend.json").getAsJsonObject();
    private final JsonObject questions = BackendServer.data("questions.json").getAsJsonObject();
    private final String autoReply = BackendServer.data("consultation.json").getAsJsonObject().get("autoReply").getAsString();

    Api(String base) {
        this.base = base;
        for (JsonElement e : BackendServer.data("users.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            User u = new User(text(o, "phone"), text(o, "password"));
            storeProfile(u, o);
            users.put(u.phone, u);
        }
    }

    synchronized Object call(String name, JsonObject b, String token) throws Refusal {
        switch (name) {
            case "sendSms": return sendSms(b);
            case "registe": return registe(b);
            case "login": return login(b);
            case "forgetPassword": return forgetPassword(b);
            case "setUserInfo": return setUserInfo(b, user(token));
            case "getUserInfo": return getUserInfo(user(token));
            case "logout": return logout(token);
            case "changePassword": return changePassword(b, user(token));
            case "getHelp": return map("data", help);
            case "getInfoList": return getInfoList(b, token);
            case "getNews": return getNews(user(token));
            case "saveNews": return saveNews(b, user(token));
            case "getBanner": return getBanner(b);
            case "getDate": return getDate(b, user(token));
            case "getTrainDay": return getTrainDay(b, user(token));
            case "getRecommendData": return getRecommendData(b);
            case "saveTrain": return saveTrain(b, user(token));
            case "getTrainData": return getTrainData(b, user(token));
            case "getQuestion": return getQuestion(b);
            case "saveQuestion": return saveQuestion(b, user(token));
            default: throw new Refusal("未知接口 api/" + name);
        }
    }

    synchronized String smsCode(String phone) {
        return lastCodes.get(phone);
    }

    synchronized StoredFile file(String name) {
        return files.get(name);
    }

    // ------------------------------------------------------------------ account

    private Object sendSms(JsonObject b) throws Refusal {
        String phone = checkPhone(text(b, "phone"));
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, Instant.now(clock).plus(CODE_LIFE)));
        lastCodes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return null;
    }

    private Object registe(JsonObject b) throws Refusal {
        String phone = checkPhone(text(b, "phone"));
        if (users.containsKey(phone)) throw new Refusal("该手机号已注册");
        checkCode(phone, text(b, "no"));
        String password = checkNewPassword(text(b, "password"), null);
        User u = new User(phone, password);
        users.put(phone, u);
        codes.remove(phone);
        return loginResp(u);
    }

    private Object login(JsonObject b) throws Refusal {
        User u = users.get(text(b, "loginName"));
        if (u == null || !u.password.equals(text(b, "password"))) throw new Refusal("账号或密码错误");
        return loginResp(u);
    }

    private Object forgetPassword(JsonObject b) throws Refusal {
        String phone = checkPhone(text(b, "phone"));
        User u = users.get(phone);
        if (u == null) throw new Refusal("该手机号未注册");
        checkCode(phone, text(b, "no"));
        u.password = checkNewPassword(text(b, "password"), text(b, "passwordConfirm"));
        codes.remove(phone);
        tokens.values().removeIf(phone::equals);
        return null;
    }

    private Object changePassword(JsonObject b, User u) throws Refusal {
        if (!u.password.equals(text(b, "password"))) throw new Refusal("原密码错误");
        u.password = checkNewPassword(text(b, "passwordNew"), text(b, "passwordConfirm"));
        tokens.values().removeIf(u.phone::equals);
        return loginResp(u);
    }

    private Object logout(String token) {
        if (token != null) tokens.remove(token);
        return null;
    }

    private Object setUserInfo(JsonObject b, User u) throws Refusal {
        if (text(b, "name").trim().isEmpty()) throw new Refusal("请输入姓名");
        storeProfile(u, b);
        return null;
    }

    private Object storeUpload(Map<String, BackendServer.Part> parts, User u) throws Refusal {
        BackendServer.Part file = parts.get("uploadFile");
        if (file == null || file.data.length == 0) throw new Refusal("请选择图片");
        String ext = file.filename == null ? "" : file.filename.substring(file.filename.lastIndexOf('.') + 1).toLowerCase();
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
        String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp"
                : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
        String name = "f" + (++nextId) + "." + ext;
        files.put(name, new StoredFile(type, file.data));
        String url = base + "files/" + name;
        BackendServer.Part flg = parts.get("flg");
        if (flg != null && flg.text().trim().equals("0")) u.photo = url;
        return url;
    }

    synchronized Object uploadImg(Map<String, BackendServer.Part> parts, String token) throws Refusal {
        return storeUpload(parts, user(token));
    }

    private Object getUserInfo(User u) {
        Map<String, Object> m = map("name", u.name, "login", u.phone, "averageRate", meanRate(u.trainings),
                "num", u.trainings.size(), "days", (int) u.trainings.stream().map(t -> t.at.toLocalDate()).distinct().count());
        m.putAll(map("messageNum", u.unreadMessages, "photo", u.photo, "infomationNum", Math.max(0, news.size() - u.newsSeen),
                "sex", u.sex, "age", u.age, "malady", u.malady, "address", u.address));
        return m;
    }

    // ------------------------------------------------------------------ personal centre content

    private Object getInfoList(JsonObject b, String token) {
        int pageNo = Math.max(1, num(b, "pageNo", 1));
        int pageSize = num(b, "pageSize", 10) > 0 ? num(b, "pageSize", 10) : 10;
        List<Object> page = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(news.size(), pageNo * pageSize); i++) {
            JsonObject n = news.get(i).getAsJsonObject();
            page.add(map("id", text(n, "id"), "title", text(n, "title"), "img", image(n), "content", text(n, "content"),
                    "updDate", text(n, "updDate"), "infoUrl", base + "page/news/" + text(n, "id") + ".html"));
        }
        User reader = token == null ? null : users.get(tokens.get(token));
        if (reader != null) reader.newsSeen = news.size();
        return map("data", page, "totalPage", (news.size() + pageSize - 1) / pageSize);
    }

    private Object getNews(User u) {
        u.unreadMessages = 0;
        return map("data", u.messages);
    }

    private Object saveNews(JsonObject b, User u) throws Refusal {
        String text = text(b, "text");
        String type = text(b, "textType");
        if (text.trim().isEmpty()) throw new Refusal("消息内容不能为空");
        if (!type.equals("0") && !type.equals("1")) throw new Refusal("消息类型错误");
        boolean answered = u.messages.stream().anyMatch(m -> Integer.valueOf(0).equals(m.get("newsType")));
        String now = LocalDateTime.now(clock).format(STAMP);
        u.messages.add(map("date", now, "text", text, "textType", Integer.parseInt(type), "newsType", 1));
        if (!answered) { // the doctor's desk acknowledges the first question of a conversation
            u.messages.add(map("date", now, "text", autoReply, "textType", 0, "newsType", 0));
            u.unreadMessages++;
        }
        return "";
    }

    /** An article page for a news or banner entry; null if there is none. */
    String page(String kind, String id) {
        for (JsonElement e : kind.equals("news") ? news : banners) {
            JsonObject o = e.getAsJsonObject();
            if (!text(o, "id").equals(id)) continue;
            String title = html(text(o, "title"));
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + title + "</title></head><body><h3>" + title + "</h3>"
                    + (o.has("updDate") ? "<p>" + html(text(o, "updDate")) + "</p>" : "")
                    + "<img src=\"" + image(o) + "\" width=\"100%\"><p>" + html(text(o, "body")) + "</p></body></html>";
        }
        return null;
    }

    // ------------------------------------------------------------------ home

    private Object getBanner(JsonObject b) {
        List<Object> data = new ArrayList<>();
        for (JsonElement e : banners) {
            JsonObject o = e.getAsJsonObject();
            data.add(map("path", image(o), "infoUrl", base + "page/banner/" + text(o, "id") + ".html"));
        }
        String city = text(b, "cityName").trim().replaceAll("市$", "");
        JsonObject cities = weather.getAsJsonObject("cities");
        JsonArray week = cities.has(city) ? cities.getAsJsonArray(city) : weather.getAsJsonArray("default");
        LocalDate today = LocalDate.now(clock);
        int myType = week.get(today.getDayOfWeek().getValue() - 1).getAsInt();
        return map("data", data, "weather", map("date", today.format(DAY), "myType", myType));
    }

    private Object getRecommendData(JsonObject b) throws Refusal {
        Map<String, Object> plan = new LinkedHashMap<>();
        for (String key : new String[]{"postTime", "strength", "mobility"}) {
            JsonArray rows = recommend.getAsJsonArray(key);
            int i = num(b, key, -1);
            if (i < 0 || i >= rows.size()) throw new Refusal("请先选择术后时间、肌力和活动度");
            for (Map.Entry<String, JsonElement> e : rows.get(i).getAsJsonObject().entrySet()) {
                plan.put(e.getKey(), e.getValue().getAsInt());
            }
        }
        return plan;
    }

    private Object saveTrain(JsonObject b, User u) throws Refusal {
        String position = text(b, "position");
        if (!position.matches("[012]")) throw new Refusal("训练部位错误");
        Training t = new Training();
        t.id = "t" + (++nextId);
        t.at = LocalDateTime.now(clock).withNano(0);
        t.position = Integer.parseInt(position);
        t.trainLength = text(b, "trainLength");
        t.averageRate = text(b, "averageRate");
        t.maxRate = text(b, "maxRate");
        t.stretchAngle = text(b, "stretchAngle");
        t.bucklingAngle = text(b, "bucklingAngle");
        t.runningVelocity = text(b, "runningVelocity");
        TreeMap<Integer, Map<String, String>> samples = new TreeMap<>(); // by elapsed second, last one wins
        if (b.has("data") && b.get("data").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("data")) {
                if (!e.isJsonObject()) continue;
                String second = text(e.getAsJsonObject(), "date");
                Map<String, String> s = new LinkedHashMap<>();
                s.put("date", second);
                s.put("rate", text(e.getAsJsonObject(), "rate"));
                samples.put(toInt(second), s);
            }
        }
        t.samples = new ArrayList<>(samples.values());
        u.trainings.add(t);
        return t.id;
    }

    private Object getDate(JsonObject b, User u) throws Refusal {
        YearMonth month = month(num(b, "yearData", 0), num(b, "monthData", 0));
        TreeSet<Integer> days = new TreeSet<>();
        LocalDateTime first = null, last = null;
        for (Training t : u.trainings) {
            if (YearMonth.from(t.at).equals(month)) days.add(t.at.getDayOfMonth());
            if (first == null || t.at.isBefore(first)) first = t.at;
            if (last == null || t.at.isAfter(last)) last = t.at;
        }
        List<String> date = new ArrayList<>();
        for (int d : days) date.add(String.valueOf(d));
        return map("date", date, "minDate", first == null ? "" : first.format(SHORT_DAY), "maxDate", last == null ? "" : last.format(SHORT_DAY));
    }

    private Object getTrainDay(JsonObject b, User u) throws Refusal {
        int y = num(b, "yearData", 0), m = num(b, "monthData", 0), d = num(b, "dayData", 0);
        LocalDate day;
        try {
            day = y <= 0 || m <= 0 || d <= 0 ? LocalDate.now(clock) : LocalDate.of(y, m, d);
        } catch (DateTimeException e) {
            throw new Refusal("日期错误");
        }
        List<Object> list = new ArrayList<>();
        for (Training t : u.trainings) {
            if (t.at.toLocalDate().equals(day)) list.add(dayResp(t));
        }
        return list;
    }

    // ------------------------------------------------------------------ training data tab

    private Object getTrainData(JsonObject b, User u) throws Refusal {
        int position = num(b, "position", 0);
        YearMonth month = month(num(b, "yearData", 0), num(b, "monthData", 0));
        List<Training> chosen = new ArrayList<>();
        for (Training t : u.trainings) {
            if (t.position == position && YearMonth.from(t.at).equals(month)) chosen.add(t);
        }
        int length = 0;
        TreeMap<Integer, List<Training>> byDay = new TreeMap<>();
        for (Training t : chosen) {
            length += toInt(t.trainLength);
            byDay.computeIfAbsent(t.at.getDayOfMonth(), k -> new ArrayList<>()).add(t);
        }
        List<Object> infoList = new ArrayList<>();
        for (Map.Entry<Integer, List<Training>> e : byDay.entrySet()) {
            int rate = meanRate(e.getValue());
            if (rate > 0) infoList.add(map("date", String.valueOf(e.getKey()), "rate", String.valueOf(rate)));
        }
        List<Object> trainList = new ArrayList<>();
        for (Training t : chosen) trainList.add(dayResp(t));
        Collections.reverse(trainList); // newest first
        return map("trainCount", map("averageRate", meanRate(chosen), "trainLength", length, "num", chosen.size(), "infoList", infoList),
                "trainList", trainList);
    }

    // ------------------------------------------------------------------ self-check

    private Object getQuestion(JsonObject b) throws Refusal {
        String type = text(b, "questionType");
        JsonArray list = new JsonArray();
        for (JsonElement q : bank(type)) {
            JsonObject copy = q.getAsJsonObject().deepCopy();
            copy.addProperty("questionType", type);
            list.add(copy);
        }
        return list;
    }

    private Object saveQuestion(JsonObject b, User u) throws Refusal {
        String type = text(b, "position");
        JsonArray bank = bank(type);
        Map<String, String> chosen = new HashMap<>(); // question -> answer; a repeated tap keeps the last
        if (b.has("data") && b.get("data").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("data")) {
                if (e.isJsonObject()) chosen.put(text(e.getAsJsonObject(), "questionText"), text(e.getAsJsonObject(), "answerText"));
            }
        }
        int score = 0, max = 0;
        for (JsonElement q : bank) {
            Integer got = null;
            int best = 0;
            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answer")) {
                int s = toInt(text(a.getAsJsonObject(), "score"));
                best = Math.max(best, s);
                if (text(a.getAsJsonObject(), "answerText").equals(chosen.get(text(q.getAsJsonObject(), "questionText")))) got = s;
            }
            if (got == null) throw new Refusal("请回答全部题目");
            score += got;
            max += best;
        }
        int percent = max == 0 ? 100 : score * 100 / max;
        String remark = "";
        for (JsonElement r : questions.getAsJsonArray("remarks")) {
            if (percent >= r.getAsJsonObject().get("minPercent").getAsInt()) {
                remark = text(r.getAsJsonObject(), "remark");
                break;
            }
        }
        u.checks.add(map("position", type, "remarks", text(b, "remarks"), "answers", chosen, "score", score, "remark", remark,
                "date", LocalDateTime.now(clock).format(STAMP)));
        return map("score", String.valueOf(score), "remark", remark);
    }

    private JsonArray bank(String type) throws Refusal {
        JsonObject types = questions.getAsJsonObject("types");
        if (!types.has(type)) throw new Refusal("请选择自测部位");
        return types.getAsJsonArray(type);
    }

    // ------------------------------------------------------------------ helpers

    private User user(String token) throws Refusal {
        if (token == null || token.isEmpty()) throw new Refusal("请先登录");
        User u = users.get(tokens.get(token));
        if (u == null) throw new Refusal("登录已失效，请重新登录");
        return u;
    }

    private Map<String, Object> loginResp(User u) {
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte x : raw) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u.phone);
        return map("Authorization", token.toString(), "setUserInfoFlg", u.profileDone);
    }

    private static String checkPhone(String phone) throws Refusal {
        if (!phone.matches("1\\d{10}")) throw new Refusal("请输入正确的手机号");
        return phone;
    }

    private void checkCode(String phone, String no) throws Refusal {
        Code c = codes.get(phone);
        if (c == null || Instant.now(clock).isAfter(c.expires)) throw new Refusal("验证码已失效，请重新获取");
        if (!c.code.equals(no.trim())) throw new Refusal("验证码错误");
    }

    private static String checkNewPassword(String password, String confirm) throws Refusal {
        if (password.length() < 6) throw new Refusal("密码至少6位");
        if (confirm != null && !password.equals(confirm)) throw new Refusal("两次输入的密码不一致");
        return password;
    }

    /** Keeps the fields the request carries (a missing photo keeps the current one). */
    private static void storeProfile(User u, JsonObject b) {
        if (b.has("name")) u.name = text(b, "name");
        if (b.has("sex")) u.sex = text(b, "sex");
        if (b.has("age")) u.age = text(b, "age");
        if (b.has("address")) u.address = text(b, "address");
        if (b.has("malady")) u.malady = text(b, "malady");
        if (b.has("photo")) u.photo = text(b, "photo");
        u.profileDone = !u.name.isEmpty();
    }

    private Map<String, Object> dayResp(Training t) {
        return map("position", t.position, "date", t.at.format(DAY), "time", t.at.format(TIME), "trainLength", t.trainLength,
                "averageRate", t.averageRate, "maxRate", t.maxRate, "stretchAngle", t.stretchAngle,
                "bucklingAngle", t.bucklingAngle, "runningVelocity", t.runningVelocity, "trainDayList", t.samples);
    }

    /** Rounded mean of the non-zero average heart rates; 0 if there are none. */
    private static int meanRate(List<Training> trainings) {
        int sum = 0, n = 0;
        for (Training t : trainings) {
            int r = toInt(t.averageRate);
            if (r > 0) {
                sum += r;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    private YearMonth month(int year, int month) throws Refusal {
        if (year <= 0 || month <= 0) return YearMonth.now(clock);
        if (month > 12) throw new Refusal("日期错误");
        return YearMonth.of(year, month);
    }

    private String image(JsonObject o) {
        return base + "img/" + text(o, "color") + ".png";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A member as a string ("" when absent or null). */
    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        String s = text(o, key).trim();
        return s.matches("-?\\d{1,9}") ? Integer.parseInt(s) : fallback;
    }

    private static int toInt(String s) {
        s = s == null ? "" : s.trim();
        return s.matches("-?\\d{1,9}") ? Integer.parseInt(s) : 0;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }
}
