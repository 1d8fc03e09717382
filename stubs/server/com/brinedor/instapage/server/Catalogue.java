// Part of the API server stand-in (see ApiServer): the catalogue read from catalogue.json beside
// it (engine version and files, album styles, templates, music), with the URLs filled in for the
// asking host, and the files made from it at run time (engine zip, album style zips, icons, tones).
package com.brinedor.instapage.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Wraps the parsed catalogue.json object without changing it: lists() deep-copies each array
 * before URLs built from the caller's base are added, so every call works on fresh objects. file()
 * answers names below files/ from the same data. It builds the engine zip from engine.files, and
 * finds an album's zip or page by its albumid in albumStyles(""). It makes a one-colour PNG for
 * any icon name and a one-second WAV from a track's hz. It returns null for any other name.
 */
class Catalogue {
    private static final String DATA = "stubs/server/com/brinedor/instapage/server/catalogue.json";
    private final JsonObject data;

    Catalogue(JsonObject data) {
        this.data = data;
    }

    /** Read from the test class path, or from the project folder the build runs in. */
    static Catalogue load() throws Exception {
        InputStream in = Catalogue.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            in = Files.newInputStream(new File(System.getProperty("basedir", "."), DATA).toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Catalogue(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** jsonCode of api/materials/init. */
    JsonObject engine(String base) {
        JsonObject engine = data.getAsJsonObject("engine");
        JsonObject o = new JsonObject();
        o.add("version", engine.get("version"));
        o.add("workshow", engine.get("workshow"));
        o.addProperty("jszipurl", base + "files/engine-" + engine.get("version").getAsString() + ".zip");
        return o;
    }

    /** Album style categories; each album gets its zip, icon and show URLs. */
    JsonArray albumStyles(String base) {
        JsonArray lists = lists("albumStyles");
        for (JsonObject album : items(lists)) {
            String id = album.get("albumid").getAsString();
            album.addProperty("zipUrl", base + "files/album/" + id + ".zip");
            album.addProperty("showurl", base + "files/album/" + id + ".html");
            album.addProperty("icon", base + "files/icon/album-" + id + ".png");
        }
        return lists;
    }

    /** Template groups; with an album type, only the groups that hold templates of that type. */
    JsonArray templates(String base, String albumType) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : lists("templates")) {
            boolean match = albumType == null;
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("magsArray")) {
                JsonObject template = t.getAsJsonObject();
                template.addProperty("icon", base + "files/icon/template-" + template.get("rid").getAsString() + ".png");
                match |= template.get("albumType").getAsString().equalsIgnoreCase(albumType);
            }
            if (match) {
                kept.add(e);
            }
        }
        return kept;
    }

    /** Music lists; each track gets its file and icon URLs. */
    JsonArray music(String base) {
        JsonArray lists = lists("music");
        for (JsonObject track : items(lists)) {
            String id = track.get("id").getAsString();
            track.addProperty("musicUrl", base + "files/music/" + id + ".wav");
            track.addProperty("icon", base + "files/icon/music-" + id + ".png");
            track.addProperty("dataSource", "online");
            track.remove("hz");
        }
        return lists;
    }

    private JsonArray lists(String key) {
        JsonArray lists = data.getAsJsonArray(key).deepCopy();
        for (JsonElement e : lists) {
            JsonObject list = e.getAsJsonObject();
            list.addProperty("magsCount", list.getAsJsonArray("magsArray").size());
        }
        return lists;
    }

    static Iterable<JsonObject> items(JsonArray lists) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement list : lists) {
            for (JsonElement item : list.getAsJsonObject().getAsJsonArray("magsArray")) {
                all.add(item.getAsJsonObject());
            }
        }
        return all;
    }

    /** A file below files/, made from the data; null when the data has no such thing. */
    Reply file(String name) throws Exception {
        String[] p = name.split("/");
        JsonObject engine = data.getAsJsonObject("engine");
        if (name.equals("engine-" + engine.get("version").getAsString() + ".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            for (Map.Entry<String, JsonElement> f : engine.getAsJsonObject("files").entrySet()) {
                put(zip, f.getKey(), f.getValue().getAsString());
            }
            zip.close();
            return new Reply(200, "application/zip", bytes.toByteArray());
        }
        if (p.length == 2 && p[0].equals("album")) {
            String id = p[1].replaceAll("\\.(zip|html)$", "");
            for (JsonObject album : items(albumStyles(""))) {
                if (album.get("albumid").getAsString().equals(id)) {
                    String html = "<html><head><title>" + album.get("albumName").getAsString()
                            + "</title></head><body><h1>" + album.get("albumName").getAsString() + "</h1></body></html>";
                    if (p[1].endsWith(".html")) {
                        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ZipOutputStream zip = new ZipOutputStream(bytes);
                    put(zip, album.get("folderName").getAsString() + "/config.json", album.toString());
                    put(zip, album.get("folderName").getAsString() + "/index.html", html);
                    zip.close();
                    return new Reply(200, "application/zip", bytes.toByteArray());
                }
            }
        }
        if (p.length == 2 && p[0].equals("icon") && p[1].endsWith(".png")) {
            return new Reply(200, "image/png", png(p[1].hashCode()));
        }
        if (p.length == 2 && p[0].equals("music")) {
            for (JsonObject track : items(data.getAsJsonArray("music"))) {
                if (p[1].equals(track.get("id").getAsString() + ".wav")) {
                    return new Reply(200, "audio/wav", tone(track.get("hz").getAsInt()));
                }
            }
        }
        return null;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A 64x64 icon of one colour taken from its name. */
    private static byte[] png(int colour) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, colour & 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of a square tone at hz, 8 kHz 8-bit mono WAV. */
    private static byte[] tone(int hz) {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(rate);
        for (int i = 0; i < rate; i++) {
            b.put((byte) ((i * hz * 2 / rate) % 2 == 0 ? 0xa0 : 0x60));
        }
        return b.array();
    }
}
