// Stand-in for the app's backend: one answer of the backend stand-in.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;

/** Status code, content type and body bytes. */
final class Resp {

    private static final Gson GSON = new Gson();

    final int code;
    final String contentType;
    final byte[] body;

    Resp(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    static Resp json(int code, JsonObject obj) {
        return new Resp(code, "application/json; charset=UTF-8", GSON.toJson(obj).getBytes(StandardCharsets.UTF_8));
    }

    static Resp json(JsonObject obj) {
        return json(200, obj);
    }

    static Resp html(String html) {
        return new Resp(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
