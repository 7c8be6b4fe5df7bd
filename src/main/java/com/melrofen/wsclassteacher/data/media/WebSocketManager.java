/*
 * Maintains one WebSocket connection with identify-based authentication, timed retries and fan-out
 * to listeners. connectAsync builds the socket and its listeners once, and the connection then
 * moves through states 0 to 4 via setState, which notifies state listeners outside the lock. On
 * connect it sends an identify package built from identifyPart, moves to 3, and reaches 4 only
 * when an identify response arrives. Text messages reach package listeners only in state 4. A
 * failed or dropped connection is retried after a delay while keepConnection is on or retryCount
 * is below maxRetries, and closeSocket nulls the socket so no retry goes ahead.
 */
package com.melrofen.wsclassteacher.data.media;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.os.Handler;
import android.os.Looper;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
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
    /**
     * Consecutive failed attempts; reset to 0 only when a connectAsync subscriber sees state 4.
     */
    private int retryCount = 0;
    /**
     * When true, retries continue regardless of maxRetries.
     */
    private boolean keepConnection = false;
    /**
     * Defaults to 0, so without configure a failed connection is retried only while keepConnection
     * is on.
     */
    private int maxRetries;
    private WebSocket socket;
    private IdentifyPart identifyPart;

    /**
     * Swaps the state and snapshots the listeners under the lock, then notifies outside it, so a
     * listener may remove itself or call synchronized methods during the callback. Notifications
     * run on the calling thread, which may be a socket callback thread.
     */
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

    /**
     * Parses on the calling thread, then posts delivery to the main looper so package listeners
     * always run there; the listener list is copied at delivery time.
     */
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

    /**
     * recreate in this library builds a new socket that carries over the old one's settings and
     * listeners, which is why listeners are attached only once in connectAsync.
     */
    private synchronized void reconnect() throws IOException {
        socket = socket.recreate().connectAsynchronously();
        setState(1);
    }

    /**
     * Returns a single value at once when already authenticated. Otherwise the first call builds
     * and starts the socket, while later calls during a connection attempt reuse it. The returned
     * Observable emits once and completes on reaching 4, and errors when the state drops to 0 with
     * no retry left.
     */
    public synchronized Observable<Object> connectAsync() {
        if (isConnected()) {
            return Observable.just(NoData.EMPTY);
        }
        // Socket and listeners are built only while socket is null; closeSocket resets it so the
        // next call builds a fresh one.
        if (null == socket) {
            h.a("NETWORK_WEB_SOCKET").a(3).a("startup: Establishing new connection...").h();
            final WebSocket ws;
            try {
                // The 5000 is this factory's connect timeout in milliseconds.
                ws = (new WebSocketFactory()).createSocket("ws://app.teaching.example:8080/ws/websocketassistant/websck", 5000);
            } catch (IOException e) {
                return Observable.error(e);
            }
            ws.addListener(new WebSocketLogger());
            ws.addListener(new WebSocketAdapter() {
                @Override
                public void onConnectError(WebSocket websocket, WebSocketException response) throws Exception {
                    final boolean reconn;
                    synchronized (WebSocketManager.this) {
                        // With maxRetries 3 and keepConnection off, failures see retryCount 0, 1
                        // and 2 and retry, but the fourth sees 3 and closes instead.
                        reconn = keepConnection || (retryCount < maxRetries);
                    }
                    // setState runs before the timer fires, so a subscriber reacting to 0 decides
                    // with the same retryCount as this check.
                    setState(0);
                    if (reconn) {
                        // Retries after 5 seconds; if closeSocket ran in the meantime, socket is
                        // null and the retry is dropped.
                        Observable.timer(5L, TimeUnit.SECONDS)
                                .subscribe(event -> {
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
                        closeSocket();
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverFrame, WebSocketFrame clientFrame, boolean closedByServer) throws Exception {
                    final boolean reconn;
                    synchronized (WebSocketManager.this) {
                        // A null socket means closeSocket ended the connection on purpose, so no
                        // retry is scheduled.
                        reconn = (null != socket) && (keepConnection || (retryCount < maxRetries));
                    }
                    setState(0);
                    if (reconn) {
                        // Retries a dropped connection after 3 seconds, sooner than the 5 seconds
                        // used after a failed connect.
                        Observable.timer(3L, TimeUnit.SECONDS)
                                .subscribe(event -> {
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
                        closeSocket();
                    }
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    // Order: state 2, send the identify package, arm a 7-second timeout, then
                    // state 3; the send-error and timeout paths fall back to 2, which the
                    // connectAsync state listener turns into a disconnect when coming from 3.
                    setState(2);
                    final String auth = GsonProvider.getGson().toJson(
                            new WscWebSocketPackage(WscWebSocketPackage.TYPE_IDENTIFY, identifyPart, null));
                    sendMessage(auth).subscribe(event -> {
                                h.a("NETWORK_WEB_SOCKET").a(3).a("onConnected: Auth string sent!").h();
                            },
                            err -> {
                                setState(2);
                            });
                    // Drop the connection if authentication does not finish in time
                    Observable.timer(7L, TimeUnit.SECONDS)
                            .subscribe(event -> {
                                        final boolean authenticating;
                                        synchronized (WebSocketManager.this) {
                                            // Still 3 after 7 seconds means no identify response
                                            // arrived; moving to 2 triggers the disconnect
                                            // listener.
                                            authenticating = 3 == state;
                                        }
                                        if (authenticating) {
                                            setState(2);
                                        }
                                    },
                                    err -> {
                                        setState(2);
                                    });
                    setState(3);
                }

                @Override
                public void onTextFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
                    // Only the identify response changes state here; delivery to package listeners
                    // is done by the second adapter.
                    final WscWebSocketPackage wsPackage = WscWebSocketPackage.fromJson(frame.getPayloadText());
                    if (WscWebSocketPackage.TYPE_IDENTIFY_RESPONSE == wsPackage.getType()) {
                        setState(4);
                    }
                }
            });
            ws.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String text) throws Exception {
                    // Anything received before state 4 is dropped rather than queued.
                    final boolean authenticated;
                    synchronized (WebSocketManager.this) {
                        authenticated = 4 == state;
                    }
                    if (authenticated) {
                        dispatchPackage(text);
                    }
                }
            });
            // Registered once per socket build; a fall from 3 to 2 closes the current connection,
            // and the following onDisconnected decides whether to retry.
            addStateListener((int oldState, int newState) -> {
                final boolean shouldDisconnect;
                // reconnect replaces the socket, so the current one is disconnected, not ws
                final WebSocket current;
                synchronized (WebSocketManager.this) {
                    shouldDisconnect = (3 == oldState) && (2 == newState);
                    current = socket;
                }
                if (shouldDisconnect && null != current) {
                    h.a("NETWORK_WEB_SOCKET").a(3).a("startup: webSocket.disconnect()").h();
                    current.disconnect();
                }
            });
            // socket is assigned after connecting starts, but this method holds the lock, and the
            // callbacks that touch socket or state take the same lock, so they wait until it is
            // set.
            ws.connectAsynchronously();
            socket = ws;
            setState(1);
            h.a("NETWORK_WEB_SOCKET").a(3).a("startup: New WebSocket connection is starting...").h();
        }
        // Nothing happens until subscription; each subscriber adds its own listener, which removes
        // itself after its single terminal event so later state changes do not reach it.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                addStateListener(new StateListener() {
                    @Override
                    public void onStateChanged(int oldState, int newState) {
                        if (4 == newState) {
                            synchronized (WebSocketManager.this) {
                                // Success restores the full retry budget for the next drop.
                                retryCount = 0;
                            }
                            removeStateListener(this);
                            emitter.onNext(NoData.EMPTY);
                            emitter.onComplete();
                        } else if (newState == 0) {
                            final boolean reconn;
                            synchronized (WebSocketManager.this) {
                                reconn = (null != socket) && (keepConnection || (retryCount < maxRetries));
                            }
                            if (!reconn) {
                                removeStateListener(this);
                                emitter.onError(new RuntimeException("WebSocket already shut down due to too much retry, please retry this job!"));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Completes when the library reports this exact frame sent, and errors when it reports a send
     * error or that the frame stayed unsent. The per-call listener compares frames by identity and
     * removes itself on the first matching outcome. It uses whichever socket is current at
     * subscription time.
     */
    public Observable<Object> sendMessage(String json) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                final WebSocketFrame frame = WebSocketFrame.createTextFrame(json);
                socket.addListener(new WebSocketAdapter() {
                    @Override
                    public void onSendError(WebSocket websocket, WebSocketException response, WebSocketFrame frame1) throws Exception {
                        if (frame1 == frame) {
                            socket.removeListener(this);
                            emitter.onError(new RuntimeException("Send error"));
                        }
                    }

                    @Override
                    public void onFrameSent(WebSocket websocket, WebSocketFrame frame1) throws Exception {
                        if (frame1 == frame) {
                            socket.removeListener(this);
                            emitter.onNext(SingletonEnum.INSTANCE);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame1) throws Exception {
                        if (frame1 == frame) {
                            socket.removeListener(this);
                            emitter.onError(new RuntimeException("Unsent because the WebSocket already closed"));
                        }
                    }
                });
                socket.sendFrame(frame);
            }
        });
    }

    /**
     * Listeners are kept in a list, so adding the same one twice makes it fire twice, and remove
     * drops only one occurrence.
     */
    public synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public synchronized void addPackageListener(PackageListener listener) {
        packageListeners.add(listener);
    }

    /**
     * Turns on unlimited retries and starts connecting; errors from connectAsync are only logged
     * because retries carry on while keepConnection stays on.
     */
    public synchronized void keepConnection(IdentifyPart identifyPart) {
        this.identifyPart = identifyPart;
        this.keepConnection = true;
        connectAsync().subscribe(event -> {

                },
                err -> {
                    h.a("NETWORK_WEB_SOCKET").a(6)
                            .a("Exception caught but ignored, since keepConnection is turned on!").h();
                    h.a("NETWORK_WEB_SOCKET").a(6).a(err).h();
                });
    }

    /**
     * Only stores the values, which take effect on the next identify send or retry decision.
     */
    public synchronized void configure(IdentifyPart identifyPart, int maxRetries) {
        this.identifyPart = identifyPart;
        this.maxRetries = maxRetries;
    }

    public synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public synchronized void removePackageListener(PackageListener listener) {
        packageListeners.remove(listener);
    }

    /**
     * Connected here means authenticated (state 4), not merely an open socket.
     */
    public synchronized boolean isConnected() {
        return 4 == state;
    }

    public void disconnect() {
        closeSocket();
    }

    /**
     * Nulls socket before disconnecting, so the callbacks that follow see a closed manager and no
     * retry goes ahead; a second call does nothing.
     */
    public synchronized void closeSocket() {
        if (null == socket) {
            return;
        }
        final WebSocket ws = socket;
        socket = null;
        ws.disconnect();
    }

    /**
     * Only clears the flag; an open connection stays up, and later drops fall back to the
     * maxRetries limit.
     */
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
