// Stand-in for the classroom server: its HTTP(S) side (API, object store, downloads, /stub/ controls for tests and runs).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http implements HttpHandler {
  private static final String API = "/weishiketang/app/";
  private final State st;
  private final Runnable stopper;
  private final Api api;

  Http(State st, Runnable stopper) {
    this.st = st;
    this.stopper = stopper;
    this.api = new Api(st);
  }

  @Override
  public void handle(HttpExchange ex) {
    try {
      String path = ex.getRequestURI().getPath();
      byte[] body = ex.getRequestBody().readAllBytes();
      if (path.startsWith(API)) api.handle(ex, path.substring(API.length()), body);
      else if (path.startsWith("/stub/")) control(ex, path.substring(6), body);
      else if (path.equals("/oss") && ex.getRequestMethod().equals("POST")) Oss.post(st, ex, body);
      else if (path.startsWith("/oss/")) Oss.get(st, ex, path.substring(5));
      else download(ex, path);
    } catch (Exception e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  private void download(HttpExchange ex, String path) throws IOException {
    String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
    JsonObject spec = st.file("http://" + host + path);
    if (spec == null) spec = st.file("https://" + host + path);
    Matcher page = Pattern.compile("/more/class/([^/]+)").matcher(path);
    JsonObject room = page.matches() ? st.find("rooms", "id", page.group(1)) : null;
    if (spec != null) send(ex, 200, Blobs.type(spec, path), Blobs.bytes(spec));
    else if (room != null) {
      String name = String.valueOf(st.get(room, "name")).replace("&", "&amp;").replace("<", "&lt;");
      send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
          + "</title></head><body><h1>" + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    } else send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
  }

  private void control(HttpExchange ex, String route, byte[] body) throws IOException {
    Map<String, String> q = form(ex.getRequestURI().getRawQuery());
    switch (route) {
      case "sms":
        String code = st.smsCode(q.get("phone"));
        send(ex, code == null ? 404 : 200, "text/plain", String.valueOf(code).getBytes(StandardCharsets.UTF_8));
        return;
      case "state":
        send(ex, 200, "application/json; charset=utf-8", st.snapshot().toString().getBytes(StandardCharsets.UTF_8));
        return;
      case "reset":
        st.load(new String(body, StandardCharsets.UTF_8));
        break;
      case "fail-uploads":
        st.failUploads.set(Integer.parseInt(q.get("n")));
        break;
      case "hold-terminations":
        st.holdTerminations.set(Integer.parseInt(q.get("n")));
        break;
      case "stop":
        new Thread(stopper, "stub-server-stop").start();
        break;
      default:
        send(ex, 404, "text/plain", new byte[0]);
        return;
    }
    send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
  }

  static void res(HttpExchange ex, int code, String message, JsonElement data) {
    JsonObject r = new JsonObject();
    r.addProperty("statusCode", String.valueOf(code));
    r.addProperty("message", message);
    if (data != null) r.add("data", data);
    send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
  }

  static void send(HttpExchange ex, int status, String type, byte[] data) {
    try {
      ex.getResponseHeaders().set("Content-Type", type);
      if (ex.getRequestMethod().equals("HEAD")) {
        ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
        ex.sendResponseHeaders(status, -1);
      } else {
        ex.sendResponseHeaders(status, status == 204 || data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
      }
    } catch (IOException e) {
      // The client went away or the headers were already sent; nothing more to tell it.
    }
  }

  static Map<String, String> form(String s) {
    Map<String, String> m = new HashMap<>();
    if (s == null || s.isEmpty()) return m;
    for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
          i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
    }
    return m;
  }

}
