/*
 * Asks the server to end a room's live. It sends a termination request package over the room's
 * WebSocket connection and waits up to TERMINATION_RESPONSE_TIMEOUT seconds for a
 * termination-success package, then disconnects. A CountDownLatch links the package listener,
 * which runs when a package arrives, to the waiting onRun thread. A missing response or a send
 * error makes onRun throw, so shouldReRunOnThrowable decides on a retry and onJobFinished is not
 * reached.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import io.reactivex.internal.operators.observable.ObservableBlockingSubscribe;

import com.birbit.android.jobqueue.RetryConstraint;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;
import com.melrofen.wsclassteacher.data.media.WebSocketManager;
import com.melrofen.wsclassteacher.util.GsonProvider;
import com.melrofen.wsclassteacher.util.Holder2;
import com.melrofen.wsclassteacher.util.JobConfigs;
import com.melrofen.wsclassteacher.util.JobFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TerminationJob extends LiveDataJob {
  private static final int TERMINATION_RESPONSE_TIMEOUT = 10; // in seconds
  private static final long serialVersionUID = -5101616646889182958L;
  private static final String TAG = "TerminationJob";
  private final IdentifyPart identity;
  private transient LiveDataService.LiveUploadHelper liveJobServices;

  public TerminationJob(IdentifyPart identity) {
    super(JobFactory.createNetworkJob(identity.getRoomId()));
    this.identity = identity;
  }

  @Override
  protected int getRetryLimit() {
    return Integer.MAX_VALUE;
  }

  @Override
  public void inject(LiveDataService.LiveUploadHelper liveJobServices) {
    this.liveJobServices = liveJobServices;
  }

  @Override
  public void onAdded() {
    liveJobServices.onJobAdded(identity.getRoomId());

    org.b.a.h.b("TerminationJob [%s] is added.", getId());
  }

  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {
    throw new RuntimeException("TerminationJob cannot be canceled");
  }

  @Override
  public void onRun() throws Throwable {
    final String logHead = String.format("TerminationJob [%s] is running: ", getId());

    if (liveJobServices.isLiveValid(identity.getRoomId())) {
      WebSocketManager connection = liveJobServices.getConnection(identity.getRoomId());

      org.b.a.h.b(logHead + "start running...");

      String message = GsonProvider.getGson()
              .toJson(new WscWebSocketPackage(WscWebSocketPackage.TYPE_TERMINATION_REQUEST, identity, null));
      // Count of 1: the first success package releases the wait, and later ones have no further
      // effect.
      CountDownLatch latch = new CountDownLatch(1);
      Holder2<Throwable> holder = new Holder2<>();
      WebSocketManager.PackageListener listener = webSocketPackage -> {
        if (WscWebSocketPackage.TYPE_TERMINATION_SUCCESS == webSocketPackage.getType()) {
          org.b.a.h.b(logHead + "Received Type 34");
          latch.countDown();
        }
      };
      // Registered before the request is sent, so a response that arrives right after the send is
      // not missed.
      connection.addPackageListener(listener);
      connection.configure(identity, TERMINATION_RESPONSE_TIMEOUT);
      org.b.a.h.b(logHead + "Before sending message...");
      try {
        ObservableBlockingSubscribe.subscribe(connection.connectAsync()
                .flatMap(o -> connection.sendMessage(message)));
      } catch (Throwable throwable) {
        // The send error is held rather than thrown here, so the wait below and the listener
        // removal still happen.
        holder.value = throwable;
        org.b.a.h.d(logHead + "thrown when sending message");
        org.b.a.h.a(throwable);
      }
      // Returns false when the time runs out before any success package arrives.
      boolean terminated = latch.await(TERMINATION_RESPONSE_TIMEOUT, TimeUnit.SECONDS);
      connection.removePackageListener(listener);
      // The timeout is checked first. If the send failed and no success came, TimeoutException is
      // thrown and the held error is only logged; if a success came despite a send error, that
      // error is thrown.
      if (!terminated)
        throw new TimeoutException();
      if (holder.value != null)
        throw holder.value;
      org.b.a.h.a("NETWORK_WEB_SOCKET")
              .a(3)
              .a("TerminationJob.onRun: shutdown: disconnect()")
              .h();
      // Reached only after a confirmed success; no other path in onRun disconnects.
      connection.disconnect();
    } else {
      org.b.a.h.b("TerminationJob: Invalid live, might be deleted: " + identity.getRoomId());
    }

    liveJobServices.onJobFinished(identity.getRoomId());
    org.b.a.h.b(logHead + "Finally finished");
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(
          Throwable throwable, int runCount, int maxRunCount) {
    org.b.a.h.d("TerminationJob [%s] shouldReRunOnThrowable: ", getId());
    org.b.a.h.a(throwable);
    return JobConfigs.createDefault();
  }
}
