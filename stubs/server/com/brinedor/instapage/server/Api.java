// Part of the API server stand-in (see ApiServer): the routes of Constants and the state behind
// them, kept in memory: users and their tokens, uploaded albums (zip, cover, params, privacy),
// likes, comments and replies, the messages they give their owners, uploaded music, reports.
package com.brinedor.instapage.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Every route goes through handle, which is synchronized, so the maps and id counters are read and
 * changed under one lock per Api instance. A request is matched first by the files/ and album/
 * prefixes and then by exact path, and each answer is a Reply whose failures carry an HTTP-like
 * status such as 401 when no user is found. Identity comes from me, which finds the user by token
 * and returns null when a userId header names someone else. Deleting an album or a comment, or
 * taking back a like, also drops the messages that point to it, so getmessage no longer lists
 * them.
 */
class Api {
    /** Items per page of every paged list; the cursor is the id below which the next page starts. */
    static final int PAGE = 8;

    static class User {
        String id, from, openId, name = "", icon = "", type = "", token, pushToken;
    }

    static class Album {
        int id;
        User owner;
        String title = "", params = "", styleId = "";
        byte[] zip, icon;
        int isPrivate, reports;
        long time;
        final Set<String> likes = new HashSet<>();
        final TreeMap<Integer, Comment> comments = new TreeMap<>();
    }

    static class Comment {
        int id, toId, reports;
        User user, toUser;
        String text;
        long time;
    }

    static class Message {
        int id, type;
        User to, from;
        Album album;
        Comment comment;
        long time;
        boolean read;
    }

    static class Track {
        String id, name, singer, fileName;
        byte[] data;
        User owner;
    }

    private final Catalogue catalogue;
    private final Map<String, User> users = new HashMap<>();
    private final TreeMap<Integer, Album> albums = new TreeMap<>();
    private final TreeMap<Integer, Message> messages = new TreeMap<>();
    private final Map<String, Track> tracks = new TreeMap<>();
    private final Map<String, String> devicePushTokens = new HashMap<>();
    private int lastUser = 1000, lastAlbum, lastComment, lastMessage, lastTrack;

