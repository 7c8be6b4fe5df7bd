package com.melrofen.wsclassteacher.data.media;

import a.a.d.e;
import a.a.f_2;
import a.a.g_2;
import a.a.h_2;

import android.os.Handler;
import android.os.Looper;

import com.b.a.a.am;
import com.b.a.a.an;
import com.b.a.a.ap;
import com.b.a.a.ar;
import com.b.a.a.as;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;
import com.melrofen.wsclassteacher.util.GsonProvider;
import com.melrofen.wsclassteacher.util.NoData;
import com.melrofen.wsclassteacher.util.SingletonEnum;
import com.melrofen.wsclassteacher.util.WebSocketLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.b.a.h;

public class WebSocketManager {
    private final ArrayList<StateListener> stateListeners = new ArrayList<>();
    private final ArrayList<PackageListener> packageListeners = new ArrayList<>();
    // 0: disconnected, 1: connecting, 2: connected, 3: authenticating, 4: authenticated
    private int state = 0;
    private int retryCount = 0;
    private boolean keepConnection = false;
    private int maxRetries;
    private am socket;
    private IdentifyPart identifyPart;

    private void setState(int newState) {
        final ArrayList<StateListener> listeners = new ArrayList<>();
        final int oldState;
        synchronized (this) {
            oldState = state;
            state = newState;
            listeners.addAll(stateListeners);
        }
        h.a("NETWORK_WEB_SOCKET").a(3).a("changeState: From %d to %d")
                .a(oldState, newState).h();
        for (StateListener l : listeners) {
            l.onStateChanged(oldState, newState);
        }
    }

    private void dispatchPackage(String json) {
        final WscWebSocketPackage wsPackage = WscWebSocketPackage.fromJson(json);
        new Handler(Looper.getMainLooper()).post(() -> {
            final ArrayList<PackageListener> listeners = new ArrayList<>();
            synchronized (WebSocketManager.this) {
                listeners.addAll(packageListeners);
            }
            for (PackageListener l : listeners) {
                l.onPackageReceived(wsPackage);
            }
        });
    }

    private synchronized void reconnect() throws IOException {
        socket = socket.a().n();
        setState(1);
    }

    public synchronized f_2<Object> connect() {
        if (isConnected()) {
            return f_2.a(NoData.EMPTY);
        }
        if (null == socket) {
            h.a("NETWORK_WEB_SOCKET").a(3).a("startup: Establishing new connection...").h();
            final am ws;
            try {
                ws = (new ar()).a("ws://app.teaching.example:8080/ws/websocketassistant/websck", 5000);
            } catch (IOException e) {
                return f_2.a(e);
            }
            ws.a(new WebSocketLogger());
            ws.a(new an() {
                @Override
                public void a(am websocket, ap response) throws Exception {
                    final boolean reconn;
                    synchronized (WebSocketManager.this) {
                        reconn = keepConnection || (retryCount < maxRetries);
                    }
                    setState(0);
                    if (reconn) {
                        f_2.b(5L, TimeUnit.SECONDS)
                                .a((e<Long>) event -> {
                                    synchronized (WebSocketManager.this) {
                                        if (null != socket) {
                                            ++retryCount;
                                            reconnect();
                                        }
                                    }
                                });
                    } else {
                        h.a("NETWORK_WEB_SOCKET").a(3)
                                .a("onConnectError: A WebSocket connection is down due to exceeded retry").h();
                        h.a("NETWORK_WEB_SOCKET").a(3).a("onConnectError: shutdown: disconnect()").h();
                        disconnect2();
                    }
                }

                @Override
                public void a(am websocket, as serverFrame, as clientFrame, boolean closedByServer) throws Exception {
                    final boolean reconn;
                    synchronized (WebSocketManager.this) {
                        reconn = (null != socket) && (keepConnection || (retryCount < maxRetries));
                    }
                    setState(0);
                    if (reconn) {
                        f_2.b(3L, TimeUnit.SECONDS)
                                .a((e<Long>) event -> {
                                    synchronized (WebSocketManager.this) {
                                        if (null != socket) {
                                            ++retryCount;
                                            reconnect();
                                        }
                                    }
                                });
                    } else {
                        h.a("NETWORK_WEB_SOCKET").a(3)
                                .a("onDisconnected: A WebSocket connection is down due to exceeded retry").h();
                        h.a("NETWORK_WEB_SOCKET").a(3).a("onDisconnected: shutdown: disconnect()").h();
                        disconnect2();
                    }
                }

                @Override
                public void a(am websocket, Map<String, List<String>> headers) throws Exception {
                    setState(2);
                    final String auth = GsonProvider.getGson().a(
                            new WscWebSocketPackage(0, identifyPart, null));
                    sendMessage(auth).a((e<Object>) event -> {
                                h.a("NETWORK_WEB_SOCKET").a(3).a("onConnected: Auth string sent!").h();
                            },
                            (e<Throwable>) err -> {
                                setState(2);
                            });
                    // Drop the connection if authentication does not finish in time
                    f_2.b(7L, TimeUnit.SECONDS)
                            .a((e<Long>) event -> {
                                        final boolean authenticating;
                                        synchronized (WebSocketManager.this) {
                                            authenticating = 3 == state;
                                        }
                                        if (authenticating) {
                                            setState(2);
                                        }
                                    },
                                    (e<Throwable>) err -> {
                                        setState(2);
                                    });
                    setState(3);
                }

                @Override
                public void c(am websocket, as frame) throws Exception {
                    final WscWebSocketPackage wsPackage = WscWebSocketPackage.fromJson(frame.p());
                    if (21 == wsPackage.getType()) {
                        setState(4);
                    }
                }
            });
            ws.a(new an() {
                @Override
                public void a(am websocket, String text) throws Exception {
                    final boolean authenticated;
                    synchronized (WebSocketManager.this) {
                        authenticated = 4 == state;
                    }
                    if (authenticated) {
                        dispatchPackage(text);
                    }
                }
            });
            addStateListener((int oldState, int newState) -> {
                final boolean shouldDisconnect;
                synchronized (WebSocketManager.this) {
                    shouldDisconnect = (3 == oldState) && (2 == newState);
                }
                if (shouldDisconnect) {
                    h.a("NETWORK_WEB_SOCKET").a(3).a("startup: webSocket.disconnect()").h();
                    ws.o();
                }
            });
            ws.n();
            socket = ws;
            setState(1);
            h.a("NETWORK_WEB_SOCKET").a(3).a("startup: New WebSocket connection is starting...").h();
        }
        return f_2.a(new h_2<Object>() {
            @Override
            public void a(g_2<Object> emitter) throws Exception {
                addStateListener(new StateListener() {
                    @Override
                    public void onStateChanged(int oldState, int newState) {
                        if (4 == newState) {
                            synchronized (WebSocketManager.this) {
                                retryCount = 0;
                            }
                            removeStateListener(this);
                            emitter.a(NoData.EMPTY);
                            emitter.A_();
                        } else if (newState == 0) {
                            final boolean reconn;
                            synchronized (WebSocketManager.this) {
                                reconn = (null != socket) && (keepConnection || (retryCount < maxRetries));
                            }
                            if (!reconn) {
                                removeStateListener(this);
                                emitter.a(new RuntimeException("WebSocket already shut down due to too much retry, please retry this job!"));
                            }
                        }
                    }
                });
            }
        });
    }

