/*
 * Answers each API request by looking up its path in the route table, filled once in the
 * constructor, and running that route inside a lock on this server, the same lock taken by
 * homeMode, pageCall and userLog, so the in-memory maps are read and written one request at a
 * time. An unknown path gives 404 with "{}", a route that throws gives 500 with the exception's
 * text, and an answer that begins with "<" is sent as XML. Media paths have their own handler,
 * which reads only the loaded data and serves 404 while mediaDown is set. Both handlers record
 * each request as a Call first, so tests can read it back through calls and lastCall even when the
 * answer fails.
 */
package com.obdafen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's API server; not part of the app. A small HTTP server on this machine's
 * loopback that answers the requests NetowrkManager makes, in the shapes its parsers read. It keeps
 * what it is sent (bookmarks, interest categories, home modes, push consent, user logs, VOD logs)
 * in memory and answers from that; the read-only data (version, categories, channels, thunder
 * codes, banner, notices) comes from api-data.json beside it, or from the file that the system
 * property obdafen.serverData names. It serves the images beside it under /images/.
 */
public class ApiServer {
    /** What one request carried: its path, its parameters (query, form or text parts), its files. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;

        Call(String path, Map<String, String> params, Map<String, byte[]> files) {
            this.path = path;
            this.params = params;
            this.files = files;
        }
    }

    private interface Route {
        String answer(Call call) throws JSONException;
    }

    private static final String JSON = "application/json; charset=utf-8";
    private static final String XML = "text/xml; charset=utf-8";

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    private final Map<String, List<JSONObject>> bookmarks = new HashMap<>();
    private final Map<String, String> categoriesByUser = new HashMap<>();
    private final Map<String, String> homeModeByUser = new HashMap<>();
    private final Map<String, Map<String, String>> pushByUser = new HashMap<>();
    private final Map<String, Map<String, String>> userLogs = new LinkedHashMap<>();
    private int nextBookmarkId = 1;
    private int nextLogSno = 1001;
    /** While true the media are not found (404), as when the network drops; tests set it. */
    public volatile boolean mediaDown;

    public ApiServer() throws IOException {
        data = readData();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        routes.put("tvapp/versionCheck", this::versionCheck);
        routes.put("tvapp/bookmark/list", this::bookmarkList);
        routes.put("tvapp/bookmark/save", this::bookmarkSave);
        routes.put("tvapp/bookmark/remove", this::bookmarkRemove);
        routes.put("tvapp/category/list", call -> result(true).put("result_set", data.getJSONArray("categories")).toString());
        routes.put("tvapp/category/personal", this::personalCategories);
        routes.put("tvapp/category/save", this::saveCategories);
        routes.put("tvapp/shortCode/info", this::shortCodeInfo);
        routes.put("tvapp/shortCode/showYn", call -> result(true).put("shwYn", data.getString("shortCodeShow")).toString());
        routes.put("tvapp/main/setLog", this::mainSetLog);
        routes.put("tvapp/channel/list", this::channelList);
        routes.put("tvapp/push/deviceInfo", this::devicePushInfo);
        routes.put("tvapp/push/saveDeviceInfo", this::saveDevicePushInfo);
        routes.put("tvapp/push/notiInfo", call -> found(data.getJSONObject("notices").optJSONObject(param(call, "mngSno"))));
        routes.put("tvapp/banner", this::banner);
        routes.put("tvapp/userLog/insert", this::userLogInsert);
        routes.put("tvapp/userLog/update", this::userLogUpdate);
        routes.put("tvapp/vod/hitLog", call -> result(!param(call, "lectId").isEmpty()).toString());
        routes.put("tvapp/vod/watchLog", call -> result(!param(call, "lectId").isEmpty() && !param(call, "lstStdyLcn").isEmpty()).toString());
        Set<String> mediaFolders = new HashSet<>();
        for (Iterator<String> keys = data.optJSONObject("media").keys(); keys.hasNext(); ) {
            String key = keys.next();
            mediaFolders.add(key.substring(0, key.indexOf('/') + 1));
        }
        for (String folder : mediaFolders) http.createContext("/" + folder, this::media);
        http.createContext("/images/", this::media);
        http.start();
    }

