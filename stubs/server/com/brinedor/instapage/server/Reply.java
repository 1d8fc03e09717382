// Part of the API server stand-in (see ApiServer): one HTTP answer.
package com.brinedor.instapage.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class Reply {
    final int code;
    final String type;
    final byte[] body;

    Reply(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    static Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {status:1, data:...}: the success shape every caller reads. */
    static Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        if (data != null) {
            o.add("data", data);
        }
        return json(o);
    }

    static Reply fail(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("error", error);
        return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