    public f_2<Object> sendMessage(String json) {
        return f_2.a(new h_2<Object>() {
            @Override
            public void a(g_2<Object> emitter) throws Exception {
                final as frame = as.b(json);
                socket.a(new an() {
                    @Override
                    public void b(am websocket, ap response, as frame1) throws Exception {
                        if (frame1 == frame) {
                            socket.b(this);
                            emitter.a(new RuntimeException("Send error"));
                        }
                    }

                    @Override
                    public void i(am websocket, as frame1) throws Exception {
                        if (frame1 == frame) {
                            socket.b(this);
                            emitter.a(SingletonEnum.INSTANCE);
                            emitter.A_();
                        }
                    }

                    @Override
                    public void j(am websocket, as frame1) throws Exception {
                        if (frame1 == frame) {
                            socket.b(this);
                            emitter.a(new RuntimeException("Unsent because the WebSocket already closed"));
                        }
                    }
                });
                socket.a(frame);
            }
        });
    }

    public synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public synchronized void addPackageListener(PackageListener listener) {
        packageListeners.add(listener);
    }

    public synchronized void keepConnection(IdentifyPart identifyPart) {
        this.identifyPart = identifyPart;
        this.keepConnection = true;
        connect().a((e<Object>) event -> {

                },
                (e<Throwable>) err -> {
                    h.a("NETWORK_WEB_SOCKET").a(6)
                            .a("Exception caught but ignored, since keepConnection is turned on!").h();
                    h.a("NETWORK_WEB_SOCKET").a(6).a(err).h();
                });
    }

    public synchronized void configure(IdentifyPart identifyPart, int maxRetries) {
        this.identifyPart = identifyPart;
        this.maxRetries = 3;
    }

    public synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public synchronized void removePackageListener(PackageListener listener) {
        packageListeners.remove(listener);
    }

    public synchronized boolean isConnected() {
        return 4 == state;
    }

    public f_2<Object> disconnect() {
        return this.connect();
    }

    public synchronized void disconnect2() {
        if (null == socket) {
            return;
        }
        final am ws = socket;
        socket = null;
        ws.o();
    }

    public synchronized void stopKeepConnection() {
        keepConnection = false;
    }

    public interface StateListener {
        void onStateChanged(int oldState, int newState);
    }

    public interface PackageListener {
        void onPackageReceived(WscWebSocketPackage wscWebSocketPackage);
    }
}