    Api(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    synchronized Reply handle(ApiServer.Request r) throws Exception {
        String p = r.path;
        if (p.startsWith("files/")) {
            Reply file = p.startsWith("files/upload/") ? uploadedMusic(p) : catalogue.file(p.substring(6));
            return file != null ? file : Reply.fail(404, "no such file: " + p);
        }
        if (p.startsWith("album/")) {
            return albumFile(p.split("/"));
        }
        switch (p) {
            case "api/materials/init": {
                JsonObject o = new JsonObject();
                o.addProperty("status", 1);
                o.add("jsonCode", catalogue.engine(r.base));
                return Reply.json(o);
            }
            case "api/materials/getList":
                return Reply.ok(catalogue.albumStyles(r.base));
            case "api/materials/gettemplets":
                return Reply.ok(catalogue.templates(r.base, first(r, "albumtype", "albumType", "albumid", "albumId")));
            case "api/music/getListMusic":
                return Reply.ok(catalogue.music(r.base));
            case "api/music/search":
                return searchMusic(r);
            case "api/music/upload":
                return uploadMusic(r);
            case "api/user/login":
                return login(r);
            case "api/user/logout":
                return logout(r);
            case "pushregist":
                return pushRegister(r);
            case "api/album/create":
                return createAlbum(r);
            case "api/album/getlist": {
                User me = me(r);
                return me == null ? Reply.fail(401, "login required")
                        : page(albums, a -> a.owner == me, cursor(r), a -> albumJson(a, r.base));
            }
            case "api/album/getRecommend":
                // The feed names the title ablumTitle, as the discover screens read it.
                return page(albums, a -> a.owner != null && a.isPrivate == 0, cursor(r), a -> {
                    JsonObject o = albumJson(a, r.base);
                    o.add("ablumTitle", o.remove("title"));
                    return o;
                });
            case "api/album/delete":
            case "api/album/editPost":
            case "api/album/setPrivate":
                return ownAlbum(r, p);
            case "api/album/report_album": {
                Album a = album(r.param("webid"));
                if (a == null) {
                    return Reply.fail(404, "no such album");
                }
                a.reports++;
                return flag("report", true);
            }
            case "api/message/like":
            case "api/message/unlike":
                return like(r, p.endsWith("/like"));
            case "api/message/get_like_status": {
                Album a = pageOf(r);
                if (a == null) {
                    return Reply.fail(404, "no album " + r.param("webid") + " of user " + r.param("webuserid"));
                }
                User me = me(r);
                JsonObject d = new JsonObject();
                d.addProperty("likecount", String.valueOf(a.likes.size()));
                d.addProperty("replycount", String.valueOf(a.comments.size()));
                d.addProperty("liked", me != null && a.likes.contains(me.id));
                return Reply.ok(d);
            }
            case "api/message/getDiscussion": {
                Album a = album(r.param("webid"));
                return a == null ? Reply.fail(404, "no such album")
                        : page(a.comments, c -> true, cursor(r), c -> commentJson(c));
            }
            case "api/message/reply_discussion":
                return reply(r);
            case "api/message/delete_reply":
            case "api/message/report_reply":
                return changeReply(r, p.endsWith("delete_reply"));
            case "api/message/getmessage": {
                User me = me(r);
                if (me == null) {
                    return Reply.fail(401, "login required");
                }
                return page(messages, m -> m.to == me, cursor(r), m -> {
                    m.read = true;
                    return messageJson(m, r.base);
                });
            }
            case "api/message/get_message_count": {
                User me = me(r);
                if (me == null) {
                    return Reply.fail(401, "login required");
                }
                JsonObject d = new JsonObject();
                d.addProperty("msgcount", messages.values().stream().filter(m -> m.to == me && !m.read).count());
                return Reply.ok(d);
            }
            case "api/message/delete_message": {
                User me = me(r);
                Message m = messages.get(number(r.param("id")));
                if (me == null || m == null || m.to != me) {
                    return Reply.fail(me == null ? 401 : 404, "no such message of yours");
                }
                messages.remove(m.id);
                return flag("delete", true);
            }
            default:
                return Reply.fail(404, "no such path: " + p);
        }
    }

    // ---- users

    /** The user whose token the request carries (header "token", else the form field "token"). */
    private User me(ApiServer.Request r) {
        String token = r.header("token") != null ? r.header("token") : r.param("token");
        for (User u : users.values()) {
            if (u.token != null && u.token.equals(token)) {
                String claimed = r.header("userId");
                return claimed == null || claimed.equals(u.id) ? u : null;
            }
        }
        return null;
    }

    private Reply login(ApiServer.Request r) {
        String from = r.param("from"), openId = r.param("useropenid");
        if (empty(from) || empty(openId)) {
            return Reply.fail(400, "from and useropenid are required");
        }
        User u = users.get(from + ":" + openId);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(++lastUser);
            u.from = from;
            u.openId = openId;
            users.put(from + ":" + openId, u);
        }
        u.name = value(r.param("username"), u.name);
        u.icon = value(r.param("headimgurl"), u.icon);
        u.type = value(r.param("type"), u.type);
        u.pushToken = value(r.param("pushtoken"), u.pushToken);
        if (u.token == null) {
            u.token = UUID.randomUUID().toString();
        }
        JsonObject d = new JsonObject();
        d.addProperty("usertoken", u.token);
        d.addProperty("userid", u.id);
        d.addProperty("name", u.name);
        d.addProperty("icon", u.icon);
        d.addProperty("type", u.type);
        return Reply.ok(d);
    }

    private Reply logout(ApiServer.Request r) {
        User me = me(r);
        if (me == null) {
            return Reply.fail(401, "login required");
        }
        me.token = null;
        me.pushToken = null;
        return flag("logout", true);
    }

    private Reply pushRegister(ApiServer.Request r) {
        String token = r.param("deviceToken");
        if (empty(token)) {
            return Reply.fail(400, "deviceToken is required");
        }
        User me = me(r);
        if (me != null) {
            me.pushToken = token;
        } else {
            devicePushTokens.put(value(r.header("device-id"), ""), token);
        }
        return Reply.ok(null);
    }

    // ---- albums

