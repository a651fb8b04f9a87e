// Stand-in for the school's servers (stubs/server), written from the app's calls; see stubs/server/README.md.
package com.zc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The school server's state and its endpoints (server-api.md §4, §5). Every answer is computed from
 * the state and the request; the state starts as a copy of the seed data and changes through the
 * write endpoints. Answers use the envelope {errcode, msg, data}; the screen-record endpoints use
 * {errcode[, data]}.
 */
final class Api {
    private static final String ZERO_GID = "00000000-0000-0000-0000-000000000000";

    private final JsonObject seed;
    private final String fileBase;
    /** Files uploaded or built at run time, by the file name their URL ends in. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Media media;

    private final List<JsonObject> students = new ArrayList<>();
    private final List<JsonObject> shares = new ArrayList<>();
    private final List<JsonObject> voteAnswers = new ArrayList<>();
    private final List<JsonObject> paperAnswers = new ArrayList<>();
    private final List<JsonObject> gameAnswers = new ArrayList<>();
    private final List<JsonObject> paintBoards = new ArrayList<>();
    private final List<JsonObject> screenRecords = new ArrayList<>();
    private final List<JsonObject> groupActivities = new ArrayList<>();
    /** Resources uploaded through Resource/ShareSubmitUpload (FileRes wire objects) by gid. */
    private final Map<String, JsonObject> uploadedRes = new HashMap<>();

    Api(JsonObject seed) {
        this.seed = seed;
        this.fileBase = str(seed.getAsJsonObject("hosts"), "files");
        for (JsonElement e : seed.getAsJsonArray("students")) {
            students.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("shares")) {
            shares.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("paint_boards")) {
            paintBoards.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("screen_records")) {
            screenRecords.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("group_activities")) {
            groupActivities.add(e.getAsJsonObject().deepCopy());
        }
        this.media = new Media(this);
    }

    // ------------------------------------------------------------------ dispatch

    synchronized StubServer.Resp handle(Req r) {
        if (r.path.startsWith("files/")) {
            return file(r.rawPath.substring("files/".length()));
        }
        if (r.path.startsWith("pages/")) {
            return new StubServer.Resp(200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + r.rawPath + "</h1></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        switch (r.path) {
            case "account/verify": return verify(r);
            case "main/is_service_available": return ok(new JsonObject());
            case "student/signin": return signIn(r);
            case "gradesubject/list": return ok(seed.getAsJsonArray("grades").deepCopy());
            case "xnsemester/current": return ok(semester());
            case "user/updateavatar": return updateAvatar(r);
            case "user/updatepassword": return updatePassword(r);
            case "student/getlistbyclass": return studentsOfClass(r);
            case "course/listbyclass": return courseList(r);
            case "course/tasklist": return taskList(r);
            case "task/getoperate": return taskOperate(r);
            case "course/propertyinfo": return courseInfo(r);
            case "cgroupactivity/activityfortask": return groupActivitiesFor(r);
            case "cshareres/getressharelist": return shareList(r);
            case "cshareres/deleteshareres": return deleteShare(r);
            case "cshareres/addevaluate": return addEvaluate(r);
            case "cshareres/deleteevaluate": return deleteEvaluate(r);
            case "cshareres/addrevisalres": return addRevisal(r);
            case "resource/sharesubmitupload": return shareSubmitUpload(r);
            case "cshareres/shareres": return shareRes(r);
            case "vote/detail": return voteDetail(r);
            case "vote/ansforstu": return voteAnswersFor(r);
            case "vote/submitanswer": return voteSubmit(r);
            case "kcourse/listbystu": return kcourseList(r);
            case "kcourse/unitlist": return kcourseUnits(r);
            case "testpaper/listforstu": return paperList(r);
            case "testpaper/exerciselist": return exerciseList(r);
            case "testpaper/getstuanscount": return answerCount(r);
            case "testpaper/submitanswer": return submitPaper(r);
            case "testpaper/getanswerhistory": return answerHistory(r);
            case "exercise/detail": return exerciseDetail(r);
            case "paintboard/listformine": return paintBoardList(r);
            case "paintboard/add": return paintBoardAdd(r);
            case "paintboard/delete": return paintBoardDelete(r);
            case "egtestpaper/getegtestpaperdetail": return gamePaper(r);
            case "egtpanswer/submitanswer": return gameSubmit(r);
            case "zoombook/listforpublish": return bookList(r, true);
            case "zoombook/listformine": return bookList(r, false);
            case "screenrecord/getpersonallist": return recordList(r);
            case "screenrecord/add": return recordAdd(r);
            case "screenrecord/delete": return recordDelete(r);
            case "screenrecord/update": return recordUpdate(r);
            default:
                return StubServer.Resp.text(404, "no such path: " + r.rawPath);
        }
    }

    // ------------------------------------------------------------------ envelope

    static StubServer.Resp ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return StubServer.Resp.json(o.toString());
    }

