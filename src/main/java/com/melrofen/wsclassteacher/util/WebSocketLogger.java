package com.melrofen.wsclassteacher.util;

import android.util.Log;

import com.b.a.a.ak;
import com.b.a.a.am;
import com.b.a.a.ap;
import com.b.a.a.as;
import com.b.a.a.au;
import com.b.a.a.aw;

import java.util.List;
import java.util.Map;

import org.b.a.h;

/**
 * Each callback logs a fixed event name under NETWORK_WEB_SOCKET. Failure callbacks use ERROR and
 * most add the exception as a second record, while all others use DEBUG.
 */
public class WebSocketLogger implements au {
    /**
     * A constant false, so the three thread callbacks never log. Setting it to true enables them.
     */
    private final boolean verbose = false;

    @Override
    public void a(am webSocket, ak threadType, Thread thread) throws Exception {
        if (verbose)
            h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onThreadCreated").h();
    }

    @Override
    public void b(am webSocket, ak threadType, Thread thread) throws Exception {
        if (verbose)
            h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onThreadStarted").h();
    }

    @Override
    public void c(am webSocket, ak threadType, Thread thread) throws Exception {
        if (verbose)
            h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onThreadStopping").h();
    }

    @Override
    public void a(am webSocket, aw state) throws Exception {
        // Only the event name is written; the new state is not.
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onStateChanged").h();
    }

    @Override
    public void a(am webSocket, Map<String, List<String>> headers) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onConnected").h();
    }

    @Override
    public void a(am webSocket, ap exception) throws Exception {
        // The event name comes first, then the exception as its own record, so the two appear
        // together in order.
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onConnectError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void a(am webSocket, String requestLine, List<String[]> headers) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onSendingHandshake").h();
    }

    @Override
    public void b(am webSocket, ap exception, byte[] data) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onTextMessageError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void c(am webSocket, ap exception) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onUnexpectedError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void a(am webSocket, ap exception, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onFrameError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void b(am webSocket, ap exception, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onSendError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void a(am webSocket, ap exception, List<as> frames) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onMessageError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void a(am webSocket, ap exception, byte[] data) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onMessageDecompressionError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void b(am webSocket, ap exception) throws Exception {
        // This callback writes only the event name and no exception record.
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onError").h();
    }

    @Override
    public void a(am webSocket, String text) throws Exception {
        // The message text itself is not logged, only that one arrived.
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onTextMessage").h();
    }

    @Override
    public void a(am webSocket, byte[] data) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onBinaryMessage").h();
    }

    @Override
    public void a(am webSocket, Throwable cause) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("handleCallbackError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(cause).h();
    }

    @Override
    public void a(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onFrame").h();
    }

    @Override
    public void b(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onContinuationFrame").h();
    }

    @Override
    public void c(am webSocket, as frame) throws Exception {
        // Text frames and sent frames are the only callbacks that add detail, passed as the %s
        // argument.
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onTextFrame: %s").a(new Object[]{frame.p()}).h();
    }

    @Override
    public void d(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onBinaryFrame").h();
    }

    @Override
    public void e(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onCloseFrame").h();
    }

    @Override
    public void f(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onPingFrame").h();
    }

    @Override
    public void g(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onPongFrame").h();
    }

    @Override
    public void h(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onSendingFrame").h();
    }

    @Override
    public void i(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onFrameSent: %s").a(new Object[]{frame.p()}).h();
    }

    @Override
    public void a(am webSocket, as serverFrame, as clientFrame, boolean closedByServer) throws Exception {
        // The frames and the closedByServer flag are not logged.
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onDisconnected").h();
    }

    @Override
    public void j(am webSocket, as frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onFrameUnsent").h();
    }
}
