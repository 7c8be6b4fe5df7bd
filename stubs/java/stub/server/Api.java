// Stand-in for the classroom server: the app's API (https://app.example/weishiketang/app/...), in the Res envelope.
package stub.server;

import static stub.server.Http.form;
import static stub.server.Http.res;
import static stub.server.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

/**
 * Replies are HTTP 200 with {"statusCode": "200" or the error's code as text, "message", "data"}; calls that name a
 * Cookie (other than sms/getCode and getSubjectList) need "unionid=<an account's union id>" in it, else 401.
 */
final class Api {
  private final State st;

  Api(State st) {
    this.st = st;
  }

  void handle(HttpExchange ex, String route, byte[] body) throws Exception {
    st.requests.incrementAndGet();
    Map<String, String> f = form(ex.getRequestURI().getRawQuery());
    if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
      f.putAll(form(new String(body, StandardCharsets.UTF_8)));
    }
    String phone = f.get("phone");
    synchronized (st) {
      JsonObject account = st.find("accounts", "phone", phone);
      switch (route) {
        case "signIn":
          if (account == null) res(ex, 404, "No account with this phone number", null);
          else if (!Objects.equals(st.get(account, "password"), f.get("password"))) res(ex, 401, "Wrong password", null);
          else res(ex, 200, "OK", unionid(st.get(account, "unionid")));
          return;
        case "wx/user":
          for (JsonElement a : st.list("accounts")) {
            JsonElement codes = a.getAsJsonObject().get("wxCodes");
            if (codes != null && f.get("code") != null && codes.getAsJsonArray().contains(new JsonPrimitive(f.get("code")))) {
              res(ex, 200, "OK", unionid(a.getAsJsonObject().get("unionid").getAsString()));
              return;
            }
          }
          res(ex, 401, "WeChat sign-in failed", null);
          return;
        case "forgetPassword":
          if (account == null) res(ex, 404, "No account with this phone number", null);
          else if (!f.containsKey("code")) {
            st.newSmsCode(phone);
            res(ex, 200, "Code sent", null);
          }
          else if (!st.useSmsCode(phone, f.get("code"))) res(ex, 400, "Wrong verification code", null);
          else {
            st.set(account, "password", f.get("password"));
            res(ex, 200, "Password changed", null);
          }
          return;
        case "sms/getCode":
          st.newSmsCode(phone);
          res(ex, 200, "Code sent", null);
          return;
        case "getSubjectList":
          res(ex, 200, "OK", st.list("categories"));
          return;
        case "backstage/latestVersion":
          latestVersion(ex, f.get("product"));
          return;
        default:
      }
      String unionid = cookie(ex);
      if (st.find("accounts", "unionid", unionid) == null) {
        res(ex, 401, "Please sign in", null);
        return;
      }
      JsonObject room = st.find("rooms", "unionid", unionid);
      String courseId = f.containsKey("id") ? f.get("id") : f.get("classId");
      JsonObject course = st.find("courses", "id", courseId);
      switch (route) {
        case "fetchLivingRoomInfo":
          if (room == null) res(ex, 404, "No live room for this account", null);
          else res(ex, 200, "OK", withoutPassword(room));
          return;
        case "livingRoom/auth":
          if (room != null) res(ex, 409, "This account already has a live room", null);
          else if (!st.useSmsCode(phone, f.get("code"))) res(ex, 400, "Wrong verification code", null);
          else {
            JsonObject r = new JsonObject();
            r.addProperty("id", st.newRoomId());
            r.addProperty("unionid", unionid);
            for (String k : new String[] {"name", "type", "phone", "cate", "intro", "password"}) r.addProperty(k, f.get(k));
            st.add("rooms", r);
            res(ex, 200, "Live room created", withoutPassword(r));
          }
          return;
        case "getOSSSign":
          JsonElement dir = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("userDir");
          res(ex, 200, "OK", Oss.sign(st, ex, dir == null ? "" : dir.getAsString()));
          return;
        case "backstage/uploadlog":
          JsonObject log = new JsonObject();
          log.addProperty("unionid", unionid);
          for (String k : new String[] {"uid", "fileName", "url"}) log.addProperty(k, f.get(k));
          st.log(log);
          res(ex, 200, "Log recorded", null);
          return;
        case "fetchCourseInfo":
        case "getPPTs":
        case "reRecorded":
          if (course == null) res(ex, 404, "No such lesson", null);
          else if (course.has("gone") && course.get("gone").getAsBoolean()) res(ex, 410, "This lesson has been removed", null);
          else if (route.equals("getPPTs")) res(ex, 200, "OK", course.has("slides") ? course.get("slides").deepCopy() : new JsonArray());
          else if (route.equals("reRecorded")) {
            st.clearReceived(courseId);
            res(ex, 200, "Recording cleared", null);
          } else {
            JsonObject info = new JsonObject();
            for (String k : new String[] {"beginTime", "endTime", "mp3", "title", "unionid"}) info.add(k, course.get(k));
            res(ex, 200, "OK", info);
          }
          return;
        default:
          send(ex, 404, "text/plain", ("No API " + route).getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  private static String cookie(HttpExchange ex) {
    for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split("\\s*;\\s*")) {
      if (c.startsWith("unionid=")) return c.substring(8);
    }
    return null;
  }

  private static JsonObject withoutPassword(JsonObject room) {
    JsonObject r = room.deepCopy();
    r.remove("password");
    return r;
  }

  private static JsonObject unionid(String unionid) {
    JsonObject o = new JsonObject();
    o.addProperty("unionid", unionid);
    return o;
  }

  /** The newest version the seed holds for the product, its size filled from the file it names. */
  private void latestVersion(HttpExchange ex, String product) throws IOException {
    JsonObject best = null;
    for (JsonElement e : st.list("versions")) {
      JsonObject v = e.getAsJsonObject();
      if (Objects.equals(st.get(v, "product"), product) && (best == null || v.get("build").getAsInt() > best.get("build").getAsInt())) best = v;
    }
    if (best == null) {
      res(ex, 404, "No version for " + product, null);
      return;
    }
    JsonObject file = best.has("url") ? st.file(best.get("url").getAsString()) : null;
    if ((!best.has("fileSize") || best.get("fileSize").getAsLong() == 0) && file != null) best.addProperty("fileSize", Blobs.bytes(file).length);
    res(ex, 200, "OK", best);
  }
}
