// Stand-in for the app's own HTTP API server (the hosts that com.cyvorio.en.base.utils.OnlineServices
// and com.cyvorio.rc.commons.xutils.CommonOnlineServices build URLs for, paths as in shared/API.md):
// a JDK HttpsServer on localhost (the app builds https URLs; the certificate is a self-signed one made
// with the JDK's keytool, which trustLocalServer() lets this JVM's HTTPS clients accept) with real state (accounts, verify codes, tokens, visitors, progress,
// word cards, dubbing works, sign-in challenge, PK, bills, uploads) and the course content read from
// course.json next to this file. Every path is served on one host; media, zips and uploads too.
package com.cyvorio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.imageio.ImageIO;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ApiServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String MEDIA = "[\\w\\-/]+\\.(png|jpg|wav|mp3|mp4|aac)";
    private static final List<String> PAY_KEYS = Arrays.asList("token", "identity", "userSource", "productID", "payChannel",
            "bill", "charge", "clientChannel", "clientVersion", "deviceBrand", "deviceModel", "OSName", "OSVersion");
    private static final List<String> VERIFY_KEYS = Arrays.asList("token", "identity", "chargeId", "chargeContent", "type");
    private static final List<String> UPLOAD_KEYS = Arrays.asList("token", "userSource");
    private static final Random random = new Random();
    private static HttpsServer server;
    private static final char[] STORE_PASS = "stubserver".toCharArray();
    private static int port;
    private static String stateFile;
    private static File filesDir;
    private static Map<String, Object> course;
    private static Map<String, Object> state;
    private static KeyPair keyPair;

    /** args: [port (default 8765)] [state file (default stubserver-state.json)]. */
    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(p, args.length > 1 ? args[1] : "stubserver-state.json");
        System.out.println("[stubserver] listening on https://localhost:" + p + "/");
    }

    /** Starts with state in memory only (a test's fresh server). */
    public static synchronized void start(int p) throws IOException {
        start(p, null);
    }

    /** Starts with state loaded from and saved to stateFilePath (null: memory only). */
    public static synchronized void start(int p, String stateFilePath) throws IOException {
        port = p;
        stateFile = stateFilePath;
        course = (Map<String, Object>) Json.parse(new String(readResource("course.json"), UTF8));
        File sf = stateFile == null ? null : new File(stateFile);
        state = sf != null && sf.exists() ? (Map<String, Object>) Json.parse(new String(Files.readAllBytes(sf.toPath()), UTF8))
                : new LinkedHashMap<String, Object>();
        filesDir = sf != null ? new File(stateFile + ".files") : Files.createTempDirectory("stubserver-files").toFile();
        filesDir.mkdirs();
        keyPair = loadKeys();
        server = HttpsServer.create(new InetSocketAddress("localhost", p), 0);
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), STORE_PASS);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    /** Stops outside the state lock: stopping waits for the request in progress, which may be waiting for that lock. */
    public static void stop() {
        HttpsServer running;
        synchronized (ApiServer.class) {
            running = server;
            server = null;
        }
        running.stop(0);
    }

    /** The last verify code "sent" by SMS to this mobile (also printed to the log), or null. */
    public static synchronized String getVerifyCode(String mobile) {
        Map c = (Map) m(state, "codes").get(mobile);
        return c == null ? null : s(c.get("code"));
    }

    /** For tests only (read-only): the answers last stored for this user's lesson section, as JSON. */
    public static synchronized String getSectionAnswers(String mobile, int lessonDay, int sectionId) {
        return Json.write(l(sec(byMobile(mobile), lessonDay, sectionId), "answers"));
    }

    /** For tests, acting as the payment provider (Ping++) whose paid notice reaches the server: the bill (charge id) is paid and its user's course bought. */
    public static synchronized void markBillPaid(String billId) {
        Map<String, Object> bill = (Map<String, Object>) m(state, "bills").get(billId);
        bill.put("paid", true);
        ((Map<String, Object>) users().get(s(bill.get("userId")))).put("isBuy", true);
    }

    /** For tests only: sets the coins of the user with this mobile (in the app they come from lesson awards). */
    public static synchronized void setCoinsForTest(String mobile, int coins) {
        byMobile(mobile).put("coin", coins);
    }

    /** DER X.509 bytes of the server's RSA public key: the app's assets id_rsa_pub.key / id_rsa_test_pub.key. */
    public static byte[] getPublicKeyDer() {
        return keyPair.getPublic().getEncoded();
    }

    private static String base() {
        return "https://localhost:" + port;
    }

    /** The localhost certificate's key store, made once with keytool in the temp folder and kept. */
    private static KeyStore keyStore() throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), "stubserver-localhost.p12");
        if (!f.exists()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process pr = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext",
                    "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", f.getPath(),
                    "-storepass", new String(STORE_PASS), "-keypass", new String(STORE_PASS)).inheritIO().start();
            if (pr.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) {
            ks.load(in, STORE_PASS);
        }
        return ks;
    }

    /** Lets this JVM's HTTPS connections (the app's, under the host) accept the local server's certificate. */
    public static void trustLocalServer() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static final class Req {
        final Map<String, String> q = new HashMap<String, String>();
        Map<String, Object> body = new HashMap<String, Object>();
        byte[] raw;

        Req(HttpExchange ex, boolean parseBody) throws IOException {
            pairs(ex.getRequestURI().getRawQuery());
            raw = readAll(ex.getRequestBody());
            String text = parseBody ? new String(raw, UTF8).trim() : "";
            if (text.startsWith("{")) {
                body = (Map<String, Object>) Json.parse(text);
            } else if (!text.isEmpty()) {
                pairs(text);
                String d = q.get("data");
                if (d != null && d.trim().startsWith("{")) body = (Map<String, Object>) Json.parse(d);
            }
        }

        void pairs(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) q.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
            }
        }

        String p(String k) {
            Object v = body.containsKey(k) ? body.get(k) : q.get(k);
            return s(v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=utf-8";
        int code = 200;
        try {
            boolean file = path.startsWith("/media/") || path.startsWith("/files/") || path.startsWith("/zip/");
            Req r = new Req(ex, !file);
            if (file) {
                out = files(ex.getRequestMethod(), path, r);
                if (out == null) {
                    code = 404;
                    out = "not found".getBytes(UTF8);
                    type = "text/plain";
                } else if (!path.startsWith("/files/") || "GET".equals(ex.getRequestMethod())) {
                    type = contentType(path);
                }
            } else {
                Object res;
                synchronized (ApiServer.class) {
                    res = route(path, r);
                    save();
                }
                if (res == null) {
                    code = 404;
                    res = obj("status", "10004", "message", "no such path " + path);
                }
                out = Json.write(res).getBytes(UTF8);
            }
        } catch (SecurityException e) {
            code = 401;
            out = Json.write(obj("error", e.getMessage())).getBytes(UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            out = Json.write(obj("status", "10001", "message", String.valueOf(e), "data", obj())).getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Map<String, Object> ok(Object data) {
        return obj("status", "99999", "message", "", "data", data);
    }

    private static Map<String, Object> fail(String code, String message) {
        return obj("status", code, "message", message, "data", obj());
    }

    private static Map<String, Object> noToken() {
        return fail("20003", "Token错误或失效");
    }

    // ------------------------------------------------------------------ routing

    private static Object route(String path, Req r) throws Exception {
        if (path.startsWith("/mvp/auth/")) return auth(path.substring(10), r);
        if (path.startsWith("/english/pay/") || path.startsWith("/common/")) return secure(path, r);
        Map<String, Object> u = user(r);
        if (path.equals("/mvp/course/app-preload")) {
            Map pre = (Map) course.get("preload");
            return ok(obj("resourceId", pre.get("resourceId"), "preloadZip", base() + "/zip/preload.zip"));
        }
        if (path.equals("/mvp/version/check-update")) return ok(course.get("version"));
        if (u == null) {
            Map<String, Object> f = noToken();
            if (path.endsWith("course-section-question") || path.endsWith("matching-and-get-result")) f.remove("data");
            if (path.endsWith("course-level-config")) f.put("data", new ArrayList<Object>());
            return f;
        }
        if (path.startsWith("/mvp/course/")) return course(path.substring(12), r, u);
        if (path.startsWith("/mvp/pk/")) return pk(path.substring(8), r, u);
        if (path.startsWith("/mvp/activity/")) return sign(path.substring(14), r, u);
        if (path.startsWith("/mvp/recommend/")) return works(path.substring(15), r, u);
        if (path.equals("/mvp/smart-audio/init-word")) {
            List<Object> words = new ArrayList<Object>();
            for (Object w : words(u)) {
                Map wm = (Map) w;
                if ("1".equals(r.p("ref")) ? r.p("lessonDay").equals(s(wm.get("lessonDay"))) : r.p("unit").equals(s(wm.get("unit")))) words.add(w);
            }
            Map sa = (Map) course.get("smartAudio");
            return ok(obj("praiseAudio", media(sa.get("praiseAudio")), "wordData", words, "textData", sa.get("textData")));
        }
        if (path.equals("/mvp/product/product-list")) {
            List<Object> products = new ArrayList<Object>();
            for (Object p : (List) course.get("products")) {
                Map<String, Object> pm = new LinkedHashMap<String, Object>((Map) p);
                pm.put("teacherWx", course.get("teacherWechat"));
                pm.put("lessonStart", LocalDate.now().plusDays(1).toString());
                products.add(pm);
            }
            return ok(obj("isRenew", Boolean.TRUE.equals(u.get("isBuy")), "phaseName", level(current(u)), "lessonStart",
                    LocalDate.now().plusDays(1).toString(), "teacherWechat", course.get("teacherWechat"), "productList", products));
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts

    private static Map<String, Object> users() {
        return m(state, "users");
    }

    private static Map<String, Object> user(Req r) {
        Object id = m(state, "tokens").get(r.p("token"));
        if (id != null) return (Map<String, Object>) users().get(id);
        if ("1".equals(r.p("isVisitor")) && !r.p("deviceId").isEmpty()) return visitor(r.p("deviceId"));
        return null;
    }

    private static Map<String, Object> byMobile(String mobile) {
        for (Object u : users().values()) if (!mobile.isEmpty() && mobile.equals(((Map) u).get("mobile"))) return (Map<String, Object>) u;
        return null;
    }

    private static Map<String, Object> visitor(String deviceId) {
        for (Object u : users().values()) if (deviceId.equals(((Map) u).get("visitorDeviceId"))) return (Map<String, Object>) u;
        Map<String, Object> u = newUser("");
        u.put("visitorDeviceId", deviceId);
        return u;
    }

    private static Map<String, Object> newUser(String mobile) {
        String id = String.valueOf(10000 + next());
        Map<String, Object> u = obj("userId", id, "mobile", mobile, "password", "", "nickName", "", "headPhoto", "", "sex", "",
                "birthday", "", "coin", 0, "isBuy", false, "startDate", LocalDate.now().toString(), "logins", 0);
        users().put(id, u);
        return u;
    }

    private static int next() {
        int n = i(state.get("seq")) + 1;
        state.put("seq", n);
        return n;
    }

    private static String issueToken(Map<String, Object> u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        m(state, "tokens").put(token, u.get("userId"));
        u.put("logins", i(u.get("logins")) + 1);
        return token;
    }

    private static void sendCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        m(state, "codes").put(mobile, obj("code", code, "verified", false));
        System.out.println("[stubserver] verify code for " + mobile + ": " + code);
    }

    private static boolean agreed(Map<String, Object> u) {
        return Boolean.TRUE.equals(u.get("isAgreePrivacyPolicy")) || m(state, "privacy").containsKey(s(u.get("mobile")));
    }

    private static Map<String, Object> userJson(Map<String, Object> u, String token) {
        Map v = (Map) course.get("version");
        return obj("userId", u.get("userId"), "mobile", u.get("mobile"), "nickName", u.get("nickName"), "headPhoto", u.get("headPhoto"),
                "isFirstLogin", i(u.get("logins")) <= 1 ? 1 : 0, "token", token, "sex", u.get("sex"), "birthday", u.get("birthday"),
                "teacherWechatId", course.get("teacherWechat"), "grade", level(current(u)), "learnDay", l(u, "learnDates").size(),
                "wordCnt", m(u, "cards").size(), "talkCnt", i(u.get("talkCnt")), "maxVersion", i(s(v.get("version")).replace(".", "")),
                "downloadUrl", v.get("downloadUrl"), "downloadDesc", v.get("description"), "coin", String.valueOf(i(u.get("coin"))),
                "isAgreePrivacyPolicy", agreed(u));
    }

    private static Object auth(String op, Req r) {
        String mobile = r.p("mobile");
        Map<String, Object> u = byMobile(mobile);
        Map code = (Map) m(state, "codes").get(mobile);
        boolean registered = u != null && !s(u.get("password")).isEmpty();
        if (op.equals("check-mobile")) {
            if (!mobile.matches("\\d{11}")) return fail("10002", "手机号格式不正确");
            if (registered) return ok(obj("status", 0, "expireTime", 0, "isFirstRegister", i(u.get("logins")) <= 1 ? 1 : 0));
            sendCode(mobile);
            return ok(obj("status", -1, "expireTime", 60, "isFirstRegister", 1));
        }
        if (op.equals("forget-verify-code")) {
            if (!registered) return fail("10002", "该手机号尚未注册");
            sendCode(mobile);
            return ok(obj("status", 0, "expireTime", 60, "isFirstRegister", 0));
        }
        if (op.equals("verify-mobile-code")) {
            boolean right = code != null && s(code.get("code")).equals(r.p("code"));
            if (right) code.put("verified", true);
            return ok(obj("isSuccess", right));
        }
        if (op.equals("login")) {
            if (!registered || !s(u.get("password")).equals(r.p("password"))) return fail("10002", "手机号或密码错误");
            return ok(userJson(u, issueToken(u)));
        }
        if (op.equals("register") || op.equals("reset-password")) {
            boolean verified = code != null && Boolean.TRUE.equals(code.get("verified"));
            String password = r.p(op.equals("register") ? "password" : "newPassword");
            if (op.equals("register") ? registered || !verified : !registered || !(verified || user(r) == u))
                return fail("10002", op.equals("register") && registered ? "该手机号已注册" : "请先验证手机号");
            if (password.length() < 6) return fail("10002", "密码至少6位");
            if (u == null) u = newUser(mobile);
            u.put("password", password);
            m(state, "codes").remove(mobile);
            return ok(userJson(u, issueToken(u)));
        }
        if (op.equals("check-privacy-policy")) return ok(obj("isAgreePrivacyPolicy", m(state, "privacy").containsKey(mobile) || u != null && agreed(u)));
        if (op.equals("random-nick-name")) {
            List<Object> names = new ArrayList<Object>((List) course.get("nickNames"));
            Collections.shuffle(names, random);
            return ok(obj("nameList", names));
        }
        if (op.equals("visitor-login")) {
            if (r.p("deviceId").isEmpty()) return fail("10002", "缺少设备号");
            Map<String, Object> v = visitor(r.p("deviceId"));
            return ok(userJson(v, issueToken(v)));
        }
        Map<String, Object> me = user(r);
        if (me == null) return noToken();
        if (op.equals("agree-privacy-policy")) {
            if (!mobile.isEmpty()) m(state, "privacy").put(mobile, true);
            me.put("isAgreePrivacyPolicy", true);
            return ok(obj("isAgreePrivacyPolicy", true));
        }
        if (op.equals("logout")) {
            m(state, "tokens").remove(r.p("token"));
            return ok(obj());
        }
        if (op.equals("get-user-info")) return ok(userJson(me, r.p("token")));
        if (op.equals("set-user-info")) {
            for (String k : new String[]{"nickName", "birthday", "sex", "headPhoto"}) if (!r.p(k).isEmpty()) me.put(k, r.p(k));
            return ok(userJson(me, r.p("token")));
        }
        return null;
    }

    // ------------------------------------------------------------------ course

    private static List<Object> lessons() {
        return (List<Object>) course.get("lessons");
    }

    private static Map<String, Object> lesson(int day) {
        for (Object o : lessons()) if (i(((Map) o).get("lessonDay")) == day) return (Map<String, Object>) o;
        return null;
    }

    private static int[] sections(Map L) {
        int type = i(L.get("type")), lessonType = i(L.get("lessonType"));
        if (type == 3 || type == 4) return new int[0];
        return lessonType == 5 || lessonType == 7 ? new int[]{1, 2, 3} : new int[]{1, 2, 3, 4};
    }

    private static Map<String, Object> rec(Map<String, Object> u, Object day) {
        return m(m(u, "lessons"), s(day));
    }

    private static Map<String, Object> sec(Map<String, Object> u, Object day, int sid) {
        return m(m(rec(u, day), "sections"), String.valueOf(sid));
    }

    private static boolean done(Map<String, Object> u, Map L) {
        String day = s(L.get("lessonDay"));
        if (i(L.get("type")) == 3) return m(u, "pkDays").containsKey(day);
        if (i(L.get("type")) == 4) return m(u, "exams").containsKey(day);
        for (int sid : sections(L)) if (!Boolean.TRUE.equals(sec(u, day, sid).get("done"))) return false;
        return true;
    }

    private static boolean open(Map<String, Object> u, Map L) {
        int idx = lessons().indexOf(L);
        boolean paid = Boolean.TRUE.equals(u.get("isBuy")) || i(L.get("lessonDay")) <= i(course.get("freeLessonDays"));
        return paid && (idx == 0 || done(u, (Map) lessons().get(idx - 1)));
    }

    private static int status(Map<String, Object> u, Map L) {
        return done(u, L) ? 2 : open(u, L) ? 1 : 3;
    }

    private static Map current(Map<String, Object> u) {
        for (Object L : lessons()) if (!done(u, (Map) L)) return (Map) L;
        return (Map) lessons().get(lessons().size() - 1);
    }

    private static String level(Map L) {
        for (Object lv : (List) course.get("levels")) if (((List) ((Map) lv).get("maps")).contains(L.get("mapId"))) return s(((Map) lv).get("levelKey"));
        return "";
    }

    private static int stars(Map<String, Object> u, Object day) {
        int n = 0;
        for (Object sc : m(rec(u, day), "sections").values()) n += i(((Map) sc).get("stars"));
        return n;
    }

    private static void learned(Map<String, Object> u) {
        if (!l(u, "learnDates").contains(LocalDate.now().toString())) l(u, "learnDates").add(LocalDate.now().toString());
    }

    private static List<Object> answers(Req r) {
        Object a = r.body.get("answerJson");
        if (a instanceof String && ((String) a).trim().startsWith("[")) a = Json.parse((String) a);
        return a instanceof List ? (List<Object>) a : new ArrayList<Object>();
    }

    private static Object course(String op, Req r, Map<String, Object> u) {
        int day = i(r.p("lessonDay"));
        Map<String, Object> L = lesson(day);
        if (op.equals("course-index")) {
            int mapId = i(r.p("mapId"));
            if (mapId == 0) mapId = u.containsKey("mapId") ? i(u.get("mapId")) : i(current(u).get("mapId"));
            int maxMapId = 0;
            Map map = null;
            for (Object mp : (List) course.get("maps")) {
                maxMapId = Math.max(maxMapId, i(((Map) mp).get("mapId")));
                if (i(((Map) mp).get("mapId")) == mapId) map = (Map) mp;
            }
            if (map == null) return fail("10002", "地图不存在");
            u.put("mapId", mapId);
            List<Object> list = new ArrayList<Object>();
            int index = 0;
            boolean toNext = false;
            Map first = null;
            for (Object o : lessons()) {
                Map l = (Map) o;
                int t = i(l.get("type"));
                if (t != 3 && t != 4) index++;
                if (i(l.get("mapId")) == mapId + 1 && !toNext) toNext = status(u, l) != 3;
                if (i(l.get("mapId")) != mapId) continue;
                if (first == null) first = l;
                list.add(obj("lessonDay", l.get("lessonDay"), "courseDay", l.get("lessonDay"), "status", status(u, l), "type", t,
                        "testType", i(l.get("testType")), "index", index, "unit", l.get("unit")));
            }
            Map<String, Object> userInfo = userJson(u, r.p("token"));
            return ok(obj("userInfo", userInfo, "isBuy", Boolean.TRUE.equals(u.get("isBuy")),
                    "isHoliday", ((List) course.get("vacationDays")).contains(LocalDate.now().toString()), "LockAllCourse", 0,
                    "currentCourseDay", current(u).get("lessonDay"), "isShowRedIcon", false, "isShowSignBtn", true,
                    "openCartoonVideo", media(course.get("openCartoonVideo")), "currentMapId", mapId,
                    "currentMapLevel", first == null ? "" : level(first), "maxMapId", maxMapId, "isToNextMap", toNext ? 1 : 0, "lessonStatusList", list));
        }
        if (op.equals("course-level-config")) {
            List<Object> levels = new ArrayList<Object>();
            for (Object lv : (List) course.get("levels")) {
                List<Object> mapList = new ArrayList<Object>();
                int count = 0, lit = 0;
                for (Object mp : (List) course.get("maps")) {
                    Map mm = (Map) mp;
                    if (!((List) ((Map) lv).get("maps")).contains(mm.get("mapId"))) continue;
                    boolean high = false;
                    for (Object o : lessons()) {
                        if (!mm.get("mapId").equals(((Map) o).get("mapId"))) continue;
                        count++;
                        high = high || status(u, (Map) o) != 3;
                    }
                    if (high) lit++;
                    mapList.add(obj("mapId", mm.get("mapId"), "mapLevel", ((Map) lv).get("levelKey"), "isHighLight", high ? 1 : 0,
                            "mapLightImg", media(mm.get("lightImg")), "mapGrayImg", media(mm.get("grayImg"))));
                }
                levels.add(obj("levelKey", ((Map) lv).get("levelKey"), "levelCourseCnt", String.valueOf(count), "levelStatus", lit > 0 ? 1 : 0, "levelMapList", mapList));
            }
            return ok(levels);
        }
        if (op.equals("course-calendar")) {
            List vacation = (List) course.get("vacationDays");
            LocalDate d = LocalDate.parse(s(u.get("startDate")));
            List<Object> cal = new ArrayList<Object>();
            String currentDate = "";
            int doneCount = 0;
            for (Object o : lessons()) {
                Map l = (Map) o;
                while (vacation.contains(d.toString())) d = d.plusDays(1);
                int st = status(u, l);
                if (st == 2) doneCount++;
                if (l == current(u)) currentDate = d.toString();
                cal.add(obj("date", d.toString(), "lessonDay", l.get("lessonDay"), "status", i(l.get("type")) == 3 ? (st == 3 ? 5 : 6) : st));
                d = d.plusDays(1);
            }
            return ok(obj("startDate", u.get("startDate"), "endDate", d.minusDays(1).toString(), "currentCourseDate", currentDate,
                    "currentLessonDay", current(u).get("lessonDay"), "doneCourseDayCount", doneCount, "isShowRedIcon", false,
                    "courseCalendar", cal, "vacationDay", vacation));
        }
        if (op.equals("word-card-bag")) {
            int currentUnit = i(current(u).get("unit"));
            List<Object> units = new ArrayList<Object>(), unitData = new ArrayList<Object>();
            int own = 0, total = 0, unitOwn = 0, unitTotal = 0;
            for (Object w : words(u)) {
                Map wm = (Map) w;
                int unit = i(wm.get("unit"));
                if (!units.contains(unit)) {
                    units.add(unit);
                    unitData.add(obj("unit", unit, "unitWordCnt", "0", "unitOwnWordCnt", "0", "unitWord", new ArrayList<Object>()));
                }
                Map ud = (Map) unitData.get(units.indexOf(unit));
                boolean owned = i(wm.get("status")) == 4;
                ((List) ud.get("unitWord")).add(wm);
                ud.put("unitWordCnt", String.valueOf(i(ud.get("unitWordCnt")) + 1));
                if (owned) ud.put("unitOwnWordCnt", String.valueOf(i(ud.get("unitOwnWordCnt")) + 1));
                total++;
                own += owned ? 1 : 0;
                if (unit == currentUnit) {
                    unitTotal++;
                    unitOwn += owned ? 1 : 0;
                }
            }
            return ok(obj("currentUnit", currentUnit, "LockAllCourse", 0, "totalOwnWordCnt", own, "unitOwnWordCnt", unitOwn,
                    "unitWordCnt", unitTotal, "wordCnt", total, "unitList", units, "unitWordData", unitData));
        }
        if (op.equals("share-award")) {
            int award = LocalDate.now().toString().equals(u.get("shareDate")) ? 0 : i(course.get("shareAwardCoin"));
            u.put("shareDate", LocalDate.now().toString());
            u.put("coin", i(u.get("coin")) + award);
            return ok(award);
        }
        if (op.equals("submit-word-study")) {
            Map w = null;
            for (Object o : words(u)) if (s(((Map) o).get("questionId")).equals(r.p("questionId"))) w = (Map) o;
            if (w == null) return fail("10002", "单词不存在");
            int score = i(r.p("sdkScore"));
            u.put("talkCnt", i(u.get("talkCnt")) + 1);
            learned(u);
            if (score >= 75) m(u, "cards").put(r.p("questionId"), Math.max(score, i(m(u, "cards").get(r.p("questionId")))));
            // A partial result's audio is the clip of the word's sound to practise, made on request like the other media.
            return ok(obj("status", score >= 75 ? 1 : score >= 50 ? 2 : 3, "word", w.get("word"), "soundMark", w.get("soundMark"),
                    "audioUrl", media("smart/sound-" + r.p("questionId") + ".wav")));
        }
        if (L == null) return fail("10002", "课程不存在");
        if (status(u, L) == 3) return op.equals("course-section-question") ? obj("status", "10002", "message", "课程尚未解锁哦") : fail("10002", "课程尚未解锁哦");
        Map show = (Map) L.get("show");
        if (op.equals("course-section-index")) {
            List<Object> info = new ArrayList<Object>();
            int[] ids = sections(L);
            for (int k = 0; k < ids.length; k++) {
                boolean d = Boolean.TRUE.equals(sec(u, day, ids[k]).get("done"));
                boolean prev = k == 0 || Boolean.TRUE.equals(sec(u, day, ids[k - 1]).get("done"));
                info.add(obj("sectionId", ids[k], "status", d ? 2 : prev ? 1 : 3, "cutVideo", media(m(L, "guideVideos").get(String.valueOf(ids[k])))));
            }
            return ok(obj("lessonDay", String.valueOf(day), "lessonTopic", L.get("topic"), "lessonStarCnt", String.valueOf(stars(u, day)),
                    "lessonType", L.get("lessonType"), "isReviewCourse", i(L.get("isReviewCourse")), "lessonZip", base() + "/zip/lesson-" + day + ".zip",
                    "sectionInfo", info));
        }
        if (op.equals("course-section-question")) {
            int sid = i(r.p("sectionId"));
            Object part = L.get(sid == 1 ? "look" : sid == 2 ? "read" : sid == 3 ? "play" : "show");
            if (part == null) return obj("status", "10002", "message", "没有这个环节");
            if (sid == 2) {
                List<Object> items = new ArrayList<Object>();
                for (Object o : (List) part) {
                    Map<String, Object> q = new LinkedHashMap<String, Object>((Map) o);
                    q.put("isCollected", m(u, "cards").containsKey(s(q.get("questionId"))) ? 1 : 0);
                    items.add(q);
                }
                part = obj("questionData", items);
            }
            return ok(media(part));
        }
        if (op.equals("submit-section-question")) {
            Map<String, Object> sc = sec(u, day, i(r.p("sectionId")));
            List<Object> answers = answers(r);
            if ("1".equals(r.p("status"))) {
                int st = 0;
                for (Object a : answers) {
                    Map am = (Map) a;
                    st += i(am.get("ability"));
                    if (!am.containsKey("sdkScore")) continue;
                    u.put("talkCnt", i(u.get("talkCnt")) + 1);
                    if (i(r.p("sectionId")) == 2 && i(am.get("sdkScore")) >= 75)
                        m(u, "cards").put(s(am.get("questionId")), Math.max(i(am.get("sdkScore")), i(m(u, "cards").get(s(am.get("questionId"))))));
                }
                sc.put("done", true);
                sc.put("stars", st);
                sc.put("answers", answers);
                learned(u);
            } else if (!Boolean.TRUE.equals(sc.get("done"))) {
                sc.put("answers", answers);
            }
            return ok(stars(u, day));
        }
        if (op.equals("course-study-clear")) {
            int ability = stars(u, day), cards = 0, streaks = 0, run = 0;
            for (Object o : (List) L.get("read")) if (m(u, "cards").containsKey(s(((Map) o).get("questionId")))) cards++;
            for (Object a : l(sec(u, day, 3), "answers")) {
                run = i(((Map) a).get("isRight")) == 1 ? run + 1 : 0;
                if (run == 3) {
                    streaks++;
                    run = 0;
                }
            }
            int streakCoin = streaks * i(course.get("streakCoin")), cardCoin = cards * i(course.get("wordCardCoin"));
            int total = ability + cardCoin + streakCoin, limit = i(course.get("lessonCoinLimit"));
            Map<String, Object> rc = rec(u, day);
            int settled = i(rc.get("settled")), add = Math.max(0, Math.min(total, limit) - settled);
            rc.put("settled", settled + add);
            u.put("coin", i(u.get("coin")) + add);
            return ok(obj("userCoinCnt", i(u.get("coin")) - add, "totalCoinCnt", total, "abilityCnt", String.valueOf(ability), "abilityCoin", String.valueOf(ability),
                    "wordCardCnt", String.valueOf(cards), "wordCardCoin", String.valueOf(cardCoin), "isReachLimit", total >= limit ? 1 : 0,
                    "lastCoinCnt", settled, "joinRightInfo", Collections.singletonList(obj("count", 3, "total", streaks, "coin", streakCoin)),
                    "endingData", media(L.get("ending"))));
        }
        if (op.equals("course-study-report")) {
            Map<String, Object> w = (Map<String, Object>) m(u, "works").get(String.valueOf(day));
            List<Object> wordData = new ArrayList<Object>(), draw = new ArrayList<Object>();
            for (Object o : L.get("read") == null ? new ArrayList<Object>() : (List) L.get("read")) {
                int star = 0;
                for (Object a : l(sec(u, day, 2), "answers")) if (s(((Map) a).get("questionId")).equals(s(((Map) o).get("questionId")))) star = i(((Map) a).get("ability"));
                wordData.add(obj("word", ((Map) o).get("word"), "starCnt", star, "wordImage", media(((Map) o).get("image"))));
            }
            if (w != null && w.get("worksUrl") instanceof List) {
                for (Object o : (List) w.get("worksUrl")) {
                    Map<String, Object> pw = new LinkedHashMap<String, Object>((Map) o);
                    for (Object q : (List) show.get("questionData")) if (s(((Map) q).get("questionId")).equals(s(pw.get("questionId")))) pw.put("image", media(((Map) q).get("image")));
                    draw.add(pw);
                }
            }
            Map share = (Map) course.get("share");
            Map<String, Object> board = board(u);
            boolean signedToday = LocalDate.now().toString().equals(m(u, "sign").get("lastDate"));
            return ok(obj("lessonDay", String.valueOf(day), "lessonTopic", L.get("topic"), "videoFramePic", show == null ? "" : media(show.get("videoFramePic")),
                    "reviewLessonWork", w != null && w.get("worksUrl") instanceof String ? w.get("worksUrl") : "", "remark", s(L.get("remark")),
                    "lessonAbility", Math.min(100, stars(u, day)), "showLessonWork", w == null ? 0 : 1, "wordData", wordData, "drawLessonWork", draw,
                    "isShare", LocalDate.now().toString().equals(u.get("shareDate")),
                    "shareInfo", obj("title", share.get("title"), "content", share.get("content"), "pic", media(share.get("pic")),
                            "url", base() + "/media/share.png?lessonDay=" + day + "&uid=" + u.get("userId")),
                    "isSignIn", i(board.get("status")) == 2 && !signedToday ? 1 : 0, "isPopWindow", i(board.get("status")) == 2 && !signedToday ? 1 : 0, "userSignDetail", board));
        }
        if (op.equals("exam-course-entrance")) {
            return ok(obj("startDay", s(L.get("testFrom")), "endDay", s(L.get("testTo")), "highestScore", i(m(u, "exams").get(String.valueOf(day)))));
        }
        if (op.equals("submit-exam-course")) {
            int best = Math.max(i(r.p("abilityCnt")), i(m(u, "exams").get(String.valueOf(day))));
            m(u, "exams").put(String.valueOf(day), best);
            learned(u);
            return ok(best);
        }
        return null;
    }

    /** Every read-section word of the course, with this user's card status (1 open, 2 learned, 3 locked, 4 owned). */
    private static List<Object> words(Map<String, Object> u) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : lessons()) {
            Map L = (Map) o;
            if (L.get("read") == null) continue;
            int st = status(u, L);
            boolean learned = Boolean.TRUE.equals(sec(u, L.get("lessonDay"), 2).get("done"));
            for (Object w : (List) L.get("read")) {
                Map<String, Object> wm = (Map<String, Object>) media(w);
                wm.put("lessonDay", L.get("lessonDay"));
                wm.put("unit", L.get("unit"));
                wm.put("status", m(u, "cards").containsKey(s(wm.get("questionId"))) ? 4 : st == 3 ? 3 : learned ? 2 : 1);
                out.add(wm);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ dubbing works

    private static Object works(String op, Req r, Map<String, Object> u) {
        String day = r.p("lessonDay");
        Map<String, Object> L = lesson(i(day));
        if (L == null || L.get("show") == null) return fail("10002", "课程不存在");
        Map<String, Object> w = (Map<String, Object>) m(u, "works").get(day);
        if (op.equals("save-works")) {
            // Marked as the app levels a work: two thirds or more of 100 points a line Awesome (3), one third Great (2), else Good (1).
            int most = 100 * ((List) ((Map) L.get("show")).get("questionData")).size(), sum = i(r.p("sdkScoreCnt"));
            Object url = r.body.get("worksUrl");
            if (url instanceof String && ((String) url).trim().startsWith("[")) url = Json.parse((String) url);
            w = obj("uid", u.get("userId"), "lessonDay", i(day), "sdkScoreCnt", sum, "worksUrl", url,
                    "mark", 3 * sum >= 2 * most ? 3 : 3 * sum >= most ? 2 : 1, "isPublished", 0);
            m(u, "works").put(day, w);
            return ok(i(w.get("mark")));
        }
        if (op.equals("publish-works")) {
            if (w == null) return fail("10002", "还没有作品");
            w.put("isPublished", 1);
            return ok(1);
        }
        if (op.equals("get-recommend-works")) {
            List<Map<String, Object>> rank = new ArrayList<Map<String, Object>>();
            for (Object o : users().values()) {
                Map<String, Object> other = (Map<String, Object>) o;
                Map ow = (Map) m(other, "works").get(day);
                if (other == u || ow == null || i(ow.get("isPublished")) != 1 || !(ow.get("worksUrl") instanceof String)) continue;
                Map<String, Object> item = new LinkedHashMap<String, Object>(ow);
                item.put("nickName", other.get("nickName"));
                item.put("headPhoto", other.get("headPhoto"));
                rank.add(item);
            }
            Collections.sort(rank, (a, b) -> i(b.get("sdkScoreCnt")) - i(a.get("sdkScoreCnt")));
            Map<String, Object> mine = w == null ? obj("uid", u.get("userId"), "lessonDay", i(day), "sdkScoreCnt", 0, "worksUrl", "", "mark", 0, "isPublished", 0)
                    : new LinkedHashMap<String, Object>(w);
            if (!(mine.get("worksUrl") instanceof String)) mine.put("worksUrl", "");
            Map show = (Map) L.get("show");
            return ok(obj("videoUrl", media(s(show.get("cutVideo")).isEmpty() ? show.get("videoData") : show.get("cutVideo")),
                    "userWorks", mine, "recommendRankList", rank.subList(0, Math.min(10, rank.size()))));
        }
        return null;
    }

    // ------------------------------------------------------------------ PK carnival

    private static String week(LocalDate d) {
        return d.get(IsoFields.WEEK_BASED_YEAR) + "-W" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
    }

    private static Object pk(String op, Req r, Map<String, Object> u) {
        Map pkc = (Map) course.get("pk");
        String week = week(LocalDate.now());
        if (!week.equals(u.get("ticketWeek"))) {
            u.put("ticketWeek", week);
            u.put("pkTicket", Math.max(i(u.get("pkTicket")), i(pkc.get("weeklyTickets"))));
        }
        String day = r.p("lessonDay");
        if (op.equals("pk-entrance")) {
            return ok(obj("nickName", u.get("nickName"), "pkTicket", i(u.get("pkTicket")), "pkIntegral", String.valueOf(i(u.get("pkIntegral"))), "coin", i(u.get("coin"))));
        }
        if (op.equals("exchange-pk-ticket")) {
            int price = i(pkc.get("ticketPrice"));
            if (i(u.get("coin")) < price) return fail("10002", "贝壳不够了");
            u.put("coin", i(u.get("coin")) - price);
            u.put("pkTicket", i(u.get("pkTicket")) + 1);
            return ok(obj("pkExchangeTickets", i(u.get("pkTicket"))));
        }
        if (op.equals("pk-rank-list")) {
            boolean byWeek = "1".equals(r.p("isWeek")), byGrade = "1".equals(r.p("isGrade"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Object o : users().values()) {
                Map<String, Object> other = (Map<String, Object>) o;
                int points = byWeek ? i(m(other, "pkWeekly").get(week)) : i(other.get("pkIntegral"));
                if (other != u && (points == 0 || byGrade && !level(current(other)).equals(level(current(u))))) continue;
                rows.add(obj("nickName", other.get("nickName"), "headPhoto", other.get("headPhoto"), "pkIntegral", String.valueOf(points),
                        "phaseGrade", level(current(other)), "isMe", other == u ? 1 : 0));
            }
            Collections.sort(rows, (a, b) -> i(b.get("pkIntegral")) - i(a.get("pkIntegral")));
            for (int k = 0; k < rows.size(); k++) rows.get(k).put("ranking", String.valueOf(k + 1));
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
            return ok(obj("isGrade", r.p("isGrade"), "isWeek", r.p("isWeek"), "rankStart", monday.toString(), "rankEnd", monday.plusDays(6).toString(), "rankList", rows));
        }
        String pkType = r.p("pkType");
        if (op.equals("matching-and-get-result")) {
            if (lesson(i(day)) == null || status(u, lesson(i(day))) == 3) return obj("status", "10002", "message", "还没到开放时间哦");
            if (i(u.get("pkTicket")) <= 0) return obj("status", "10002", "message", "入场券用完啦，七天后再来吧");
            u.put("pkTicket", i(u.get("pkTicket")) - 1);
            m(u, "pkDays").put(day, true); // the app refreshes Home as soon as the match loads
            List<Object> pool = new ArrayList<Object>();
            for (Object w : words(u)) if (i(((Map) w).get("lessonDay")) <= i(day)) pool.add(w);
            List<Object> questions = new ArrayList<Object>(), enemyAnswers = new ArrayList<Object>();
            List<Object> recorded = new ArrayList<Object>();
            for (Object o : l(state, "pkRecords")) {
                Map rec = (Map) o;
                if (day.equals(rec.get("lessonDay")) && pkType.equals(rec.get("pkType")) && !u.get("userId").equals(rec.get("userId"))) recorded.add(rec);
            }
            Map enemyRec = recorded.isEmpty() ? null : (Map) recorded.get(random.nextInt(recorded.size()));
            Map<String, Object> enemy = enemyRec == null ? null : (Map<String, Object>) users().get(enemyRec.get("userId"));
            for (int k = 0; k < Math.min(5, pool.size()); k++) {
                Map w = (Map) pool.get(k);
                Object qid = w.get("questionId");
                Map recorded1 = null;
                if (enemyRec != null) for (Object a : (List) enemyRec.get("answers")) if (s(((Map) a).get("questionId")).equals(s(qid))) recorded1 = (Map) a;
                if ("1".equals(pkType)) {
                    List<Object> options = new ArrayList<Object>();
                    options.add(obj("word", w.get("word"), "imageUrl", w.get("image")));
                    for (int j = 1; j < pool.size() && options.size() < 3; j++) {
                        Map other = (Map) pool.get((k + j) % pool.size());
                        options.add(obj("word", other.get("word"), "imageUrl", other.get("image")));
                    }
                    Collections.shuffle(options, random);
                    questions.add(obj("questionId", s(qid), "answer", w.get("word"), "audioUrl", w.get("audio"), "options", options));
                    Object answer = w.get("word");
                    if (random.nextInt(10) >= 7 && options.size() > 1) answer = ((Map) options.get(answer.equals(((Map) options.get(0)).get("word")) ? 1 : 0)).get("word");
                    enemyAnswers.add(recorded1 != null ? recorded1 : obj("questionId", s(qid), "waitTime", String.valueOf(1500 + random.nextInt(3000)),
                            "answer", answer, "isRight", answer.equals(w.get("word")) ? "1" : "2"));
                } else {
                    questions.add(obj("questionId", s(qid), "image", w.get("image"), "word", w.get("word"), "audio", w.get("audio"), "feedbackAudio", w.get("feedbackAudio")));
                    enemyAnswers.add(recorded1 != null ? recorded1 : obj("questionId", s(qid), "sdkScore", 50 + random.nextInt(46)));
                }
            }
            String partId = "pk" + next();
            Map<String, Object> enemyInfo = enemy != null ? obj("nickName", enemy.get("nickName"), "headPhoto", enemy.get("headPhoto"))
                    : obj("nickName", pkc.get("robotName"), "headPhoto", media(pkc.get("robotHead")));
            m(state, "matches").put(partId, obj("userId", u.get("userId"), "lessonDay", day, "pkType", pkType, "enemyAnswers", enemyAnswers));
            return ok(obj("userInfo", obj("nickName", u.get("nickName"), "headPhoto", u.get("headPhoto")), "enemy", enemyInfo,
                    "pkType", pkType, "partId", partId, "questionList", questions, "enemyAnswerList", enemyAnswers));
        }
        if (op.equals("submit-pk")) {
            Map match = (Map) m(state, "matches").get(r.p("partId"));
            if (match == null || !u.get("userId").equals(match.get("userId"))) return fail("10002", "比赛不存在");
            List<Object> mine = answers(r), theirs = (List<Object>) match.get("enemyAnswers");
            boolean arena = "1".equals(s(match.get("pkType")));
            int[] me = tally(mine, arena), them = tally(theirs, arena);
            int rounds = 0; // oral: words won minus words lost, as the contest's score bars count them
            for (int k = 0; !arena && k < Math.min(mine.size(), theirs.size()); k++)
                rounds += Integer.signum(i(((Map) mine.get(k)).get("sdkScore")) - i(((Map) theirs.get(k)).get("sdkScore")));
            boolean win = arena ? me[0] > them[0] || me[0] == them[0] && me[1] <= them[1] : rounds >= 0;
            int addPoints = i(pkc.get(win ? "winIntegral" : "loseIntegral")), addCoin = win ? i(pkc.get("winCoin")) : 0;
            u.put("pkIntegral", i(u.get("pkIntegral")) + addPoints);
            m(u, "pkWeekly").put(week, i(m(u, "pkWeekly").get(week)) + addPoints);
            u.put("coin", i(u.get("coin")) + addCoin);
            l(state, "pkRecords").add(obj("userId", u.get("userId"), "lessonDay", match.get("lessonDay"), "pkType", match.get("pkType"), "answers", mine));
            m(state, "matches").remove(r.p("partId"));
            return ok(obj("result", win ? 1 : 2, "pkType", match.get("pkType"), "myRightScale", scale(me, mine.size(), arena),
                    "otherRightScale", scale(them, theirs.size(), arena), "pkTicket", i(u.get("pkTicket")), "addPkIntegral", addPoints,
                    "addCoin", addCoin, "coin", i(u.get("coin")), "myWaitTimeCnt", me[1], "enemyWaitTimeCnt", them[1]));
        }
        return null;
    }

    /** arena: {right answers, total wait ms}; oral: {score sum, 0}. */
    private static int[] tally(List<Object> answers, boolean arena) {
        int[] t = new int[2];
        for (Object a : answers) {
            Map am = (Map) a;
            if (arena) {
                t[0] += "1".equals(s(am.get("isRight"))) ? 1 : 0;
                t[1] += i(am.get("waitTime"));
            } else {
                t[0] += i(am.get("sdkScore"));
            }
        }
        return t;
    }

    private static String scale(int[] t, int n, boolean arena) {
        return n == 0 ? "0" : String.valueOf(arena ? t[0] * 100 / n : t[0] / n);
    }

    // ------------------------------------------------------------------ sign-in challenge

    private static Map<String, Object> board(Map<String, Object> u) {
        Map sc = (Map) course.get("sign");
        Map<String, Object> sg = m(u, "sign");
        int status = sg.containsKey("status") ? i(sg.get("status")) : 1, today = 0;
        List<Object> days = l(sg, "days");
        if (status == 2) {
            today = (int) ChronoUnit.DAYS.between(LocalDate.parse(s(sg.get("start"))), LocalDate.now()) + 1;
            for (int k = 1; k < today; k++) if (!days.contains((long) k) && !days.contains(k)) status = 4;
            if (days.size() >= i(sc.get("signAwardDay"))) status = 3;
            sg.put("status", status);
        }
        List<Object> list = new ArrayList<Object>();
        for (int k = 1; k <= i(sc.get("signTotalDay")); k++) list.add(days.contains((long) k) || days.contains(k) ? 1 : 0);
        return obj("switch", 1, "status", status, "signTotalDay", s(sc.get("signTotalDay")), "signAwardDay", s(sc.get("signAwardDay")),
                "currentSignDay", String.valueOf(today), "signDayCnt", String.valueOf(days.size()), "title", sc.get("title"),
                "giftName", sc.get("giftName"), "giftUrl", media(sc.get("giftUrl")), "ruleDetail", sc.get("ruleDetail"), "signList", list);
    }

    private static Object sign(String op, Req r, Map<String, Object> u) {
        Map<String, Object> b = board(u), sg = m(u, "sign");
        if (op.equals("sign-challenge-board")) return ok(b);
        if (op.equals("join-challenge")) {
            if (i(b.get("status")) == 2) return fail("10002", "挑战进行中");
            sg.put("status", 2);
            sg.put("start", LocalDate.now().toString());
            sg.put("days", new ArrayList<Object>());
            return ok(board(u));
        }
        if (op.equals("do-sign")) {
            if (i(b.get("status")) != 2) return fail("10002", "还没有参加挑战");
            int today = i(b.get("currentSignDay"));
            if (!l(sg, "days").contains((long) today) && !l(sg, "days").contains(today)) l(sg, "days").add(today);
            sg.put("lastDate", LocalDate.now().toString());
            return ok(board(u));
        }
        return null;
    }

    // ------------------------------------------------------------------ encrypted calls: pay and upload tokens

    private static Object secure(String path, Req r) throws Exception {
        List<String> keys = path.endsWith("create-bill") ? PAY_KEYS : path.endsWith("pay-verify") ? VERIFY_KEYS : UPLOAD_KEYS;
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        Map kj = (Map) Json.parse(new String(rsa.doFinal(Base64.getMimeDecoder().decode(r.p("key"))), UTF8));
        byte[] key = s(kj.get("key")).getBytes(UTF8), iv = s(kj.get("iv")).getBytes(UTF8);
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(aes(Cipher.DECRYPT_MODE, key, iv, Base64.getMimeDecoder().decode(r.p("data"))), UTF8));
        StringBuilder src = new StringBuilder();
        for (String k : keys) src.append(k).append(s(data.get(k)));
        src.append(s(kj.get("key")));
        String sig = new String(aes(Cipher.DECRYPT_MODE, key, iv, Base64.getMimeDecoder().decode(r.p("signature"))), UTF8);
        if (!md5(src.toString()).equalsIgnoreCase(sig.trim())) return fail("10002", "签名错误");
        Object uid = m(state, "tokens").get(s(data.get("token")));
        if (uid == null) return noToken();
        Map<String, Object> resp;
        if (path.endsWith("create-bill")) {
            Map product = null;
            for (Object p : (List) course.get("products")) if (s(((Map) p).get("productId")).equals(s(data.get("productID")))) product = (Map) p;
            if (product == null) return fail("10002", "商品不存在");
            String billId = "bill" + next();
            m(state, "bills").put(billId, obj("userId", uid, "productID", data.get("productID"), "payChannel", data.get("payChannel"), "paid", false));
            resp = obj("id", billId, "object", "charge", "status", "unpaid", "paid", false, "channel", data.get("payChannel"),
                    "amount", i(product.get("price")) * 100, "subject", product.get("productName"), "orderNo", billId);
        } else if (path.endsWith("pay-verify")) {
            Map bill = (Map) m(state, "bills").get(s(data.get("chargeId")));
            if (bill == null) return fail("10002", "订单不存在");
            // Paid only once the payment provider's notice came (markBillPaid); else "not yet paid".
            resp = obj("id", data.get("chargeId"), "status", Boolean.TRUE.equals(bill.get("paid")) ? "99999" : "80003", "paid", bill.get("paid"));
        } else {
            String token = "up" + Long.toHexString(random.nextLong());
            long expires = System.currentTimeMillis() / 1000 + 3600;
            m(state, "uploadTokens").put(token, expires);
            resp = obj("status", "99999", "message", "", "token", token, "expiredTimeStamp", expires, "domainName", base() + "/files",
                    "uploadUrl", base() + "/files/");
        }
        return obj("status", "99999", "message", "", "data", obj(), "resp",
                Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, Json.write(resp).getBytes(UTF8))));
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** rsa_key.txt: '#' comment lines, then Base64 PKCS#8 private key and Base64 X.509 public key; made on first use if absent. */
    private static KeyPair loadKeys() throws IOException {
        try {
            byte[] text = readResource("rsa_key.txt");
            if (text == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                KeyPair kp = g.generateKeyPair();
                File f = new File(filesDir, "rsa_key.txt");
                Files.write(f.toPath(), (Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded()) + "\n"
                        + Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()) + "\n").getBytes(UTF8));
                System.out.println("[stubserver] new RSA key pair written to " + f);
                return kp;
            }
            String[] lines = new String(text, UTF8).replaceAll("(?m)^#.*$", "").trim().split("\\s+");
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return new KeyPair(kf.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(lines[1]))),
                    kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(lines[0]))));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ------------------------------------------------------------------ files: uploads, media, zips

    private static byte[] files(String method, String path, Req r) throws IOException {
        if (path.startsWith("/files/")) {
            String key = path.substring(7);
            if (key.contains("..") || key.isEmpty()) return null;
            File f = new File(filesDir, "uploads/" + key);
            if (!"GET".equals(method)) {
                String token = r.q.containsKey("token") ? r.q.get("token") : "";
                synchronized (ApiServer.class) {
                    Object exp = m(state, "uploadTokens").get(token);
                    if (exp == null || ((Number) exp).longValue() < System.currentTimeMillis() / 1000) throw new SecurityException("bad upload token");
                }
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), r.raw);
                return Json.write(obj("key", key, "url", base() + "/files/" + key)).getBytes(UTF8);
            }
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (path.startsWith("/media/")) return mediaBytes(path.substring(7));
        List<String> names = new ArrayList<String>();
        if (path.equals("/zip/preload.zip")) {
            for (Object n : (List) ((Map) course.get("preload")).get("files")) names.add(s(n));
        } else if (path.matches("/zip/lesson-\\d+\\.zip")) {
            Map L = lesson(Integer.parseInt(path.replaceAll("\\D", "")));
            if (L == null) return null;
            collect(L, names);
        } else {
            return null;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ZipOutputStream zo = new ZipOutputStream(bo);
        for (String n : names) {
            byte[] b = mediaBytes(n);
            if (b == null) continue;
            zo.putNextEntry(new ZipEntry(n.substring(n.lastIndexOf('/') + 1))); // flat: the app looks files up in the unzip dir itself
            zo.write(b);
            zo.closeEntry();
        }
        zo.close();
        return bo.toByteArray();
    }

    private static void collect(Object o, List<String> names) {
        if (o instanceof Map) for (Object v : ((Map) o).values()) collect(v, names);
        else if (o instanceof List) for (Object v : (List) o) collect(v, names);
        else if (o instanceof String && ((String) o).matches(MEDIA) && !names.contains(o)) names.add((String) o);
    }

    /** A stored file (media/ next to course.json or uploaded under the files dir) or one made here: png/jpg images, wav tones; an mp4 not stored is the placeholder video welcome.mp4. */
    private static byte[] mediaBytes(String name) throws IOException {
        if (name.contains("..")) return null;
        byte[] stored = readResource("media/" + name);
        if (stored != null) return stored;
        File up = new File(filesDir, "media/" + name);
        if (up.isFile()) return Files.readAllBytes(up.toPath());
        if (name.endsWith(".mp4")) return readResource("media/welcome.mp4");
        int h = name.hashCode();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? h & 0xFFFFFF : ~h & 0xFFFFFF);
            ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", bo);
            return bo.toByteArray();
        }
        if (name.endsWith(".wav")) {
            int rate = 8000, n = rate / 2;
            double freq = 300 + Math.abs(h % 500);
            byte[] pcm = new byte[n * 2];
            for (int k = 0; k < n; k++) {
                short v = (short) (Math.sin(2 * Math.PI * freq * k / rate) * 8000);
                pcm[2 * k] = (byte) v;
                pcm[2 * k + 1] = (byte) (v >> 8);
            }
            bo.write("RIFF".getBytes(UTF8));
            le(bo, 36 + pcm.length, 4);
            bo.write("WAVEfmt ".getBytes(UTF8));
            le(bo, 16, 4);
            le(bo, 1, 2);
            le(bo, 1, 2);
            le(bo, rate, 4);
            le(bo, rate * 2, 4);
            le(bo, 2, 2);
            le(bo, 16, 2);
            bo.write("data".getBytes(UTF8));
            le(bo, pcm.length, 4);
            bo.write(pcm);
            return bo.toByteArray();
        }
        return null;
    }

    private static void le(ByteArrayOutputStream bo, int v, int bytes) {
        for (int k = 0; k < bytes; k++) bo.write(v >> (8 * k));
    }

    private static String contentType(String path) {
        return path.endsWith(".zip") ? "application/zip" : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".wav") ? "audio/wav" : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
    }

    /** Copy of a course value with every media name turned into this server's /media/ URL. */
    private static Object media(Object o) {
        if (o instanceof Map) {
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) c.put(e.getKey(), media(e.getValue()));
            return c;
        }
        if (o instanceof List) {
            List<Object> c = new ArrayList<Object>();
            for (Object v : (List) o) c.add(media(v));
            return c;
        }
        return o instanceof String && ((String) o).matches(MEDIA) ? base() + "/media/" + o : o == null ? "" : o;
    }

    // ------------------------------------------------------------------ small helpers

    /** Reads a file of this package: -Dstubserver.dir, then the classpath, then stubs/com/cyvorio/stubserver/ under the working directory. */
    private static byte[] readResource(String name) throws IOException {
        String dir = System.getProperty("stubserver.dir", "stubs/com/cyvorio/stubserver");
        File f = new File(dir, name);
        if (f.isFile()) return Files.readAllBytes(f.toPath());
        InputStream in = ApiServer.class.getResourceAsStream(name);
        return in == null ? null : readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        in.close();
        return bo.toByteArray();
    }

    private static void save() throws IOException {
        if (stateFile != null) Files.write(new File(stateFile).toPath(), Json.write(state).getBytes(UTF8));
    }

    private static Map<String, Object> m(Map<String, Object> parent, String key) {
        Object v = parent.get(key);
        if (!(v instanceof Map)) parent.put(key, v = new LinkedHashMap<String, Object>());
        return (Map<String, Object>) v;
    }

    private static List<Object> l(Map<String, Object> parent, String key) {
        Object v = parent.get(key);
        if (!(v instanceof List)) parent.put(key, v = new ArrayList<Object>());
        return (List<Object>) v;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static int i(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(s(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(Object v) {
        return v == null ? "" : String.valueOf(v);
    }
}
