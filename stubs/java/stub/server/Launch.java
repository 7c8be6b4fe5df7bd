// Stand-in for the classroom server: binds its three ports and wires the handlers to one State.
package stub.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class Launch {
  private Launch() {
  }

  static void launch(String seedJson) throws Exception {
    int httpPort = Integer.getInteger("stub.http.port", 80);
    State st = new State();
    st.load(seedJson);
    ExecutorService pool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stub-server-http");
      t.setDaemon(true);
      return t;
    });
    HttpsServer https = HttpsServer.create(local(Integer.getInteger("stub.https.port", 443)), 0);
    HttpServer http;
    try {
      https.setHttpsConfigurator(new HttpsConfigurator(tls()));
      http = HttpServer.create(local(httpPort), 0);
    } catch (Exception e) {
      https.stop(0);
      throw e;
    }
    Ws ws = new Ws(Integer.getInteger("stub.ws.port", 8080), st);
    Runnable stop = () -> {
      try {
        ws.stop(1000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      https.stop(0);
      http.stop(0);
      pool.shutdown();
      System.clearProperty(StubServer.RUNNING);
    };
    for (HttpServer s : new HttpServer[] {https, http}) {
      s.createContext("/", new Http(st, stop));
      s.setExecutor(pool);
    }
    // Started from a daemon thread, the servers' own threads are daemons too: the server never keeps a JVM alive.
    Thread starter = new Thread(() -> {
      https.start();
      http.start();
    });
    starter.setDaemon(true);
    starter.start();
    starter.join();
    ws.start();
    if (!ws.started.await(10, TimeUnit.SECONDS) || ws.failure != null) {
      https.stop(0);
      http.stop(0);
      throw new IOException("WebSocket port", ws.failure);
    }
    System.setProperty(StubServer.RUNNING, "http://" + local(httpPort).getAddress().getHostAddress() + ":" + httpPort);
  }

  /** The address to listen on: loopback, or -Dstub.host (another 127.0.0.x) where the hosts file points there. */
  static InetSocketAddress local(int port) {
    String host = System.getProperty("stub.host");
    return host == null ? new InetSocketAddress(InetAddress.getLoopbackAddress(), port) : new InetSocketAddress(host, port);
  }

  /** The certificate the build makes for the app's host names (keytool; see the pom). */
  private static SSLContext tls() throws Exception {
    char[] pass = "changeit".toCharArray();
    KeyStore ks = KeyStore.getInstance(new File(System.getProperty("stub.keystore", "target/stub-server.jks")), pass);
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(ks, pass);
    SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
    ctx.init(kmf.getKeyManagers(), null, null);
    return ctx;
  }
}
