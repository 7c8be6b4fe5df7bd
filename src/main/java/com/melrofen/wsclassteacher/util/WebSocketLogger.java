/*
 * Implements the WebSocketListener interface; each callback builds a chain on h with the tag
 * NETWORK_WEB_SOCKET, an android.util.Log level and the callback's name. Normal events use DEBUG
 * and failure callbacks use ERROR, and most failure callbacks follow the name with a second chain
 * carrying the exception. The three thread callbacks build their chain only when verbose is true.
 * Only onTextFrame and onFrameSent add payload text, as the argument for "%s".
 */
package com.melrofen.wsclassteacher.util;

import android.util.Log;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketListener;
import com.neovisionaries.ws.client.WebSocketState;

import java.util.List;
import java.util.Map;

import org.b.a.h;

public class WebSocketLogger implements WebSocketListener {
    /**
     * Fixed at false, so the thread lifecycle callbacks never build their chains; setting it to
     * true makes all three run theirs.
     */
    private final boolean verbose = false;

    @Override
    public void onThreadCreated(WebSocket webSocket, ThreadType threadType, Thread thread) throws Exception {
        if (verbose)
            h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onThreadCreated").h();
    }

    @Override
    public void onThreadStarted(WebSocket webSocket, ThreadType threadType, Thread thread) throws Exception {
        if (verbose)
            h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onThreadStarted").h();
    }

    @Override
    public void onThreadStopping(WebSocket webSocket, ThreadType threadType, Thread thread) throws Exception {
        if (verbose)
            h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onThreadStopping").h();
    }

    /**
     * The new state is not passed on; only the callback name is.
     */
    @Override
    public void onStateChanged(WebSocket webSocket, WebSocketState state) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onStateChanged").h();
    }

    @Override
    public void onConnected(WebSocket webSocket, Map<String, List<String>> headers) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onConnected").h();
    }

    @Override
    public void onConnectError(WebSocket webSocket, WebSocketException exception) throws Exception {
        // Failure callbacks build two ERROR chains: the callback name first, then the exception
        // itself.
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onConnectError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void onSendingHandshake(WebSocket webSocket, String requestLine, List<String[]> headers) throws Exception {
        // The request line and headers are not passed on, only the callback name.
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onSendingHandshake").h();
    }

    @Override
    public void onTextMessageError(WebSocket webSocket, WebSocketException exception, byte[] data) throws Exception {
        // data holds the raw bytes that could not be turned into text; they are not passed on.
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onTextMessageError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void onUnexpectedError(WebSocket webSocket, WebSocketException exception) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onUnexpectedError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void onFrameError(WebSocket webSocket, WebSocketException exception, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onFrameError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void onSendError(WebSocket webSocket, WebSocketException exception, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onSendError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void onMessageError(WebSocket webSocket, WebSocketException exception, List<WebSocketFrame> frames) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onMessageError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void onMessageDecompressionError(WebSocket webSocket, WebSocketException exception, byte[] data) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onMessageDecompressionError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(exception).h();
    }

    @Override
    public void onError(WebSocket webSocket, WebSocketException exception) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("onError").h();
    }

    /**
     * The message text is not passed here; text payloads reach h only through onTextFrame and
     * onFrameSent.
     */
    @Override
    public void onTextMessage(WebSocket webSocket, String text) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onTextMessage").h();
    }

    @Override
    public void onBinaryMessage(WebSocket webSocket, byte[] data) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onBinaryMessage").h();
    }

    /**
     * Reached when another listener callback throws; the cause goes in the second chain.
     */
    @Override
    public void handleCallbackError(WebSocket webSocket, Throwable cause) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a("handleCallbackError").h();
        h.a("NETWORK_WEB_SOCKET").a(Log.ERROR).a(cause).h();
    }

    /**
     * One incoming text frame reaches both onFrame and onTextFrame, so each yields two DEBUG
     * chains.
     */
    @Override
    public void onFrame(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onFrame").h();
    }

    @Override
    public void onContinuationFrame(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onContinuationFrame").h();
    }

    @Override
    public void onTextFrame(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        // The frame's payload text is the single argument for the "%s" placeholder.
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onTextFrame: %s").a(new Object[]{frame.getPayloadText()}).h();
    }

    @Override
    public void onBinaryFrame(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onBinaryFrame").h();
    }

    @Override
    public void onCloseFrame(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onCloseFrame").h();
    }

    /**
     * Ping frames pass only the callback name, one DEBUG chain each.
     */
    @Override
    public void onPingFrame(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onPingFrame").h();
    }

    @Override
    public void onPongFrame(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onPongFrame").h();
    }

    @Override
    public void onSendingFrame(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        // Runs before a frame is written, whereas onFrameSent runs afterwards and also passes the
        // payload text.
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onSendingFrame").h();
    }

    @Override
    public void onFrameSent(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        // Same format as onTextFrame, but for every frame sent, so the payload of control and
        // binary frames is also read with getPayloadText.
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onFrameSent: %s").a(new Object[]{frame.getPayloadText()}).h();
    }

    /**
     * Neither the close frames nor closedByServer are passed on.
     */
    @Override
    public void onDisconnected(WebSocket webSocket, WebSocketFrame serverFrame, WebSocketFrame clientFrame, boolean closedByServer) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onDisconnected").h();
    }

    @Override
    public void onFrameUnsent(WebSocket webSocket, WebSocketFrame frame) throws Exception {
        h.a("NETWORK_WEB_SOCKET").a(Log.DEBUG).a("onFrameUnsent").h();
    }
}