    private Reply createAlbum(ApiServer.Request r) {
        ApiServer.Part pics = r.files.get("pics");
        if (pics == null || pics.data.length == 0) {
            return Reply.fail(400, "the page zip 'pics' is required");
        }
        User me = me(r);
        Album a;
        if (!empty(r.param("webid"))) {
            a = album(r.param("webid"));
            if (a == null || me == null || a.owner != me) {
                return Reply.fail(403, "not your album: " + r.param("webid"));
            }
        } else {
            a = new Album();
            a.id = ++lastAlbum;
            a.owner = me;
            a.time = System.currentTimeMillis() / 1000;
            albums.put(a.id, a);
        }
        a.zip = pics.data;
        a.icon = r.files.containsKey("icon") ? r.files.get("icon").data : a.icon;
        a.title = value(r.param("title"), a.title);
        a.params = value(r.param("params"), a.params);
        a.isPrivate = "1".equals(r.param("private")) ? 1 : "0".equals(r.param("private")) ? 0 : a.isPrivate;
        try {
            a.styleId = JsonParser.parseString(a.params).getAsJsonObject().get("albumId").getAsString();
        } catch (Exception e) {
            a.styleId = "";
        }
        JsonObject d = new JsonObject();
        d.addProperty("url", r.base + "album/" + a.id + "/");
        d.addProperty("iconurl", r.base + "album/" + a.id + "/icon.jpg");
        d.addProperty("id", a.id);
        d.addProperty("webid", String.valueOf(a.id));
        return Reply.ok(d);
    }

    /** delete, editPost and setPrivate: only the owner's own album (webid or id). */
    private Reply ownAlbum(ApiServer.Request r, String p) {
        User me = me(r);
        Album a = album(value(r.param("webid"), r.param("id")));
        if (me == null || a == null || a.owner != me) {
            return Reply.fail(me == null ? 401 : 404, "no such album of yours");
        }
        if (p.endsWith("delete")) {
            albums.remove(a.id);
            messages.values().removeIf(m -> m.album == a);
            return flag("delete", true);
        }
        JsonObject d = new JsonObject();
        if (p.endsWith("setPrivate")) {
            String value = r.param("private");
            if (!"0".equals(value) && !"1".equals(value)) {
                return Reply.fail(400, "private must be 0 or 1");
            }
            a.isPrivate = Integer.parseInt(value);
            d.addProperty("private", a.isPrivate);
            return Reply.ok(d);
        }
        d.addProperty("params", a.params);
        d.addProperty("webid", String.valueOf(a.id));
        d.addProperty("zipurl", r.base + "album/" + a.id + "/pics.zip");
        return Reply.ok(d);
    }