    static StubServer.Resp fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("msg", msg);
        return StubServer.Resp.json(o.toString());
    }

    /** Screen-record answers: {errcode[, data]} without msg envelope rules. */
    static StubServer.Resp plain(int errcode, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", errcode);
        o.addProperty("msg", errcode == 0 ? "ok" : "failed");
        if (data != null) {
            o.add("data", data);
        }
        return StubServer.Resp.json(o.toString());
    }

    // ------------------------------------------------------------------ files

    String url(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
            return fileName;
        }
        return fileBase + fileName;
    }

    /** Keeps an uploaded file under a new unique name with the upload's extension; returns that name. */
    String store(Req.Part part, String prefix) {
        String ext = ext(part.fileName);
        String name = prefix + "-" + UUID.randomUUID().toString().substring(0, 12) + (ext.isEmpty() ? "" : "." + ext);
        files.put(name, part.bytes);
        return name;
    }

    private StubServer.Resp file(String name) {
        byte[] b = files.get(name);
        if (b == null) {
            b = media.make(name);
            if (b != null) {
                files.put(name, b);
            }
        }
        if (b == null) {
            return StubServer.Resp.text(404, "no such file: " + name);
        }
        return new StubServer.Resp(200, Media.contentType(name), b);
    }

    static String ext(String fileName) {
        if (fileName == null) {
            return "";
        }
        int slash = fileName.lastIndexOf('/');
        String base = slash >= 0 ? fileName.substring(slash + 1) : fileName;
        int dot = base.lastIndexOf('.');
        return dot >= 0 ? base.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    // ------------------------------------------------------------------ helpers

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String newGid() {
        return UUID.randomUUID().toString();
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        return o.get(key).getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return def;
        }
        return o.get(key).getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static JsonObject find(Iterable<JsonElement> arr, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject findIn(List<JsonObject> list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : list) {
            if (value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, Req r, int defCount) {
        int start = Math.max(0, r.getInt("start_index", 0));
        int count = r.getInt("count", defCount);
        if (count <= 0) {
            count = defCount;
        }
        if (start >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + count)));
    }

    private static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            a.add(e);
        }
        return a;
    }

    private static Set<String> csv(String s) {
        Set<String> out = new HashSet<>();
        if (s != null) {
            for (String p : s.split(",")) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }

    /** Subject filter from the request: empty set = all (absent, empty or the all-zero GUID). */
    private static Set<String> subjectFilter(String s) {
        Set<String> set = csv(s);
        set.remove(ZERO_GID);
        return set;
    }

    JsonObject studentByGid(String gid) {
        return findIn(students, "gid", gid);
    }

    private JsonObject teacherByGid(String gid) {
        return find(seed.getAsJsonArray("teachers"), "gid", gid);
    }

    /** Student or teacher record by gid. */
    private JsonObject person(String gid) {
        JsonObject s = studentByGid(gid);
        return s != null ? s : teacherByGid(gid);
    }

    private boolean isTeacher(String gid) {
        return teacherByGid(gid) != null;
    }

    // ------------------------------------------------------------------ wire objects

    JsonObject member(String gid) {
        JsonObject p = person(gid);
        JsonObject m = new JsonObject();
        m.addProperty("gid", gid);
        m.addProperty("real_name", p == null ? "" : str(p, "real_name"));
        m.addProperty("avatar_url", p == null ? null : url(str(p, "avatar")));
        m.addProperty("gender", p == null ? 0 : num(p, "gender", 0));
        return m;
    }

    JsonObject zcClass(String gid) {
        JsonObject c = find(seed.getAsJsonArray("classes"), "gid", gid);
        if (c == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        int type = num(c, "type", 0);
        o.addProperty("type", type);
        o.addProperty("gid", gid);
        o.addProperty("name", str(c, "name"));
        o.addProperty("layer_name", str(c, "layer_name"));
        o.addProperty("full_name", type == 1 ? str(c, "name") + "(" + str(c, "layer_name") + ")" : str(c, "layer_name") + str(c, "name"));
        return o;
    }

    JsonObject grade(int id) {
        JsonObject g = find(seed.getAsJsonArray("grades"), "id", String.valueOf(id));
        return g == null ? null : g.deepCopy();
    }

    JsonObject subject(String gid) {
        for (JsonElement g : seed.getAsJsonArray("grades")) {
            JsonObject s = find(g.getAsJsonObject().getAsJsonArray("subjects"), "gid", gid);
            if (s != null) {
                return s.deepCopy();
            }
        }
        return null;
    }

    private JsonObject school() {
        return seed.getAsJsonObject("school").deepCopy();
    }

    private JsonObject semester() {
        JsonObject s = seed.getAsJsonObject("semester");
        JsonObject o = new JsonObject();
        o.addProperty("xn_name", str(s, "xn_name"));
        o.addProperty("name", str(s, "name"));
        o.addProperty("code", num(s, "code", 0));
        return o;
    }

    private JsonObject studentWire(JsonObject s) {
        JsonObject o = member(str(s, "gid"));
        o.add("grade", grade(num(s, "grade_id", 0)));
        JsonArray classes = new JsonArray();
        for (JsonElement c : s.getAsJsonArray("class_gids")) {
            JsonObject zc = zcClass(c.getAsString());
            if (zc != null) {
                classes.add(zc);
            }
        }
        o.add("zc_class", classes.size() > 0 ? classes.get(0).deepCopy() : JsonNull.INSTANCE);
        o.add("school", school());
        o.add("class_list", classes);
        return o;
    }

    private JsonObject kcourse(String gid, boolean withUnits) {
        JsonObject k = find(seed.getAsJsonArray("kcourses"), "gid", gid);
        if (k == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("gid", gid);
        o.addProperty("title", str(k, "title"));
        o.addProperty("cover_img", url(str(k, "cover")));
        if (withUnits) {
            o.add("unitList", k.getAsJsonArray("units").deepCopy());
        }
        return o;
    }

    private JsonObject kcNode(String gid) {
        for (JsonElement k : seed.getAsJsonArray("kcourses")) {
            for (JsonElement u : k.getAsJsonObject().getAsJsonArray("units")) {
                JsonObject n = find(u.getAsJsonObject().getAsJsonArray("nodes"), "gid", gid);
                if (n != null) {
                    return n.deepCopy();
                }
            }
        }
        return null;
    }

    private JsonObject kcPoint(String gid) {
        for (JsonElement k : seed.getAsJsonArray("kcourses")) {
            for (JsonElement u : k.getAsJsonObject().getAsJsonArray("units")) {
                for (JsonElement n : u.getAsJsonObject().getAsJsonArray("nodes")) {
                    JsonObject p = find(n.getAsJsonObject().getAsJsonArray("points"), "gid", gid);
                    if (p != null) {
                        return p.deepCopy();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject courseRecord(String gid) {
        return find(seed.getAsJsonArray("courses"), "gid", gid);
    }

    JsonObject courseWire(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(c, "gid"));
        o.addProperty("title", str(c, "title"));
        o.addProperty("desc", str(c, "desc"));
        o.addProperty("cover_img", url(str(c, "cover")));
        JsonObject tea = teacherByGid(str(c, "tea_gid"));
        o.addProperty("tea_gid", str(c, "tea_gid"));
        o.addProperty("tea_name", str(tea, "real_name"));
        o.addProperty("tea_gender", num(tea, "gender", 0));
        o.addProperty("tea_avatar", tea == null ? null : url(str(tea, "avatar")));
        o.addProperty("publish_time", str(c, "publish_time"));
        o.addProperty("create_on", str(c, "create_on"));
        JsonObject sem = seed.getAsJsonObject("semester");
        JsonObject xn = new JsonObject();
        xn.addProperty("name", str(sem, "xn_name"));
        xn.addProperty("code", str(sem, "xn_code"));
        o.add("xn", xn);
        o.add("semester", semester());
        o.add("subject", subject(str(c, "subject_gid")));
        JsonArray grades = new JsonArray();
        for (JsonElement g : c.getAsJsonArray("grade_ids")) {
            JsonObject gr = grade(g.getAsInt());
            if (gr != null) {
                grades.add(gr);
            }
        }
        o.add("grade_list", grades);
        o.add("publish_class", zcClass(str(c, "class_gid")));
        if (str(c, "kc_gid") != null) {
            o.add("kc", kcourse(str(c, "kc_gid"), false));
        }
        if (str(c, "kcn_gid") != null) {
            o.add("kcn", kcNode(str(c, "kcn_gid")));
        }
        if (str(c, "kcp_gid") != null) {
            o.add("kcp", kcPoint(str(c, "kcp_gid")));
        }
        return o;
    }

    JsonObject fileRes(JsonObject f) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(f, "gid"));
        o.addProperty("name", str(f, "name"));
        o.addProperty("path", url(str(f, "file")));
        o.addProperty("ext", str(f, "ext") != null ? str(f, "ext") : ext(str(f, "file")));
        o.addProperty("createDate", str(f, "create_on") != null ? str(f, "create_on") : "2024-09-01 08:00:00");
        return o;
    }

    private JsonObject testPaperRecord(String gid) {
        return find(seed.getAsJsonArray("test_papers"), "gid", gid);
    }

    private JsonObject examPaper(JsonObject tp, String userGid) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(tp, "gid"));
        o.addProperty("name", str(tp, "name"));
        o.addProperty("time", num(tp, "time", 0));
        o.addProperty("max_ans_count", num(tp, "max_ans_count", 0));
        o.addProperty("create_on", str(tp, "create_on"));
        o.addProperty("ans_count", userGid == null ? 0 : answersOf(str(tp, "gid"), userGid).size());
        return o;
    }

    private JsonObject screenRecordRecord(String gid) {
        return findIn(screenRecords, "gid", gid);
    }

    private JsonObject trackInfo(JsonObject sr) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(sr, "gid"));
        o.addProperty("title", str(sr, "title"));
        o.addProperty("create_on", str(sr, "create_on"));
        o.addProperty("thumbnail", url(str(sr, "thumbnail")));
        o.addProperty("durcation", sr.get("duration").getAsFloat());
        o.addProperty("video_path", url(str(sr, "video")));
        o.addProperty("is_publish", bool(sr, "is_publish"));
        JsonObject m = member(str(sr, "user_gid"));
        o.addProperty("user_gid", str(sr, "user_gid"));
        o.addProperty("user_name", str(m, "real_name"));
        o.addProperty("user_avatar", str(m, "avatar_url"));
        o.addProperty("user_gender", num(m, "gender", 0));
        return o;
    }

    private JsonObject recordModel(JsonObject sr) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(sr, "gid"));
        o.addProperty("title", str(sr, "title"));
        o.addProperty("create_on", str(sr, "create_on"));
        o.addProperty("thumbnail", url(str(sr, "thumbnail")));
        o.addProperty("video_path", url(str(sr, "video")));
        o.addProperty("duration", sr.get("duration").getAsFloat());
        o.addProperty("is_publish_mc", bool(sr, "is_publish") ? 1 : 0);
        return o;
    }

    private JsonObject paintInfo(JsonObject pb) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(pb, "gid"));
        o.addProperty("title", str(pb, "title"));
        o.addProperty("create_on", str(pb, "create_on"));
        o.addProperty("update_on", str(pb, "update_on"));
        o.addProperty("thumbnail", url(str(pb, "thumbnail") != null ? str(pb, "thumbnail") : "pb-" + str(pb, "gid") + "-thumb.png"));
        o.addProperty("zip_path", url(str(pb, "zip") != null ? str(pb, "zip") : "pb-" + str(pb, "gid") + ".zip"));
        o.addProperty("is_shared", bool(pb, "is_shared"));
        JsonObject m = member(str(pb, "user_gid"));
        o.addProperty("user_gid", str(pb, "user_gid"));
        o.addProperty("user_name", str(m, "real_name"));
        o.addProperty("user_avatar", str(m, "avatar_url"));
        return o;
    }

    JsonObject paintBoardRecord(String gid) {
        return findIn(paintBoards, "gid", gid);
    }

    JsonObject bookRecord(String gid) {
        return find(seed.getAsJsonArray("books"), "gid", gid);
    }

    private JsonObject readModel(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(b, "gid"));
        o.addProperty("title", str(b, "title"));
        o.addProperty("cover_url", url(str(b, "cover")));
        JsonObject m = member(str(b, "user_gid"));
        o.addProperty("user_name", str(m, "real_name"));
        o.addProperty("user_avatar", str(m, "avatar_url"));
        o.addProperty("create_on", str(b, "create_on"));
        o.addProperty("update_on", str(b, "update_on"));
        o.addProperty("zip_path", url("book-" + str(b, "gid") + ".zip"));
        o.addProperty("shape", num(b, "shape", 0));
        return o;
    }

    private JsonObject gamePaperRecord(String gid) {
        return find(seed.getAsJsonArray("game_papers"), "gid", gid);
    }

    private JsonObject voteRecord(String gid) {
        return find(seed.getAsJsonArray("votes"), "gid", gid);
    }

    /** A Resource wire object from a seed/stored resource record. */
    JsonObject resource(JsonObject r) {
        JsonObject o = new JsonObject();
        int type = num(r, "type", 0);
        o.addProperty("gid", str(r, "gid"));
        o.addProperty("title", str(r, "title"));
        o.addProperty("type", type);
        switch (type) {
            case 1:
                o.addProperty("text", str(r, "text"));
                break;
            case 2:
                o.addProperty("url", str(r, "url"));
                break;
            case 3:
                o.add("file_res", r.has("file") ? fileRes(r.getAsJsonObject("file")) : uploadedRes.get(str(r, "res_gid")));
                break;
            case 4: {
                JsonObject tp = testPaperRecord(str(r, "test_paper_gid"));
                if (tp != null) {
                    o.add("exam_paper", examPaper(tp, null));
                }
                break;
            }
            case 5: {
                JsonObject a = r.getAsJsonObject("app");
                if (a != null) {
                    JsonObject app = new JsonObject();
                    app.addProperty("gid", str(a, "gid"));
                    app.addProperty("appid", str(a, "appid"));
                    app.addProperty("name", str(a, "name"));
                    app.addProperty("url_scheme", str(a, "url_scheme"));
                    app.addProperty("icon", url(str(a, "icon")));
                    app.addProperty("downloadUrl", url(str(a, "download")));
                    o.add("app_info", app);
                }
                break;
            }
            case 6: {
                JsonObject sr = screenRecordRecord(str(r, "screen_record_gid"));
                if (sr != null) {
                    o.add("track_info", trackInfo(sr));
                }
                break;
            }
            case 7: {
                JsonObject gp = gamePaperRecord(str(r, "game_paper_gid"));
                if (gp != null) {
                    JsonObject gi = new JsonObject();
                    gi.addProperty("gid", str(gp, "gid"));
                    gi.addProperty("title", str(gp, "title"));
                    gi.addProperty("ans_pattern", num(gp, "ans_pattern", 1));
                    o.add("game_info", gi);
                }
                break;
            }
            case 8:
                o.add("share_submit_file", r.has("file") ? fileRes(r.getAsJsonObject("file")) : uploadedRes.get(str(r, "res_gid")));
                break;
            case 9: {
                JsonObject pb = paintBoardRecord(str(r, "paint_board_gid"));
                if (pb != null) {
                    o.add("paint_info", paintInfo(pb));
                }
                break;
            }
            case 11: {
                JsonObject b = bookRecord(str(r, "book_gid"));
                if (b != null) {
                    o.add("zoom_book", readModel(b));
                }
                break;
            }
            case 14: {
                JsonObject v = voteRecord(str(r, "vote_gid"));
                if (v != null) {
                    JsonObject vi = new JsonObject();
                    vi.addProperty("gid", str(v, "gid"));
                    vi.addProperty("name", str(v, "name"));
                    o.add("vote", vi);
                }
                break;
            }
            default:
                break;
        }
        return o;
    }

    private JsonObject mission(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(t, "gid"));
        o.addProperty("title", str(t, "title"));
        o.addProperty("order", num(t, "order", 0));
        o.addProperty("time", num(t, "time", 0));
        JsonArray res = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("resources")) {
            res.add(resource(e.getAsJsonObject()));
        }
        o.add("res_list", res);
        return o;
    }

    private JsonObject evaluation(JsonObject ev) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(ev, "gid"));
        o.addProperty("type", num(ev, "type", 0));
        o.addProperty("degree", num(ev, "degree", 0));
        o.addProperty("comment", str(ev, "comment"));
        o.addProperty("user_gid", str(ev, "user_gid"));
        o.addProperty("user_name", str(ev, "user_name"));
        o.addProperty("user_type", num(ev, "user_type", 0));
        return o;
    }

    private static int countType(JsonObject holder, int type) {
        int n = 0;
        for (JsonElement e : holder.getAsJsonArray("evaluations")) {
            if (num(e.getAsJsonObject(), "type", 0) == type) {
                n++;
            }
        }
        return n;
    }

    private JsonObject shareWire(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(s, "gid"));
        o.add("res", resource(s.getAsJsonObject("res")));
        o.add("member", member(str(s, "user_gid")));
        o.addProperty("send_user_gid", str(s, "user_gid"));
        o.addProperty("share_type", num(s, "share_type", 0));
        o.addProperty("share_time", str(s, "share_time"));
        o.addProperty("is_checked", num(s, "is_checked", 0));
        o.addProperty("score", num(s, "score", 0));
        o.addProperty("quality", s.has("quality") ? s.get("quality").getAsFloat() : 0);
        o.addProperty("is_essence", bool(s, "is_essence"));
        o.addProperty("attitude", num(s, "attitude", 0));
        o.addProperty("improve", s.has("improve") ? s.get("improve").getAsDouble() : 0);
        o.addProperty("check_image", url(str(s, "check_image")));
        JsonArray revs = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("revisions")) {
            JsonObject rv = e.getAsJsonObject();
            JsonObject w = new JsonObject();
            w.addProperty("gid", str(rv, "gid"));
            w.addProperty("title", str(rv, "title"));
            w.addProperty("img_path", url(str(rv, "img")));
            w.addProperty("check_image", url(str(rv, "check_image")));
            w.addProperty("create_on", str(rv, "create_on"));
            revs.add(w);
        }
        o.add("revise_res_list", revs);
        JsonArray degrees = new JsonArray();
        JsonArray comments = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("evaluations")) {
            JsonObject ev = e.getAsJsonObject();
            (num(ev, "type", 0) == 1 ? degrees : comments).add(evaluation(ev));
        }
        o.add("degree_list", degrees);
        o.add("comment_list", comments);
        return o;
    }

    // ------------------------------------------------------------------ 4.1 sign-in and base data

    /** Checks user name and password; null when they match, else the failure answer (2/3/4/5). */
    private StubServer.Resp checkAccount(JsonObject s, String username, String password) {
        if (username == null || username.isEmpty()) {
            return fail(2, "用户名为空");
        }
        if (s == null) {
            return fail(3, "用户名不存在");
        }
        if (!bool(s, "valid")) {
            return fail(4, "账户无效");
        }
        if (password == null || !password.equals(str(s, "password"))) {
            return fail(5, "密码错误");
        }
        return null;
    }

    private StubServer.Resp verify(Req r) {
        String username = r.get("username");
        JsonObject s = findIn(students, "username", username);
        StubServer.Resp bad = checkAccount(s, username, r.get("password"));
        if (bad != null) {
            return bad;
        }
        JsonObject hosts = seed.getAsJsonObject("hosts");
        JsonObject o = new JsonObject();
        o.addProperty("user_gid", str(s, "gid"));
        o.addProperty("real_name", str(s, "real_name"));
        o.addProperty("gender", num(s, "gender", 0));
        o.addProperty("user_type", 0);
        o.addProperty("school_name", str(seed.getAsJsonObject("school"), "name"));
        o.addProperty("platform_name", str(seed, "platform_name"));
        o.addProperty("outeraddr", str(hosts, "outer"));
        o.addProperty("inneraddr", str(hosts, "inner"));
        o.addProperty("outinteractaddr", str(hosts, "outer_interact"));
        o.addProperty("ininteractaddr", str(hosts, "inner_interact"));
        o.addProperty("is_available", true);
        return ok(o);
    }

    private StubServer.Resp signIn(Req r) {
        String username = r.get("username");
        JsonObject s = findIn(students, "username", username);
        StubServer.Resp bad = checkAccount(s, username, r.get("password"));
        if (bad != null) {
            return bad;
        }
        return ok(studentWire(s));
    }

    private StubServer.Resp updateAvatar(Req r) {
        JsonObject s = studentByGid(r.get("user_gid"));
        if (s == null) {
            return fail(2, "用户不存在");
        }
        Req.Part avatar = r.files.get("avatar");
        if (avatar == null || avatar.bytes.length == 0) {
            return fail(1, "没有头像文件");
        }
        s.addProperty("avatar", store(avatar, "avatar"));
        JsonObject o = new JsonObject();
        o.addProperty("avatar_url", url(str(s, "avatar")));
        return ok(o);
    }

    private StubServer.Resp updatePassword(Req r) {
        JsonObject s = studentByGid(r.get("user_gid"));
        if (s == null) {
            return fail(2, "用户不存在");
        }
        if (!str(s, "password").equals(r.get("old_password"))) {
            return fail(5, "原密码错误");
        }
        String np = r.get("new_password");
        if (np == null || np.isEmpty()) {
            return fail(1, "新密码不能为空");
        }
        s.addProperty("password", np);
        return ok(new JsonObject());
    }

    private StubServer.Resp studentsOfClass(Req r) {
        String cls = r.get("class_gid");
        JsonArray out = new JsonArray();
        for (JsonObject s : students) {
            for (JsonElement c : s.getAsJsonArray("class_gids")) {
                if (c.getAsString().equals(cls)) {
                    out.add(member(str(s, "gid")));
                }
            }
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ 4.2 courses, tasks, groups

    private StubServer.Resp courseList(Req r) {
        Set<String> classes = csv(r.get("class_gids"));
        if (r.get("class_gid") != null) {
            classes.add(r.get("class_gid"));
        }
        int gradeId = r.getInt("gradeid", -1);
        String subjectGid = r.get("subject_gid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            if (!classes.contains(str(c, "class_gid"))) {
                continue;
            }
            if (gradeId >= 0) {
                boolean hit = false;
                for (JsonElement g : c.getAsJsonArray("grade_ids")) {
                    hit |= g.getAsInt() == gradeId;
                }
                if (!hit) {
                    continue;
                }
            }
            if (subjectGid != null && !subjectGid.isEmpty() && !ZERO_GID.equals(subjectGid) && !subjectGid.equals(str(c, "subject_gid"))) {
                continue;
            }
            found.add(c);
        }
        found.sort(Comparator.comparing((JsonObject c) -> str(c, "publish_time")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : page(found, r, 20)) {
            out.add(courseWire(c));
        }
        return ok(out);
    }

    private StubServer.Resp taskList(Req r) {
        JsonObject c = courseRecord(r.get("course_gid"));
        if (c == null) {
            return fail(1, "课程不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement t : c.getAsJsonArray("tasks")) {
            out.add(mission(t.getAsJsonObject()));
        }
        return ok(out);
    }

    private StubServer.Resp taskOperate(Req r) {
        JsonObject c = courseRecord(r.get("course_gid"));
        if (c == null) {
            return fail(1, "课程不存在");
        }
        String cls = r.get("class_gid");
        JsonArray out = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("gid", "op-" + str(t, "gid") + "-" + cls);
            o.addProperty("class_gid", cls);
            o.addProperty("stu_gid", "");
            o.addProperty("task_gid", str(t, "gid"));
            o.addProperty("is_locked", bool(t, "locked"));
            out.add(o);
        }
        return ok(out);
    }

    private StubServer.Resp courseInfo(Req r) {
        JsonObject c = courseRecord(r.get("course_gid"));
        if (c == null) {
            return fail(1, "课程不存在");
        }
        return ok(courseWire(c));
    }

    private StubServer.Resp groupActivitiesFor(Req r) {
        String course = r.get("course_gid");
        String cls = r.get("class_gid");
        JsonArray out = new JsonArray();
        for (JsonObject ga : groupActivities) {
            if (!str(ga, "course_gid").equals(course) || !str(ga, "class_gid").equals(cls)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("gid", str(ga, "gid"));
            o.addProperty("can_stu_manage", bool(ga, "can_stu_manage"));
            o.addProperty("name", str(ga, "name"));
            o.addProperty("task_gid", str(ga, "task_gid"));
            o.addProperty("class_gid", cls);
            o.addProperty("course_gid", course);
            JsonArray groups = new JsonArray();
            for (JsonElement ge : ga.getAsJsonArray("groups")) {
                JsonObject g = ge.getAsJsonObject();
                JsonObject go = new JsonObject();
                go.addProperty("gid", str(g, "gid"));
                go.addProperty("name", str(g, "name"));
                go.addProperty("leader_gid", str(g, "leader_gid"));
                JsonArray members = new JsonArray();
                for (JsonElement m : g.getAsJsonArray("students")) {
                    JsonObject gm = new JsonObject();
                    gm.addProperty("gid", m.getAsString());
                    gm.addProperty("name", str(person(m.getAsString()), "real_name"));
                    members.add(gm);
                }
                go.add("students", members);
                JsonArray degrees = new JsonArray();
                JsonArray comments = new JsonArray();
                for (JsonElement ev : g.getAsJsonArray("evaluations")) {
                    JsonObject evo = ev.getAsJsonObject();
                    (num(evo, "type", 0) == 1 ? degrees : comments).add(evaluation(evo));
                }
                go.add("degree_list", degrees);
                go.add("comment_list", comments);
                groups.add(go);
            }
            o.add("group_list", groups);
            out.add(o);
        }
        return ok(out);
    }

    private Set<String> groupsOf(String userGid) {
        Set<String> out = new HashSet<>();
        for (JsonObject ga : groupActivities) {
            for (JsonElement ge : ga.getAsJsonArray("groups")) {
                JsonObject g = ge.getAsJsonObject();
                for (JsonElement m : g.getAsJsonArray("students")) {
                    if (m.getAsString().equals(userGid)) {
                        out.add(str(g, "gid"));
                    }
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ 4.3 share circle

    /** share_type as sent: an EResShareType name ("All", "SingleUser", ...) or its code. */
    private static int shareTypeParam(String v) {
        if (v == null || v.isEmpty()) {
            return -1;
        }
        switch (v) {
            case "All": return -1;
            case "SingleUser": return 0;
            case "Group": return 1;
            case "Class": return 2;
            case "Teacher": return 3;
            default:
                try {
                    return Integer.parseInt(v.trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
        }
    }

    private boolean visibleTo(JsonObject s, String userGid, Set<String> myGroups) {
        String sender = str(s, "user_gid");
        if (userGid == null || userGid.equals(sender)) {
            return true;
        }
        switch (num(s, "share_type", 2)) {
            case 0: return userGid.equals(str(s, "recv_gid"));
            case 1: return myGroups.contains(str(s, "recv_gid"));
            case 2: return true;
            default: return false;
        }
    }

    private StubServer.Resp shareList(Req r) {
        String course = r.get("course_gid");
        String cls = r.get("class_gid");
        String task = r.get("task_gid");
        String user = r.get("user_gid");
        String group = r.get("group_gid");
        int type = shareTypeParam(r.get("share_type"));
        boolean essence = r.getInt("is_essence", 0) == 1;
        boolean mine = r.getInt("is_mine", 0) == 1;
        boolean teacher = r.getInt("is_teacher", 0) == 1;
        Set<String> myGroups = groupsOf(user);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : shares) {
            if (course != null && !course.equals(str(s, "course_gid"))) continue;
            if (cls != null && !cls.equals(str(s, "class_gid"))) continue;
            if (task != null && !task.isEmpty() && !task.equals(str(s, "task_gid"))) continue;
            if (type >= 0 && num(s, "share_type", -1) != type) continue;
            if (group != null && !group.equals(str(s, "recv_gid"))) continue;
            if (essence && !bool(s, "is_essence")) continue;
            if (mine && (user == null || !user.equals(str(s, "user_gid")))) continue;
            if (teacher && !isTeacher(str(s, "user_gid"))) continue;
            if (group == null && !visibleTo(s, user, myGroups)) continue;
            found.add(s);
        }
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject s) -> str(s, "share_time")).reversed();
        switch (r.getInt("order_mode", 1)) {
            case 2:
                found.sort(Comparator.comparingInt((JsonObject s) -> -countType(s, 1)).thenComparing(newest));
                break;
            case 3:
                found.sort(Comparator.comparingInt((JsonObject s) -> -countType(s, 2)).thenComparing(newest));
                break;
            default:
                found.sort(newest);
                break;
        }
        JsonArray out = new JsonArray();
        for (JsonObject s : page(found, r, 20)) {
            out.add(shareWire(s));
        }
        return ok(out);
    }

    private StubServer.Resp deleteShare(Req r) {
        JsonObject s = findIn(shares, "gid", r.get("shareres_gid"));
        if (s == null) {
            return fail(1, "分享不存在");
        }
        shares.remove(s);
        return ok(new JsonObject());
    }

    private StubServer.Resp addEvaluate(Req r) {
        JsonObject s = findIn(shares, "gid", r.get("shareres_gid"));
        if (s == null) {
            return fail(1, "分享不存在");
        }
        int type = r.getInt("type", 0);
        if (type != 1 && type != 2) {
            return fail(1, "评价类型错误");
        }
        if (type == 2 && (r.get("comment") == null || r.get("comment").trim().isEmpty())) {
            return fail(1, "评论内容为空");
        }
        JsonObject ev = new JsonObject();
        ev.addProperty("gid", newGid());
        ev.addProperty("type", type);
        ev.addProperty("degree", type == 1 ? r.getInt("degree", 1) : 0);
        ev.addProperty("comment", type == 2 ? r.get("comment") : "");
        ev.addProperty("user_gid", r.get("user_gid"));
        ev.addProperty("user_name", r.get("user_name"));
        ev.addProperty("user_type", r.getInt("user_type", 0));
        ev.addProperty("create_on", now());
        s.getAsJsonArray("evaluations").add(ev);
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(ev, "gid"));
        return ok(o);
    }

    private StubServer.Resp deleteEvaluate(Req r) {
        String gid = r.get("evaluate_gid");
        for (JsonObject s : shares) {
            JsonArray evs = s.getAsJsonArray("evaluations");
            for (int i = 0; i < evs.size(); i++) {
                if (gid != null && gid.equals(str(evs.get(i).getAsJsonObject(), "gid"))) {
                    evs.remove(i);
                    return ok(new JsonObject());
                }
            }
        }
        return fail(1, "评价不存在");
    }

    private StubServer.Resp addRevisal(Req r) {
        String resGid = r.get("share_res_gid");
        JsonObject share = null;
        for (JsonObject s : shares) {
            if (resGid != null && resGid.equals(str(s.getAsJsonObject("res"), "gid"))) {
                share = s;
            }
        }
        if (share == null) {
            return fail(1, "分享不存在");
        }
        Req.Part img = r.files.get("image");
        if (img == null || img.bytes.length == 0) {
            return fail(1, "没有订正图片");
        }
        JsonObject rv = new JsonObject();
        rv.addProperty("gid", newGid());
        rv.addProperty("title", r.get("title"));
        rv.addProperty("img", store(img, "revise"));
        rv.addProperty("create_on", now());
        share.getAsJsonArray("revisions").asList().add(0, rv); // newest first, as the client reads the list
        share.addProperty("is_checked", 3);
        return ok(new JsonObject());
    }

    private StubServer.Resp shareSubmitUpload(Req r) {
        if (studentByGid(r.get("user_gid")) == null) {
            return fail(2, "用户不存在");
        }
        Req.Part f = r.files.get("file");
        if (f == null || f.bytes.length == 0) {
            return fail(1, "没有上传文件");
        }
        String stored = store(f, "share");
        JsonObject rec = new JsonObject();
        rec.addProperty("gid", newGid());
        String name = r.get("name");
        rec.addProperty("name", name == null || name.isEmpty() ? f.fileName : name);
        rec.addProperty("file", stored);
        rec.addProperty("ext", ext(stored));
        rec.addProperty("create_on", now());
        JsonObject wire = fileRes(rec);
        uploadedRes.put(str(wire, "gid"), wire);
        return ok(wire);
    }

    /** Finds what res_gid names for a share of the given type. */
    private JsonObject resourceForShare(int resType, String resGid, String title) {
        JsonObject res = new JsonObject();
        res.addProperty("gid", newGid());
        res.addProperty("title", title);
        res.addProperty("type", resType);
        if (resGid == null) {
            return null;
        }
        if (uploadedRes.containsKey(resGid)) {
            res.addProperty("res_gid", resGid);
            return res;
        }
        // a resource of a task (file, exam paper, app ...) shared on
        for (JsonElement c : seed.getAsJsonArray("courses")) {
            for (JsonElement t : c.getAsJsonObject().getAsJsonArray("tasks")) {
                for (JsonElement re : t.getAsJsonObject().getAsJsonArray("resources")) {
                    JsonObject tr = re.getAsJsonObject();
                    if (resGid.equals(str(tr, "gid")) || (tr.has("file") && resGid.equals(str(tr.getAsJsonObject("file"), "gid")))
                            || resGid.equals(str(tr, "test_paper_gid"))
                            || (tr.has("app") && resGid.equals(str(tr.getAsJsonObject("app"), "gid")))) {
                        JsonObject copy = tr.deepCopy();
                        copy.addProperty("gid", str(res, "gid"));
                        copy.addProperty("title", title);
                        copy.addProperty("type", resType);
                        return copy;
                    }
                }
            }
        }
        if (testPaperRecord(resGid) != null) {
            res.addProperty("test_paper_gid", resGid);
            return res;
        }
        return null;
    }

    private StubServer.Resp shareRes(Req r) {
        String user = r.get("user_gid");
        if (person(user) == null) {
            return fail(2, "用户不存在");
        }
        if (courseRecord(r.get("course_gid")) == null) {
            return fail(1, "课程不存在");
        }
        int shareType = r.getInt("share_type", -2);
        if (shareType < 0 || shareType > 3) {
            return fail(1, "分享类型错误");
        }
        if (shareType != 3 && (r.get("recv_gid") == null || r.get("recv_gid").isEmpty())) {
            return fail(1, "没有接收者");
        }
        int resType = r.getInt("res_type", 0);
        String title = r.get("title");
        JsonObject res;
        switch (resType) {
            case 1:
                res = new JsonObject();
                res.addProperty("gid", newGid());
                res.addProperty("title", title);
                res.addProperty("type", 1);
                res.addProperty("text", r.get("text"));
                break;
            case 2:
                res = new JsonObject();
                res.addProperty("gid", newGid());
                res.addProperty("title", title);
                res.addProperty("type", 2);
                res.addProperty("url", r.get("url"));
                break;
            default:
                res = resourceForShare(resType, r.get("res_gid"), title);
                if (res == null) {
                    return fail(1, "资源不存在");
                }
                break;
        }
        String task = r.get("task_gid");
        JsonObject s = new JsonObject();
        s.addProperty("gid", newGid());
        s.addProperty("course_gid", r.get("course_gid"));
        s.addProperty("class_gid", r.get("class_gid"));
        s.addProperty("task_gid", task == null || ZERO_GID.equals(task) ? "" : task);
        s.addProperty("user_gid", user);
        s.addProperty("share_type", shareType);
        s.addProperty("recv_gid", r.get("recv_gid"));
        s.addProperty("share_time", now());
        s.add("res", res);
        s.addProperty("is_checked", 0);
        s.addProperty("score", 0);
        s.addProperty("quality", 0);
        s.addProperty("is_essence", false);
        s.addProperty("attitude", 0);
        s.addProperty("improve", 0);
        s.add("evaluations", new JsonArray());
        s.add("revisions", new JsonArray());
        shares.add(s);
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(s, "gid"));
        return ok(o);
    }

    // ------------------------------------------------------------------ 4.4 votes

    private StubServer.Resp voteDetail(Req r) {
        JsonObject v = voteRecord(r.get("gid"));
        if (v == null) {
            return fail(1, "投票不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(v, "gid"));
        o.addProperty("name", str(v, "name"));
        o.addProperty("max_num", num(v, "max_num", 1));
        o.add("vote_options_list", v.getAsJsonArray("options").deepCopy());
        return ok(o);
    }

    private StubServer.Resp voteAnswersFor(Req r) {
        String user = r.get("user_gid");
        String publish = r.get("publish_gid");
        JsonArray out = new JsonArray();
        for (JsonObject a : voteAnswers) {
            if (str(a, "user_gid").equals(user) && str(a, "publish_gid").equals(publish)) {
                JsonObject o = new JsonObject();
                o.addProperty("gid", str(a, "gid"));
                o.addProperty("ansoption_gids", str(a, "option_gids"));
                o.addProperty("create_on", str(a, "create_on"));
                out.add(o);
            }
        }
        return ok(out);
    }

    private StubServer.Resp voteSubmit(Req r) {
        JsonObject v = voteRecord(r.get("vote_gid"));
        if (v == null) {
            return fail(1, "投票不存在");
        }
        String user = r.get("user_gid");
        if (studentByGid(user) == null) {
            return fail(2, "用户不存在");
        }
        String publish = r.get("publish_gid") == null ? "" : r.get("publish_gid");
        Set<String> chosen = csv(r.get("option_gids"));
        if (chosen.isEmpty() || chosen.size() > num(v, "max_num", 1)) {
            return fail(1, "选项数量不对");
        }
        for (String id : chosen) {
            if (find(v.getAsJsonArray("options"), "gid", id) == null) {
                return fail(1, "选项不存在");
            }
        }
        for (JsonObject a : voteAnswers) {
            if (str(a, "user_gid").equals(user) && str(a, "publish_gid").equals(publish)) {
                // already cast: errcode 0 without data, which the client reads as "您的投票已经提交"
                return fail(0, "已经投过票");
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("gid", newGid());
        a.addProperty("vote_gid", str(v, "gid"));
        a.addProperty("publish_gid", publish);
        a.addProperty("user_gid", user);
        a.addProperty("option_gids", r.get("option_gids"));
        a.addProperty("create_on", now());
        voteAnswers.add(a);
        return ok(new JsonObject());
    }

    // ------------------------------------------------------------------ 4.5 course catalogue

    private StubServer.Resp kcourseList(Req r) {
        int grade = r.getInt("gradeids", -1);
        Set<String> subjects = subjectFilter(r.get("subjectgids"));
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("kcourses")) {
            JsonObject k = e.getAsJsonObject();
            if (grade >= 0 && num(k, "grade_id", -1) != grade) continue;
            if (!subjects.isEmpty() && !subjects.contains(str(k, "subject_gid"))) continue;
            out.add(kcourse(str(k, "gid"), false));
        }
        return ok(out);
    }

    private StubServer.Resp kcourseUnits(Req r) {
        String gid = r.get("kc_gid");
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("kcourses")) {
            JsonObject k = e.getAsJsonObject();
            if (gid == null || gid.equals(str(k, "gid"))) {
                for (JsonElement u : k.getAsJsonArray("units")) {
                    out.add(u.deepCopy());
                }
            }
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ 4.6 test papers

    private List<JsonObject> answersOf(String tpGid, String userGid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : paperAnswers) {
            if (str(a, "tp_gid").equals(tpGid) && str(a, "user_gid").equals(userGid)) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonObject exerciseWire(JsonObject tp, JsonObject ex) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(ex, "gid"));
        o.addProperty("type", num(ex, "type", 0));
        o.addProperty("diffculty", num(ex, "diffculty", 1));
        o.addProperty("content", str(ex, "content"));
        o.addProperty("image_url", url(str(ex, "image")));
        o.addProperty("audio_url", url(str(ex, "audio")));
        o.addProperty("created_on", str(ex, "created_on"));
        o.addProperty("score", ex.get("score").getAsFloat());
        o.add("options", ex.getAsJsonArray("options").deepCopy());
        o.addProperty("answer", str(ex, "answer"));
        o.addProperty("analysis", str(ex, "analysis"));
        o.addProperty("parse_video", url(str(ex, "parse_video")));
        o.add("subject", subject(str(tp, "subject_gid")));
        o.add("grade", grade(num(tp, "grade_id", 0)));
        if (str(tp, "kc_gid") != null) {
            o.add("kc", kcourse(str(tp, "kc_gid"), false));
            o.add("kcn", kcNode(str(tp, "kcn_gid")));
            o.add("kcp", kcPoint(str(tp, "kcp_gid")));
        }
        return o;
    }

    private StubServer.Resp paperList(Req r) {
        JsonObject s = studentByGid(r.get("user_gid"));
        if (s == null) {
            return fail(2, "用户不存在");
        }
        Set<String> classes = new HashSet<>();
        for (JsonElement c : s.getAsJsonArray("class_gids")) {
            classes.add(c.getAsString());
        }
        int grade = r.getInt("gradeid", -1);
        Set<String> subjects = subjectFilter(r.get("subject_gid"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("tp_publishes")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject tp = testPaperRecord(str(p, "tp_gid"));
            if (tp == null || !classes.contains(str(p, "class_gid"))) continue;
            if (grade >= 0 && num(tp, "grade_id", -1) != grade) continue;
            if (!subjects.isEmpty() && !subjects.contains(str(tp, "subject_gid"))) continue;
            found.add(p);
        }
        found.sort(Comparator.comparing((JsonObject p) -> str(p, "publish_time")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject p : page(found, r, 20)) {
            JsonObject tp = testPaperRecord(str(p, "tp_gid"));
            JsonObject o = new JsonObject();
            o.addProperty("gid", str(p, "gid"));
            o.addProperty("tp_gid", str(tp, "gid"));
            o.addProperty("tp_name", str(tp, "name"));
            o.addProperty("tp_time", num(tp, "time", 0));
            o.addProperty("tp_max_ans_count", num(tp, "max_ans_count", 0));
            JsonObject subj = subject(str(tp, "subject_gid"));
            o.addProperty("subject_name", str(subj, "name"));
            JsonObject pub = member(str(p, "publish_user_gid"));
            o.addProperty("publish_user_name", str(pub, "real_name"));
            o.addProperty("publish_user_avatar", str(pub, "avatar_url"));
            o.addProperty("publish_time", str(p, "publish_time"));
            JsonObject last = null;
            for (JsonObject a : answersOf(str(tp, "gid"), str(s, "gid"))) {
                if (str(p, "gid").equals(str(a, "publish_gid")) && (last == null || str(a, "create_on").compareTo(str(last, "create_on")) >= 0)) {
                    last = a;
                }
            }
            o.addProperty("submit_gid", last == null ? null : str(last, "gid"));
            o.addProperty("submit_time", last == null ? null : str(last, "create_on"));
            o.addProperty("deadline", str(p, "deadline"));
            out.add(o);
        }
        return ok(out);
    }

    private StubServer.Resp exerciseList(Req r) {
        JsonObject tp = testPaperRecord(r.get("tp_gid"));
        if (tp == null) {
            return fail(1, "试卷不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : tp.getAsJsonArray("exercises")) {
            out.add(exerciseWire(tp, e.getAsJsonObject()));
        }
        return ok(out);
    }

    private StubServer.Resp answerCount(Req r) {
        JsonObject tp = testPaperRecord(r.get("testpaper_gid"));
        if (tp == null) {
            return fail(1, "试卷不存在");
        }
        return ok(examPaper(tp, r.get("user_gid")));
    }

    /** Score of one answer against the exercise's key: full, or 0 (half for a partly right multi choice). */
    static float score(JsonObject ex, JsonObject ans) {
        float full = ex.get("score").getAsFloat();
        switch (num(ex, "type", 0)) {
            case 0:
            case 1: {
                Set<String> right = new HashSet<>();
                for (JsonElement o : ex.getAsJsonArray("options")) {
                    if (bool(o.getAsJsonObject(), "isright")) {
                        right.add(str(o.getAsJsonObject(), "gid"));
                    }
                }
                Set<String> given = csv(str(ans, "ansOptionGids"));
                if (given.equals(right)) {
                    return full;
                }
                if (num(ex, "type", 0) == 1 && !given.isEmpty() && right.containsAll(given)) {
                    return full / 2;
                }
                return 0;
            }
            case 2: {
                String[] blanks = str(ex, "answer").split("\\|\\|\\*", -1);
                String[] given = str(ans, "ansBlanks") == null ? new String[0] : str(ans, "ansBlanks").split(",", -1);
                int right = 0;
                for (int i = 0; i < blanks.length && i < given.length; i++) {
                    if (Arrays.asList(blanks[i].split("\\|")).contains(given[i].trim())) {
                        right++;
                    }
                }
                return blanks.length == 0 ? 0 : full * right / blanks.length;
            }
            case 3:
                return ans.has("ansJudge") && String.valueOf(num(ans, "ansJudge", -1)).equals(str(ex, "answer")) ? full : 0;
            default:
                return 0; // essays are marked by the teacher
        }
    }

    private StubServer.Resp submitPaper(Req r) {
        JsonObject tp = testPaperRecord(r.get("testpaper_gid"));
        if (tp == null) {
            return fail(1, "试卷不存在");
        }
        String user = r.get("user_gid");
        if (studentByGid(user) == null) {
            return fail(2, "用户不存在");
        }
        int max = num(tp, "max_ans_count", 0);
        if (max > 0 && answersOf(str(tp, "gid"), user).size() >= max) {
            return fail(6, "答题次数已用完");
        }
        JsonArray given;
        try {
            given = JsonParser.parseString(r.get("data", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(1, "答案格式错误");
        }
        String when = now();
        JsonObject pa = new JsonObject();
        pa.addProperty("gid", newGid());
        pa.addProperty("user_gid", user);
        pa.addProperty("tp_gid", str(tp, "gid"));
        pa.addProperty("class_gid", r.get("class_gid"));
        pa.addProperty("publish_gid", r.get("publish_gid"));
        pa.addProperty("spend_time", r.getInt("spend_time", 0));
        pa.addProperty("create_on", when);
        JsonArray answers = new JsonArray();
        float total = 0;
        for (JsonElement e : given) {
            JsonObject in = e.getAsJsonObject();
            JsonObject ex = find(tp.getAsJsonArray("exercises"), "gid", str(in, "exercise_gid"));
            if (ex == null) {
                continue; // only exercises of this paper are kept (the client scores history against the paper)
            }
            JsonObject a = new JsonObject();
            a.addProperty("gid", newGid());
            a.addProperty("user_gid", user);
            a.addProperty("testpaper_gid", str(tp, "gid"));
            a.addProperty("exercise_gid", str(ex, "gid"));
            a.addProperty("spend_time", num(in, "spend_time", 0));
            a.addProperty("ansOptionGids", str(in, "ansOptionGids"));
            a.addProperty("ansBlanks", str(in, "ansBlanks"));
            a.addProperty("ansText", str(in, "ansText"));
            a.addProperty("ansJudge", num(in, "ansJudge", -1));
            Req.Part f = r.files.get(str(ex, "gid"));
            if (f != null && f.bytes.length > 0) {
                String stored = store(f, "answer");
                String type = f.contentType == null ? "" : f.contentType;
                if (Media.isAudio(stored) || type.startsWith("audio")) {
                    a.addProperty("ansAudioUrl", url(stored));
                } else {
                    a.addProperty("ansImageUrl", url(stored));
                }
            }
            a.addProperty("createDate", when);
            float sc = score(ex, a);
            a.addProperty("score", sc);
            total += sc;
            answers.add(a);
        }
        pa.add("exercises", answers);
        pa.addProperty("score", total);
        paperAnswers.add(pa);
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(pa, "gid"));
        o.addProperty("score", total);
        return ok(o);
    }

    private StubServer.Resp answerHistory(Req r) {
        List<JsonObject> list = answersOf(r.get("testpaper_gid"), r.get("user_gid"));
        list.sort(Comparator.comparing((JsonObject a) -> str(a, "create_on")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : list) {
            out.add(a.deepCopy());
        }
        return ok(out);
    }

    private StubServer.Resp exerciseDetail(Req r) {
        String gid = r.get("exercise_gid");
        for (JsonElement t : seed.getAsJsonArray("test_papers")) {
            JsonObject tp = t.getAsJsonObject();
            JsonObject ex = find(tp.getAsJsonArray("exercises"), "gid", gid);
            if (ex != null) {
                return ok(exerciseWire(tp, ex));
            }
        }
        return fail(1, "题目不存在");
    }

    // ------------------------------------------------------------------ 4.7 paint boards

    private StubServer.Resp paintBoardList(Req r) {
        String user = r.get("user_gid");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject pb : paintBoards) {
            if (str(pb, "user_gid").equals(user)) {
                mine.add(pb);
            }
        }
        mine.sort(Comparator.comparing((JsonObject pb) -> str(pb, "update_on")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject pb : page(mine, r, 10)) {
            out.add(paintInfo(pb));
        }
        return ok(out);
    }

    private StubServer.Resp paintBoardAdd(Req r) {
        String user = r.get("user_gid");
        if (studentByGid(user) == null) {
            return fail(2, "用户不存在");
        }
        Req.Part zip = r.files.get("zipfile");
        if (zip == null || zip.bytes.length == 0) {
            return fail(1, "没有画板文件");
        }
        Req.Part thumb = r.files.get("thumbnail");
        String when = now();
        JsonObject pb = new JsonObject();
        pb.addProperty("gid", newGid());
        pb.addProperty("title", r.get("title"));
        pb.addProperty("user_gid", user);
        pb.addProperty("create_on", when);
        pb.addProperty("update_on", when);
        pb.addProperty("is_shared", false);
        pb.addProperty("zip", store(zip, "pb"));
        if (thumb != null && thumb.bytes.length > 0) {
            pb.addProperty("thumbnail", store(thumb, "pbthumb"));
        }
        paintBoards.add(pb);
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(pb, "gid"));
        return ok(o);
    }

    private StubServer.Resp paintBoardDelete(Req r) {
        JsonObject pb = paintBoardRecord(r.get("gid"));
        if (pb == null) {
            return fail(1, "画板不存在");
        }
        paintBoards.remove(pb);
        return ok(new JsonObject());
    }

    // ------------------------------------------------------------------ 4.8 game papers

    private StubServer.Resp gamePaper(Req r) {
        JsonObject gp = gamePaperRecord(r.get("egtp_gid"));
        if (gp == null) {
            return fail(1, "试卷不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : gp.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject game = g.getAsJsonObject("game").deepCopy();
            if (game.has("bg_img")) {
                game.addProperty("bg_img", url(str(game, "bg_img")));
            }
            if (game.has("audio")) {
                game.addProperty("audio_url", url(str(game, "audio")));
                game.remove("audio");
            }
            if (game.has("node_list")) {
                for (JsonElement n : game.getAsJsonArray("node_list")) {
                    JsonObject node = n.getAsJsonObject();
                    if (num(node, "node_type", 1) == 2) {
                        node.addProperty("content", url(str(node, "content")));
                    }
                }
            }
            JsonObject root = new JsonObject();
            root.addProperty("g_type", num(g, "g_type", 0));
            root.add("game", game);
            out.add(root);
        }
        return ok(out);
    }

    private StubServer.Resp gameSubmit(Req r) {
        JsonObject gp = gamePaperRecord(r.get("paper_gid"));
        if (gp == null) {
            return fail(1, "试卷不存在");
        }
        String user = r.get("user_gid");
        if (studentByGid(user) == null) {
            return fail(2, "用户不存在");
        }
        JsonArray given;
        try {
            given = JsonParser.parseString(r.get("data", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(1, "答案格式错误");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("gid", newGid());
        rec.addProperty("paper_gid", str(gp, "gid"));
        rec.addProperty("user_gid", user);
        rec.addProperty("class_gid", r.get("class_gid"));
        rec.addProperty("spend_time", r.getInt("spend_time", 0));
        rec.addProperty("create_on", now());
        JsonArray answers = new JsonArray();
        int right = 0;
        for (JsonElement e : given) {
            JsonObject in = e.getAsJsonObject();
            JsonObject game = null;
            for (JsonElement g : gp.getAsJsonArray("games")) {
                JsonObject gm = g.getAsJsonObject().getAsJsonObject("game");
                if (str(gm, "gid").equals(str(in, "game_gid"))) {
                    game = g.getAsJsonObject();
                }
            }
            if (game == null) {
                continue;
            }
            JsonObject a = in.deepCopy();
            boolean ok = gameAnswerRight(game, str(in, "ans_content"));
            a.addProperty("is_right", ok);
            right += ok ? 1 : 0;
            answers.add(a);
        }
        rec.add("answers", answers);
        rec.addProperty("right_count", right);
        gameAnswers.add(rec);
        JsonObject o = new JsonObject();
        o.addProperty("gid", str(rec, "gid"));
        o.addProperty("right_count", right);
        return ok(o);
    }

    /** Whether a game answer (parts joined with "@#") matches the game's key. */
    static boolean gameAnswerRight(JsonObject root, String ans) {
        if (ans == null) {
            return false;
        }
        JsonObject g = root.getAsJsonObject("game");
        List<String> parts = Arrays.asList(ans.split("@#", -1));
        switch (num(root, "g_type", 0)) {
            case 1:
                return String.join("|", parts).equals(str(g, "content")) || String.join(" ", parts).equals(str(g, "content").replace("|", " "));
            case 2: {
                // one part "upper|lower@upper|lower": each upper node linked to its ans_gid
                Map<String, JsonObject> nodes = new HashMap<>();
                int upper = 0;
                for (JsonElement n : g.getAsJsonArray("node_list")) {
                    nodes.put(str(n.getAsJsonObject(), "gid"), n.getAsJsonObject());
                    upper += num(n.getAsJsonObject(), "flag", 0) == 0 ? 1 : 0;
                }
                String[] links = String.join("@", parts).split("@");
                int right = 0;
                for (String link : links) {
                    String[] ends = link.split("\\|");
                    JsonObject from = ends.length == 2 ? nodes.get(ends[0]) : null;
                    if (from != null && ends[1].equals(str(from, "ans_gid"))) {
                        right++;
                    }
                }
                return right == upper && links.length == upper;
            }
            case 3:
                return String.join("|", parts).equals(str(g, "answer"));
            default:
                return parts.size() == 1 && parts.get(0).equals(str(g, "answer"));
        }
    }

    // ------------------------------------------------------------------ 4.9 reading

    private StubServer.Resp bookList(Req r, boolean publicBooks) {
        int grade = publicBooks ? r.getInt("grade_ids", -1) : r.getInt("grade_id", -1);
        Set<String> subjects = subjectFilter(r.get("subject_gids"));
        String user = r.get("user_gid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            if (publicBooks ? !bool(b, "public") : !str(b, "user_gid").equals(user)) continue;
            if (grade >= 0 && num(b, "grade_id", -1) != grade) continue;
            if (!subjects.isEmpty() && !subjects.contains(str(b, "subject_gid"))) continue;
            found.add(b);
        }
        found.sort(Comparator.comparing((JsonObject b) -> str(b, "update_on")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject b : page(found, r, 10)) {
            out.add(readModel(b));
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ 5 screen records

    private StubServer.Resp recordList(Req r) {
        String user = r.get("user_gid");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject sr : screenRecords) {
            if (str(sr, "user_gid").equals(user)) {
                mine.add(sr);
            }
        }
        mine.sort(Comparator.comparing((JsonObject sr) -> str(sr, "create_on")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject sr : page(mine, r, 20)) {
            out.add(recordModel(sr));
        }
        return plain(0, out);
    }

    private StubServer.Resp recordAdd(Req r) {
        String user = r.get("user_gid");
        if (studentByGid(user) == null) {
            return plain(2, null);
        }
        Req.Part video = r.files.get("video");
        if (video == null || video.bytes.length == 0) {
            return plain(1, null);
        }
        Req.Part thumb = r.files.get("thumbnail");
        JsonObject sr = new JsonObject();
        sr.addProperty("gid", newGid());
        sr.addProperty("title", r.get("title"));
        sr.addProperty("user_gid", user);
        sr.addProperty("school_gid", r.get("school_gid"));
        sr.addProperty("create_on", r.get("create_on") != null ? r.get("create_on") : now());
        float duration;
        try {
            duration = Float.parseFloat(r.get("duration", "0"));
        } catch (NumberFormatException e) {
            duration = 0;
        }
        sr.addProperty("duration", duration);
        sr.addProperty("video", store(video, "record"));
        if (thumb != null && thumb.bytes.length > 0) {
            sr.addProperty("thumbnail", store(thumb, "recordthumb"));
        }
        sr.addProperty("is_publish", false);
        screenRecords.add(sr);
        return plain(0, null);
    }

    private StubServer.Resp recordDelete(Req r) {
        JsonObject sr = screenRecordRecord(r.get("gid"));
        if (sr == null) {
            return plain(1, null);
        }
        screenRecords.remove(sr);
        return plain(0, null);
    }

    private StubServer.Resp recordUpdate(Req r) {
        JsonObject sr = screenRecordRecord(r.get("gid"));
        String title = r.get("title");
        if (sr == null || title == null || title.trim().isEmpty()) {
            return plain(1, null);
        }
        sr.addProperty("title", title);
        return plain(0, null);
    }

    // ------------------------------------------------------------------ socket support

    /** actioncode text of a GotoClass (20) Forward carrying the course. */
    synchronized String gotoClassActionCode(String courseGid) {
        JsonObject c = courseRecord(courseGid);
        if (c == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("actioncode", 20);
        o.add("data", courseWire(c));
        return o.toString();
    }
}
