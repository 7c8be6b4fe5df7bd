// Stand-in for the classroom server: its WebSocket end (ws://app.teaching.example:8080/ws/websocketassistant/websck).
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Packages are JSON objects {type, userId, username, roomId, message, sendingType}. A client first identifies
 * (type 0, answered by 21); after that every package it sends is kept for its room, and: a comment (1) goes to the
 * room's other clients, a termination request (31) is answered by 34 and ends the course, block/unblock comments
 * (100/101) go to the whole room. The online count (41) goes to the room whenever someone joins or leaves.
 * A test may hold the next n termination requests: they are kept but get no 34 and end nothing.
 */
final class Ws extends WebSocketServer {
  static final String PATH = "/ws/websocketassistant/websck";
  private final State st;
  final CountDownLatch started = new CountDownLatch(1);
  volatile Exception failure;

  Ws(int port, State st) {
    super(Launch.local(port));
    this.st = st;
    setReuseAddr(true);
    setDaemon(true);
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    if (!PATH.equals(handshake.getResourceDescriptor())) conn.close(CloseFrame.POLICY_VALIDATION, "No WebSocket here");
  }

  @Override
  public synchronized void onMessage(WebSocket conn, String text) {
    JsonObject pkg = JsonParser.parseString(text).getAsJsonObject();
    int type = pkg.get("type").getAsInt();
    JsonObject who = conn.getAttachment();
    if (type == 0) {
      who = new JsonObject();
      for (String k : new String[] {"userId", "username", "roomId"}) if (pkg.has(k)) who.add(k, pkg.get(k));
      conn.setAttachment(who);
    }
    if (who == null || !who.has("roomId")) return;
    String room = who.get("roomId").getAsString();
    st.receive(room, pkg);
    switch (type) {
      case 0:
        conn.send(reply(21, who).toString());
        sendCount(room);
        break;
      case 1:
        for (String k : new String[] {"userId", "username"}) if (who.has(k)) pkg.add(k, who.get(k));
        for (WebSocket c : room(room)) if (c != conn) c.send(pkg.toString());
        break;
      case 31:
        if (st.holdTerminations.getAndUpdate(n -> Math.max(0, n - 1)) > 0) break;
        st.endCourse(room);
        conn.send(reply(34, who).toString());
        break;
      case 100:
      case 101:
        for (WebSocket c : room(room)) c.send(reply(type, who).toString());
        break;
      default:
    }
  }

  @Override
  public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
    JsonObject who = conn.getAttachment();
    if (who != null && who.has("roomId")) sendCount(who.get("roomId").getAsString());
  }

  @Override
  public void onError(WebSocket conn, Exception ex) {
    if (conn == null) {
      failure = ex;
      started.countDown();
    } else {
      ex.printStackTrace();
    }
  }

  @Override
  public void onStart() {
    started.countDown();
  }

  private static JsonObject reply(int type, JsonObject who) {
    JsonObject r = who.deepCopy();
    r.addProperty("type", type);
    return r;
  }

  /** The identified clients of a room (a closed client is no longer among the connections). */
  private Set<WebSocket> room(String room) {
    Set<WebSocket> in = new HashSet<>();
    for (WebSocket c : getConnections()) {
      JsonObject who = c.getAttachment();
      if (who != null && who.has("roomId") && room.equals(who.get("roomId").getAsString()) && c.isOpen()) in.add(c);
    }
    return in;
  }

  /** Online people: the distinct users among the room's clients. */
  private void sendCount(String room) {
    Set<WebSocket> in = room(room);
    Set<String> people = new HashSet<>();
    for (WebSocket c : in) {
      JsonObject who = c.getAttachment();
      people.add(who.has("userId") && !who.get("userId").isJsonNull() ? who.get("userId").getAsString() : "conn:" + c.hashCode());
    }
    JsonObject num = new JsonObject();
    num.addProperty("num", people.size());
    st.online(room, people.size());
    JsonObject p = new JsonObject();
    p.addProperty("type", 41);
    p.addProperty("roomId", room);
    p.add("message", num);
    for (WebSocket c : in) c.send(p.toString());
  }
}