    /** album/ID/ (a page of the uploaded files), album/ID/icon.jpg, album/ID/pics.zip, album/ID/file/NAME. */
    private Reply albumFile(String[] p) throws Exception {
        Album a = albums.get(number(p[1]));
        if (a == null) {
            return Reply.fail(404, "no such album");
        }
        if (p.length == 3 && p[2].equals("icon.jpg") && a.icon != null) {
            return new Reply(200, "image/jpeg", a.icon);
        }
        if (p.length == 3 && p[2].equals("pics.zip")) {
            return new Reply(200, "application/zip", a.zip);
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(a.title).append("</title></head><body>");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(a.zip))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (p.length == 4 && p[2].equals("file") && e.getName().equals(p[3])) {
                    return new Reply(200, "application/octet-stream", zip.readAllBytes());
                }
                html.append("<img src=\"file/").append(e.getName()).append("\"/>");
            }
        }
        return p.length == 2 ? new Reply(200, "text/html; charset=utf-8",
                html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8)) : Reply.fail(404, "no such file");
    }

    private Album album(String id) {
        return albums.get(number(id));
    }

    /** The album of webid when webuserid names its owner. */
    private Album pageOf(ApiServer.Request r) {
        Album a = album(r.param("webid"));
        return a != null && a.owner != null && a.owner.id.equals(r.param("webuserid")) ? a : null;
    }

    private JsonObject albumJson(Album a, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("webId", String.valueOf(a.id));
        o.addProperty("albumid", a.styleId);
        o.addProperty("title", a.title);
        o.addProperty("url", base + "album/" + a.id + "/");
        o.addProperty("icon", base + "album/" + a.id + "/icon.jpg");
        o.addProperty("uid", a.owner == null ? "" : a.owner.id);
        o.addProperty("userName", a.owner == null ? "" : a.owner.name);
        o.addProperty("userIcon", a.owner == null ? "" : a.owner.icon);
        o.addProperty("creatime", String.valueOf(a.time));
        o.addProperty("like", String.valueOf(a.likes.size()));
        o.addProperty("reply", String.valueOf(a.comments.size()));
        o.addProperty("private", String.valueOf(a.isPrivate));
        return o;
    }

    // ---- likes, comments, messages

    private Reply like(ApiServer.Request r, boolean like) {
        User me = me(r);
        Album a = pageOf(r);
        if (me == null || a == null) {
            return Reply.fail(me == null ? 401 : 404, "login required, and webid of webuserid");
        }
        if (like && a.likes.add(me.id) && a.owner != me) {
            message(0, a.owner, me, a, null);
        } else if (!like && a.likes.remove(me.id)) {
            messages.values().removeIf(m -> m.type == 0 && m.album == a && m.from == me);
        }
        JsonObject d = new JsonObject();
        d.addProperty("liked", a.likes.contains(me.id));
        d.addProperty("likecount", String.valueOf(a.likes.size()));
        return Reply.ok(d);
    }

    /** A comment (msgid 0) or a reply to comment msgid; the message goes to webuserid, else the owner. */
    private Reply reply(ApiServer.Request r) {
        User me = me(r);
        Album a = album(r.param("webid"));
        int toId = number(r.param("msgid"));
        Comment to = a == null ? null : a.comments.get(toId);
        if (me == null || a == null || (toId != 0 && to == null) || empty(r.param("content"))) {
            return Reply.fail(me == null ? 401 : 400, "login, webid, an existing msgid and content are required");
        }
        Comment c = new Comment();
        c.id = ++lastComment;
        c.user = me;
        c.toId = toId;
        c.toUser = to == null ? null : to.user;
        c.text = r.param("content");
        c.time = System.currentTimeMillis() / 1000;
        a.comments.put(c.id, c);
        User target = users.values().stream().filter(u -> u.id.equals(r.param("webuserid"))).findFirst()
                .orElse(to != null ? to.user : a.owner);
        if (target != null && target != me) {
            message(2, target, me, a, c);
        }
        JsonObject d = new JsonObject();
        d.addProperty("reply", true);
        d.addProperty("msgid", String.valueOf(c.id));
        return Reply.ok(d);
    }

    private Reply changeReply(ApiServer.Request r, boolean delete) {
        int id = number(r.param("msgid"));
        for (Album a : albums.values()) {
            Comment c = a.comments.get(id);
            if (c == null) {
                continue;
            }
            if (!delete) {
                c.reports++;
                return flag("report", true);
            }
            User me = me(r);
            if (me == null || (me != c.user && me != a.owner)) {
                return Reply.fail(403, "only its writer or the page owner deletes a reply");
            }
            a.comments.remove(id);
            messages.values().removeIf(m -> m.comment == c);
            return flag("delete", true);
        }
        return Reply.fail(404, "no such reply: " + r.param("msgid"));
    }

    private void message(int type, User to, User from, Album a, Comment c) {
        if (to == null) {
            return;
        }
        Message m = new Message();
        m.id = ++lastMessage;
        m.type = type;
        m.to = to;
        m.from = from;
        m.album = a;
        m.comment = c;
        m.time = System.currentTimeMillis() / 1000;
        messages.put(m.id, m);
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("msgid", String.valueOf(c.id));
        o.addProperty("userid", c.user.id);
        o.addProperty("userid_alias", c.user.id);
        o.addProperty("username", c.user.name);
        o.addProperty("usericon", c.user.icon);
        o.addProperty("message", c.text);
        o.addProperty("replytime", String.valueOf(c.time));
        o.addProperty("tomsgid", String.valueOf(c.toId));
        o.addProperty("tousername", c.toUser == null ? "" : c.toUser.name);
        return o;
    }

    private JsonObject messageJson(Message m, String base) {
        JsonObject o = albumJson(m.album, base);
        o.addProperty("id", String.valueOf(m.id));
        o.addProperty("type", m.type);
        o.addProperty("msgid", m.comment == null ? "0" : String.valueOf(m.comment.id));
        o.addProperty("fuserid", m.from.id);
        o.addProperty("fuserName", m.from.name);
        o.addProperty("fuserIcon", m.from.icon);
        o.addProperty("time", String.valueOf(m.time));
        o.addProperty("message", m.comment == null ? "" : m.comment.text);
        o.addProperty("tomsgid", m.comment == null ? 0 : m.comment.toId);
        o.addProperty("tousername", m.comment == null || m.comment.toUser == null ? "" : m.comment.toUser.name);
        return o;
    }

    // ---- music

    private Reply searchMusic(ApiServer.Request r) {
        String name = r.param("musicname");
        if (empty(name)) {
            return Reply.fail(400, "musicname is required");
        }
        String q = name.trim().toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonObject t : Catalogue.items(catalogue.music(r.base))) {
            if ((t.get("musicName").getAsString() + "\n" + t.get("singer").getAsString()).toLowerCase().contains(q)) {
                found.add(t);
            }
        }
        for (Track t : tracks.values()) {
            if ((t.name + "\n" + t.singer).toLowerCase().contains(q)) {
                found.add(trackJson(t, r.base));
            }
        }
        return Reply.ok(found);
    }

    /** Any one file part, with optional musicName (or songName) and singer fields. */
    private Reply uploadMusic(ApiServer.Request r) {
        User me = me(r);
        if (me == null || r.files.isEmpty()) {
            return Reply.fail(me == null ? 401 : 400, "login and a music file are required");
        }
        ApiServer.Part part = r.files.values().iterator().next();
        Track t = new Track();
        t.id = "u" + (++lastTrack);
        t.fileName = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        t.name = value(r.param("musicName"), value(r.param("songName"), part.fileName));
        t.singer = value(r.param("singer"), me.name);
        t.data = part.data;
        t.owner = me;
        tracks.put(t.id, t);
        return Reply.ok(trackJson(t, r.base));
    }

    private JsonObject trackJson(Track t, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("musicName", t.name);
        o.addProperty("singer", t.singer);
        o.addProperty("musicUrl", base + "files/upload/" + t.id + "/" + t.fileName);
        o.addProperty("dataSource", "upload");
        o.addProperty("supplier", t.owner.name);
        return o;
    }

    private Reply uploadedMusic(String p) {
        String[] parts = p.split("/");
        Track t = parts.length == 4 ? tracks.get(parts[2]) : null;
        return t == null || !t.fileName.equals(parts[3]) ? null : new Reply(200, "application/octet-stream", t.data);
    }

    // ---- helpers

    /** Newest first; cursor > 0 starts below that id; the answer's cursor is 0 on the last page. */
    private static <T> Reply page(TreeMap<Integer, T> all, Predicate<T> keep, int cursor, Function<T, JsonObject> json) {
        JsonArray data = new JsonArray();
        int next = 0;
        for (Map.Entry<Integer, T> e : (cursor > 0 ? all.headMap(cursor, false) : all).descendingMap().entrySet()) {
            if (!keep.test(e.getValue())) {
                continue;
            }
            if (data.size() == PAGE) {
                break;
            }
            data.add(json.apply(e.getValue()));
            next = data.size() == PAGE ? e.getKey() : 0;
        }
        if (next != 0 && all.headMap(next, false).values().stream().noneMatch(keep)) {
            next = 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("cursor", next);
        o.add("data", data);
        return Reply.json(o);
    }

    private static int cursor(ApiServer.Request r) {
        return r.param("cursor") == null ? -1 : number(r.param("cursor"));
    }

    private static Reply flag(String name, boolean value) {
        JsonObject d = new JsonObject();
        d.addProperty(name, value);
        return Reply.ok(d);
    }

    private static String first(ApiServer.Request r, String... keys) {
        for (String k : keys) {
            if (!empty(r.param(k))) {
                return r.param(k);
            }
        }
        return null;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String value(String s, String otherwise) {
        return empty(s) ? otherwise : s;
    }
}
