// Stand-in for the classroom server: starts it where the app's URLs point and tells tests and runs what it received.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One server per JVM: HTTPS on 443 (API, object store), HTTP on 80 (downloads, class pages, /stub/ controls),
 * WebSocket on 8080, all on 127.0.0.1 (ports can be moved with -Dstub.https.port, -Dstub.http.port, -Dstub.ws.port).
 * Every method other than start talks to the running server through its /stub/ controls (GET sms?phone=, GET state,
 * POST reset with the seed as body, POST fail-uploads?n=, POST hold-terminations?n=, POST stop), so an instance works from any class loader of
 * the JVM (Robolectric loads test classes anew); another process can use those controls directly.
 */
public final class StubServer {
  /** System property holding the running server's control address (set by Launch). */
  static final String RUNNING = "stub.server";

  private StubServer() {
  }

  /** Starts the server with the seed file, once per JVM; later calls return it running as it is (see reset). */
  public static StubServer start(Path seed) {
    synchronized (System.getProperties()) {
      if (System.getProperty(RUNNING) == null) {
        try {
          Launch.launch(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        } catch (Exception e) {
          throw new IllegalStateException("The stand-in server could not start", e);
        }
      }
    }
    return new StubServer();
  }

  /** java stub.server.StubServer [seed.json]: runs until stopped (POST http://127.0.0.1/stub/stop). */
  public static void main(String[] args) throws InterruptedException {
    start(Paths.get(args.length > 0 ? args[0] : "stubs/seed.json"));
    System.out.println("[stub-server] running: https 443, http 80, ws 8080; state at "
        + System.getProperty(RUNNING) + "/stub/state, SMS codes printed here and at /stub/sms?phone=...");
    while (System.getProperty(RUNNING) != null) Thread.sleep(500);
  }

  /** Stops the server and returns once its ports are free. */
  public void stop() {
    call("POST", "/stub/stop", new byte[0]);
    for (int i = 0; i < 200 && System.getProperty(RUNNING) != null; i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /** Loads the seed anew: forgets codes, uploads, received packages, logs and injected failures. */
  public void reset(Path seed) {
    try {
      call("POST", "/stub/reset", Files.readAllBytes(seed));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The next n object-store uploads fail with HTTP 503. */
  public void failUploads(int n) {
    call("POST", "/stub/fail-uploads?n=" + n, new byte[0]);
  }

  /** The next n termination requests (31) get no reply (34) and end nothing. */
  public void holdTerminations(int n) {
    call("POST", "/stub/hold-terminations?n=" + n, new byte[0]);
  }

  /** The online count the room was last told (people connected and identified), or -1 if never. */
  public int online(String roomId) {
    JsonElement n = state().getAsJsonObject("online").get(roomId);
    return n == null ? -1 : n.getAsInt();
  }

  /**
   * The seed as it is now (accounts, rooms, courses, categories, versions) plus "sms" {phone: code}, "uploads"
   * {key: size}, "received" {roomId: [package...]}, "logs" [{unionid, uid, fileName, url}...], "requests" (API
   * requests since the last reset) and "online" {roomId: count}.
   */
  public JsonObject state() {
    return JsonParser.parseString(new String(call("GET", "/stub/state", null), StandardCharsets.UTF_8)).getAsJsonObject();
  }

  /** The last SMS code sent to the phone and not used yet, or null. */
  public String smsCode(String phone) {
    byte[] code = call("GET", "/stub/sms?phone=" + enc(phone), null);
    return code == null ? null : new String(code, StandardCharsets.UTF_8);
  }

  /** Every package (JSON) received from identified clients of the room, in order; re-recording clears them. */
  public List<String> received(String roomId) {
    List<String> out = new ArrayList<>();
    JsonElement room = state().getAsJsonObject("received").get(roomId);
    if (room != null) for (JsonElement p : room.getAsJsonArray()) out.add(p.toString());
    return out;
  }

  /** The "message" (a segment set, JSON) of each type 5 package of the room, in arrival order. */
  public List<String> segments(String roomId) {
    List<String> out = new ArrayList<>();
    for (String p : ofType(roomId, 5)) out.add(String.valueOf(JsonParser.parseString(p).getAsJsonObject().get("message")));
    return out;
  }

  /** The ban packages (type 11 and 12) of the room; the banned user is message.userId. */
  public List<String> bans(String roomId) {
    return ofType(roomId, 11, 12);
  }

  /** true for each "block comments" (100) and false for each "unblock" (101) the room received, in order. */
  public List<Boolean> commentBlocks(String roomId) {
    List<Boolean> out = new ArrayList<>();
    for (String p : ofType(roomId, 100, 101)) out.add(JsonParser.parseString(p).getAsJsonObject().get("type").getAsInt() == 100);
    return out;
  }

  /** Stored objects: key to size, in upload order. */
  public Map<String, Integer> uploads() {
    Map<String, Integer> out = new LinkedHashMap<>();
    state().getAsJsonObject("uploads").entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsInt()));
    return out;
  }

  /** The stored object's bytes, or null. */
  public byte[] upload(String key) {
    return call("GET", "/oss/" + enc(key).replace("%2F", "/"), null);
  }

  /** The URL of each log the app registered (backstage/uploadlog), in order. */
  public List<String> uploadedLogs() {
    List<String> out = new ArrayList<>();
    for (JsonElement l : state().getAsJsonArray("logs")) out.add(l.getAsJsonObject().get("url").getAsString());
    return out;
  }

  private List<String> ofType(String roomId, int... types) {
    List<String> out = new ArrayList<>();
    for (String p : received(roomId)) {
      int type = JsonParser.parseString(p).getAsJsonObject().get("type").getAsInt();
      for (int t : types) if (t == type) out.add(p);
    }
    return out;
  }

  private static String enc(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }

  /** A /stub/ control (or object) request; null on 404. */
  private static byte[] call(String method, String path, byte[] body) {
    String base = System.getProperty(RUNNING);
    if (base == null) throw new IllegalStateException("The stand-in server is not running: call StubServer.start first");
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection(Proxy.NO_PROXY);
      c.setRequestMethod(method);
      if (body != null) {
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
          out.write(body);
        }
      }
      if (c.getResponseCode() == 404) return null;
      if (c.getResponseCode() != 200) throw new IOException(method + " " + path + ": HTTP " + c.getResponseCode());
      try (InputStream in = c.getInputStream()) {
        return in.readAllBytes();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
