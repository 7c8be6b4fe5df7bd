// Stand-in for the classroom server: its object store (signed multipart POST to serverPath, HEAD/GET serverPath/key).
package stub.server;

import static stub.server.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Oss {
  private Oss() {
  }

  /** An object-store signature: a policy allowing keys under userDir for an hour, signed with this server's secret. */
  static JsonObject sign(State st, HttpExchange ex, String userDir) throws Exception {
    JsonObject policy = new JsonObject();
    policy.addProperty("expiration", Instant.now().plusSeconds(3600).toString());
    JsonArray cond = new JsonArray();
    cond.add("starts-with");
    cond.add("$key");
    cond.add(userDir);
    JsonArray conditions = new JsonArray();
    conditions.add(cond);
    policy.add("conditions", conditions);
    String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
    JsonObject s = new JsonObject();
    s.addProperty("OSSAccesskeyId", st.accessKeyId);
    s.addProperty("policy", encoded);
    s.addProperty("signature", hmac(st, encoded));
    s.addProperty("serverPath", (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/oss");
    s.addProperty("success_action_status", 200);
    return s;
  }

  private static String hmac(State st, String policy) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec(st.secret, "HmacSHA1"));
    return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
  }

  static void post(State st, HttpExchange ex, byte[] body) throws Exception {
    Map<String, byte[]> parts = new HashMap<>();
    Map<String, String> types = new HashMap<>();
    multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), parts, types);
    if (st.failUploads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
      send(ex, 503, "text/plain", "ServiceUnavailable (failure asked for by a test)".getBytes(StandardCharsets.UTF_8));
      return;
    }
    String policy = text(parts, "policy"), key = text(parts, "key");
    if (policy == null || key == null || !parts.containsKey("file")) {
      send(ex, 400, "text/plain", "InvalidArgument".getBytes(StandardCharsets.UTF_8));
      return;
    }
    JsonObject p = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
    // Only the third item of the first condition is checked here, as the key prefix, whereas OSS
    // PostObject enforces every condition in the policy.
    String prefix = p.getAsJsonArray("conditions").get(0).getAsJsonArray().get(2).getAsString();
    if (!st.accessKeyId.equals(text(parts, "OSSAccessKeyId")) || !hmac(st, policy).equals(text(parts, "signature"))
        || Instant.parse(p.get("expiration").getAsString()).isBefore(Instant.now()) || !key.startsWith(prefix)) {
      send(ex, 403, "text/plain", "SignatureDoesNotMatch or AccessDenied".getBytes(StandardCharsets.UTF_8));
      return;
    }
    st.putUpload(key, parts.get("file"), types.get("file"));
    String status = text(parts, "success_action_status");
    // A status of 201 gets an empty body here, whereas OSS PostObject answers 201 with an XML
    // document giving the bucket, key, ETag and location; 200 and the default 204 carry no body in
    // either.
    send(ex, "201".equals(status) || "200".equals(status) ? Integer.parseInt(status) : 204, "text/plain", new byte[0]);
  }

  static void get(State st, HttpExchange ex, String key) throws IOException {
    byte[] data = st.upload(key);
    if (data == null) send(ex, 404, "text/plain", new byte[0]);
    else send(ex, 200, String.valueOf(st.uploadType(key)), data);
  }

  private static String text(Map<String, byte[]> parts, String name) {
    return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : null;
  }

  /** multipart/form-data: each part's bytes and content type by its name. */
  private static void multipart(byte[] body, String contentType, Map<String, byte[]> parts, Map<String, String> types) {
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
    if (!b.find()) return;
    byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
      int start = pos + delim.length + 2;
      int next = indexOf(body, delim, start);
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (next < 0 || headEnd < 0 || headEnd > next) return;
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
      Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
      if (name.find()) {
        parts.put(name.group(1), Arrays.copyOfRange(body, headEnd + 4, next - 2));
        if (type.find()) types.put(name.group(1), type.group(1));
      }
      pos = next;
    }
  }

  private static int indexOf(byte[] a, byte[] b, int from) {
    outer:
    for (int i = from; i <= a.length - b.length; i++) {
      for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
      return i;
    }
    return -1;
  }
}
