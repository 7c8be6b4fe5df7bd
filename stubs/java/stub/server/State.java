// Stand-in for the classroom server: its memory, loaded from a seed file and changed by what the app sends.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Every method locks this object; JSON objects handed out are copies or read under the lock by the caller. */
final class State {
  static final SecureRandom RANDOM = new SecureRandom();

  /** The seed (accounts, rooms, courses, categories, versions, files), changed in place. */
  private JsonObject seed = new JsonObject();
  private final Map<String, String> sms = new HashMap<>();
  private final Map<String, byte[]> uploads = new LinkedHashMap<>();
  private final Map<String, String> uploadTypes = new HashMap<>();
  /** Room id -> every WebSocket package received from an identified client of that room, in order. */
  private final Map<String, JsonArray> received = new LinkedHashMap<>();
  private final JsonArray logs = new JsonArray();
  final AtomicInteger failUploads = new AtomicInteger();
  /** API requests received since the last load (tests check that a refused form sent none). */
  final AtomicInteger requests = new AtomicInteger();
  final AtomicInteger holdTerminations = new AtomicInteger();
  /** Room id -> the online count last sent to the room (connections outlive a reset, so this does too). */
  private final Map<String, Integer> online = new HashMap<>();
  /** Made anew for each server: the OSS key id and the secret its signatures are made with. */
  final String accessKeyId = "STUB" + Long.toHexString(RANDOM.nextLong()).toUpperCase(Locale.ROOT);
  final byte[] secret = new byte[20];

  State() {
    RANDOM.nextBytes(secret);
  }

  synchronized void load(String seedJson) {
    seed = JsonParser.parseString(seedJson).getAsJsonObject();
    for (String list : new String[] {"accounts", "rooms", "courses", "categories", "versions"}) {
      if (!seed.has(list)) seed.add(list, new JsonArray());
    }
    if (!seed.has("files")) seed.add("files", new JsonObject());
    sms.clear();
    uploads.clear();
    uploadTypes.clear();
    received.clear();
    while (logs.size() > 0) logs.remove(0);
    failUploads.set(0);
    requests.set(0);
    holdTerminations.set(0);
  }

  /** The first object of a seed list whose string member {@code key} equals {@code value}, or null. */
  synchronized JsonObject find(String list, String key, String value) {
    if (value == null) return null;
    for (JsonElement e : seed.getAsJsonArray(list)) {
      JsonObject o = e.getAsJsonObject();
      if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
    }
    return null;
  }

  synchronized JsonArray list(String list) {
    return seed.getAsJsonArray(list).deepCopy();
  }

  synchronized JsonObject file(String url) {
    JsonElement f = seed.getAsJsonObject("files").get(url);
    return f == null ? null : f.getAsJsonObject().deepCopy();
  }

  synchronized void add(String list, JsonObject o) {
    seed.getAsJsonArray(list).add(o);
  }

  synchronized void set(JsonObject o, String key, String value) {
    o.addProperty(key, value);
  }

  synchronized String get(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  synchronized String newSmsCode(String phone) {
    String code = String.format("%06d", RANDOM.nextInt(1000000));
    sms.put(phone, code);
    System.out.println("[stub-server] SMS to " + phone + ": your code is " + code);
    return code;
  }

  /** True when {@code code} is the last one sent to {@code phone}; a used code is gone. */
  synchronized boolean useSmsCode(String phone, String code) {
    if (code == null || !code.equals(sms.get(phone))) return false;
    sms.remove(phone);
    return true;
  }

  synchronized String smsCode(String phone) {
    return sms.get(phone);
  }

  /** A room id not yet taken, counting on from the seed's rooms. */
  synchronized String newRoomId() {
    int n = seed.getAsJsonArray("rooms").size() + 1;
    while (find("rooms", "id", String.valueOf(1000 + n)) != null) n++;
    return String.valueOf(1000 + n);
  }

  synchronized void endCourse(String courseId) {
    JsonObject c = find("courses", "id", courseId);
    if (c != null && (get(c, "endTime") == null || get(c, "endTime").isEmpty())) {
      c.addProperty("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
    }
  }

  synchronized void putUpload(String key, byte[] data, String type) {
    uploads.put(key, data);
    uploadTypes.put(key, type);
  }

  synchronized byte[] upload(String key) {
    return uploads.get(key);
  }

  synchronized String uploadType(String key) {
    return uploadTypes.get(key);
  }

  synchronized void receive(String roomId, JsonObject pkg) {
    received.computeIfAbsent(roomId, k -> new JsonArray()).add(pkg.deepCopy());
  }

  synchronized void online(String roomId, int people) {
    online.put(roomId, people);
  }

  synchronized void clearReceived(String roomId) {
    received.remove(roomId);
  }

  synchronized void log(JsonObject entry) {
    logs.add(entry);
  }

  /** Everything, for /stub/state: the seed as it is now (files left out), codes, uploads, packages, logs. */
  synchronized JsonObject snapshot() {
    JsonObject s = seed.deepCopy();
    s.remove("files");
    JsonObject codes = new JsonObject();
    sms.forEach(codes::addProperty);
    s.add("sms", codes);
    JsonObject up = new JsonObject();
    uploads.forEach((k, v) -> up.addProperty(k, v.length));
    s.add("uploads", up);
    JsonObject rec = new JsonObject();
    received.forEach((k, v) -> rec.add(k, v.deepCopy()));
    s.add("received", rec);
    s.add("logs", logs.deepCopy());
    s.addProperty("requests", requests.get());
    JsonObject on = new JsonObject();
    online.forEach(on::addProperty);
    s.add("online", on);
    return s;
  }
}