    /**
     * Serves the media of api-data.json to the player: an HLS playlist for each entry with
     * "segments" (their lengths in seconds; on demand with "ended", else live, its window moving
     * on by one segment per segment length), the segments themselves (NAME/N.ts beside the
     * playlist NAME.m3u8, one MPEG-TS packet each), caption files ("text"), and the PNG images
     * beside this class under images/. Others are 404.
     */
    private void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        calls.add(new Call(path, new LinkedHashMap<String, String>(), new LinkedHashMap<String, byte[]>()));
        JSONObject media = data.optJSONObject("media");
        JSONObject entry = media.optJSONObject(path);
        String type = "text/plain; charset=utf-8";
        byte[] body = null;
        if (entry != null && entry.has("text")) {
            body = entry.optString("text").getBytes(StandardCharsets.UTF_8);
        } else if (entry != null && entry.has("segments")) {
            type = "application/vnd.apple.mpegurl";
            body = playlist(path, entry.optJSONArray("segments"), entry.optBoolean("ended")).getBytes(StandardCharsets.UTF_8);
        } else if (path.matches(".+/\\d+\\.ts") && media.has(path.replaceAll("/\\d+\\.ts$", ".m3u8"))) {
            type = "video/mp2t";
            body = new byte[188];
            body[0] = 0x47;
        } else if (path.matches("images/[\\w-]+\\.png")) {
            try (InputStream in = ApiServer.class.getResourceAsStream(path.substring("images/".length()))) {
                if (in != null) {
                    type = "image/png";
                    body = in.readAllBytes();
                }
            }
        }
        if (mediaDown) body = null;
        int status = body == null ? 404 : 200;
        if (body == null) body = "not found".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String playlist(String path, JSONArray segments, boolean ended) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".m3u8".length());
        long first = ended ? 0 : System.currentTimeMillis() / Math.round(segments.optDouble(0) * 1000);
        double longest = 0;
        for (int i = 0; i < segments.length(); i++) longest = Math.max(longest, segments.optDouble(i));
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n")
                .append("#EXT-X-TARGETDURATION:").append((int) Math.ceil(longest)).append('\n')
                .append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (int i = 0; i < segments.length(); i++) {
            text.append("#EXTINF:").append(segments.optDouble(i)).append(",\n").append(name).append('/').append(first + i).append(".ts\n");
        }
        if (ended) text.append("#EXT-X-ENDLIST\n");
        return text.toString();
    }

    /** The address with {server} replaced by this server's own, which changes from run to run. */
    public String atThisServer(String address) {
        return address.replace("{server}", baseUrl());
    }

    /** The address to give the app as its server, ending in a slash. */
    public String baseUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Every request made to path (without the leading slash), oldest first. */
    public List<Call> calls(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) if (call.path.equals(path)) found.add(call);
        }
        return found;
    }

    /** The parameters of the newest request made to path, or null when none was made. */
    public Map<String, String> lastCall(String path) {
        List<Call> found = calls(path);
        return found.isEmpty() ? null : found.get(found.size() - 1).params;
    }

    private static JSONObject readData() throws IOException {
        String file = System.getProperty("obdafen.serverData");
        try (InputStream in = file != null ? new java.io.FileInputStream(file) : ApiServer.class.getResourceAsStream("api-data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = JSON;
        int status = 200;
        try {
            Call call = readCall(exchange, path);
            calls.add(call);
            Route route = routes.get(path);
            String answer;
            synchronized (this) {
                answer = route == null ? null : route.answer(call);
            }
            if (answer == null) {
                status = 404;
                answer = "{}";
            } else if (answer.startsWith("<")) {
                type = XML;
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Call readCall(HttpExchange exchange, String path) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"), params, files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return new Call(path, params, files);
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body into its text parts and its file parts. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            int split = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, split);
            byte[] content = text.substring(split + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(headers, "name=\"");
            if (headerValue(headers, "filename=\"") != null) {
                files.put(name, content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String headerValue(String headers, String prefix) {
        int start = headers.indexOf(prefix);
        if (start < 0) return null;
        start += prefix.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static String param(Call call, String key) {
        String value = call.params.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject result(boolean status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    /** A found-or-not answer: data_exists with the found object as result_set. */
    private static String found(JSONObject resultSet) throws JSONException {
        JSONObject answer = result(true).put("data_exists", resultSet != null);
        if (resultSet != null) answer.put("result_set", resultSet);
        return answer.toString();
    }

    /** The user a request speaks for: its encrypted user id, else its device. */
    private static String userKey(Call call) {
        String user = param(call, "userId");
        return user.isEmpty() ? "mobId:" + param(call, "mobId") : user;
    }

    /** Compares dotted version numbers: negative when a is older than b. */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\."), right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i]) : 0;
            int r = i < right.length ? Integer.parseInt(right[i]) : 0;
            if (l != r) return l - r;
        }
        return 0;
    }

    private String versionCheck(Call call) throws JSONException {
        String version = param(call, "appVer");
        if (!version.matches("\\d+(\\.\\d+)*")) return result(false).toString();
        JSONObject latest = data.getJSONObject("version");
        boolean update = compareVersions(version, latest.getString("latest")) < 0;
        JSONObject answer = result(true).put("chkUpdate", update);
        if (update) {
            answer.put("result_set", new JSONObject()
                    .put("downloadURL", latest.getString("downloadURL"))
                    .put("newAppVersion", latest.getString("latest"))
                    .put("mustUpdate", compareVersions(version, latest.getString("minimum")) < 0));
        }
        return answer.toString();
    }

    private List<JSONObject> bookmarksOf(String user, String lecture) {
        String key = user + "|" + lecture;
        if (!bookmarks.containsKey(key)) bookmarks.put(key, new ArrayList<JSONObject>());
        return bookmarks.get(key);
    }

    private String bookmarkList(Call call) throws JSONException {
        if (param(call, "user_id").isEmpty() || param(call, "lectId").isEmpty()) return result(false).toString();
        JSONArray list = new JSONArray();
        for (JSONObject bookmark : bookmarksOf(param(call, "user_id"), param(call, "lectId"))) list.put(bookmark);
        return result(true).put("data_exists", list.length() > 0).put("result_set", list).toString();
    }

    private String bookmarkSave(Call call) throws JSONException {
        byte[] thumbnail = call.files.get("thumbnailData");
        if (param(call, "user_id").isEmpty() || param(call, "lectId").isEmpty()
                || !param(call, "playTime").matches("\\d+") || thumbnail == null || thumbnail.length == 0) {
            return result(false).toString();
        }
        int id = nextBookmarkId++;
        JSONObject bookmark = new JSONObject().put("mngSno", id).put("playTime", Long.parseLong(param(call, "playTime")))
                .put("thmnlFilePathNm", "/bookmark/").put("thmnlFileLogcNm", id + ".jpg");
        bookmarksOf(param(call, "user_id"), param(call, "lectId")).add(bookmark);
        return result(true).put("bookmarkId", String.valueOf(id)).put("playTime", bookmark.getLong("playTime"))
                .put("thumbnailUrl", "http://static.media.example/images/bookmark/" + id + ".jpg").toString();
    }

    private String bookmarkRemove(Call call) throws JSONException {
        Iterator<JSONObject> list = bookmarksOf(param(call, "user_id"), param(call, "rectId")).iterator();
        while (list.hasNext()) {
            if (String.valueOf(list.next().getInt("mngSno")).equals(param(call, "bookmarkId"))) {
                list.remove();
                return result(true).toString();
            }
        }
        return result(false).toString();
    }

    private String personalCategories(Call call) throws JSONException {
        String saved = categoriesByUser.get(param(call, "userId"));
        if (saved == null) return result(true).put("data_exists", false).toString();
        return result(true).put("data_exists", true).put("result_set", new JSONObject()
                .put("isSecure", param(call, "isSecure")).put("userId", param(call, "userId"))
                .put("settedCatgrys", saved)).toString();
    }

    private String saveCategories(Call call) throws JSONException {
        if (param(call, "userId").isEmpty() || !param(call, "categorys").matches("\\d+(,\\d+)*")) {
            return result(false).toString();
        }
        categoriesByUser.put(param(call, "userId"), param(call, "categorys"));
        return result(true).toString();
    }

    private String shortCodeInfo(Call call) throws JSONException {
        JSONObject code = data.getJSONObject("shortCodes").optJSONObject(param(call, "code"));
        JSONObject answer = result(true).put("data_exists", code != null);
        if (code != null) {
            answer.put("result_set", new JSONObject(code.toString()).put("cdId", param(call, "code"))
                    .put("cdUrl", atThisServer(code.getString("cdUrl"))));
        }
        return answer.toString();
    }

    /** The banner, its image at this server when the data names it {server}. */
    private String banner(Call call) throws JSONException {
        JSONObject banner = data.optJSONObject("banner");
        if (banner != null) banner = new JSONObject(banner.toString()).put("imgUrl", atThisServer(banner.getString("imgUrl")));
        return found(banner);
    }

    private String mainSetLog(Call call) throws JSONException {
        if (!param(call, "mnDs").matches("[KG]")) return result(false).toString();
        homeModeByUser.put(userKey(call), param(call, "mnDs"));
        return result(true).toString();
    }

    /** The home mode (K or G) last registered for an encrypted user id or a device. */
    public synchronized String homeMode(String userIdOrMobId) {
        String mode = homeModeByUser.get(userIdOrMobId);
        return mode != null ? mode : homeModeByUser.get("mobId:" + userIdOrMobId);
    }

    /** Each channel with the programme it airs now; times are HH:mm of a broadcast day from 06:00 to 30:00. */
    private String channelList(Call call) throws JSONException {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (minute < 6 * 60) minute += 24 * 60;
        JSONArray channels = data.getJSONArray("channels");
        JSONArray set = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            JSONObject entry = new JSONObject().put("channel_code", channel.getString("channel_code"))
                    .put("displayChannel", channel.getString("displayChannel"))
                    .put("url", baseUrl() + channel.getString("url"))
                    .put("image_url", channel.optString("image_url", ""))
                    .put("restrictCode", channel.optInt("restrictCode", 0))
                    .put("notdisplay", channel.optBoolean("notdisplay", false));
            JSONArray programmes = channel.getJSONArray("programmes");
            for (int p = 0; p < programmes.length(); p++) {
                JSONObject programme = programmes.getJSONObject(p);
                if (minutes(programme.getString("start")) <= minute && minute < minutes(programme.getString("end"))) {
                    entry.put("programTitle", programme.getString("title")).put("subtitle", programme.optString("subtitle", ""))
                            .put("startTime", programme.getString("start")).put("endTime", programme.getString("end"));
                }
            }
            set.put(entry);
        }
        return result(true).put("selectChannel", data.getString("selectChannel")).put("channel_set", set).toString();
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private String devicePushInfo(Call call) throws JSONException {
        Map<String, String> saved = pushByUser.get(userKey(call));
        JSONObject resultSet = new JSONObject();
        if (saved != null) {
            resultSet.put("rcvAgree", saved.get("rcvAgree")).put("nightRcvAgree", saved.get("nightRcvAgree"))
                    .put("isSameMobId", param(call, "mobId").equals(saved.get("mobId")));
        }
        return result(true).put("data_exists", saved != null).put("result_set", resultSet).toString();
    }

    private String saveDevicePushInfo(Call call) throws JSONException {
        if (!param(call, "rcvAgree").matches("[YN]") || !param(call, "nightRcvAgree").matches("[YN]")
                || param(call, "mobId").isEmpty()) {
            return result(false).toString();
        }
        pushByUser.put(userKey(call), new HashMap<>(call.params));
        return result(true).toString();
    }

    private String userLogInsert(Call call) {
        if (param(call, "mobId").isEmpty() || !param(call, "startDtm").matches("\\d{14}")) {
            return "<result><error>mobId and startDtm are required</error></result>";
        }
        String logSno = String.valueOf(nextLogSno++);
        userLogs.put(logSno, new LinkedHashMap<>(call.params));
        return "<result><logSno>" + logSno + "</logSno></result>";
    }

    private String userLogUpdate(Call call) {
        Map<String, String> log = userLogs.get(param(call, "logSno"));
        if (log == null || !param(call, "endDtm").matches("\\d{14}")) return "<result><status>false</status></result>";
        log.put("endDtm", param(call, "endDtm"));
        return "<result><status>true</status></result>";
    }

    /**
     * What the server's own web page at url calls on the app's ebsTVApp bridge when it loads, as
     * "method arg...": the device-info page reports back, the auto-login page asks for the
     * credentials, and its setAppLogin script answers whether they are an account's. Null for
     * any other page.
     */
    public synchronized String pageCall(String url) {
        if (url.startsWith(baseUrl() + "tvapp/setDeviceInfo")) return "deviceInfoComplete";
        if (url.startsWith(baseUrl() + "login/autoLogin")) return "loginPageInit";
        java.util.regex.Matcher login = java.util.regex.Pattern.compile("javascript:setAppLogin\\('(.*)','(.*)'\\)").matcher(url);
        if (!login.matches()) return null;
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("id").equals(login.group(1)) && user.optString("password").equals(login.group(2))) {
                return "loginComplete 1 0";
            }
        }
        return "loginComplete 0 3";
    }

    /** The user log issued under logSno, with its startDtm and, once closed, its endDtm; or null. */
    public synchronized Map<String, String> userLog(String logSno) {
        return userLogs.get(logSno);
    }
}
