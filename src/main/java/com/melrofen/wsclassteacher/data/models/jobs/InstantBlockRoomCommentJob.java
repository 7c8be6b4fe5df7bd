/*
 * Job that turns room-wide commenting off or on over the room's WebSocket. onRun skips rooms that
 * are no longer valid and picks the block or unblock package type from the blocked flag. It sends
 * that package with no payload after connecting, blocking until the send chain ends. The helper is
 * supplied through inject because it is not persisted.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import io.reactivex.internal.operators.observable.ObservableBlockingSubscribe;

import com.birbit.android.jobqueue.RetryConstraint;
import com.melrofen.wsclassteacher.util.GsonProvider;
import com.melrofen.wsclassteacher.util.JobFactory;
import com.melrofen.wsclassteacher.util.JobConfigs;
import com.melrofen.wsclassteacher.data.media.WebSocketManager;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;

import org.b.a.h;

public class InstantBlockRoomCommentJob extends LiveDataJob {

  private static final long serialVersionUID = 6031102874500859286L;

  private final IdentifyPart identity;
  private final boolean blocked;

  /**
   * Transient, so it is absent after deserialization until inject is called.
   */
  private transient LiveDataService.LiveUploadHelper liveJobServices;

  public InstantBlockRoomCommentJob(IdentifyPart identity, boolean blocked) {
    super(JobFactory.createLocalJob(identity.getRoomId()));
    this.identity = identity;
    this.blocked = blocked;
  }

  @Override
  public void onAdded() {
  }

  @Override
  public void onRun() throws Throwable {
    if (!liveJobServices.isLiveValid(identity.getRoomId())) {
      h.b("InstantBlockRoomCommentJob: Invalid live, might be deleted: " + identity.getRoomId());
      return;
    }

    WebSocketManager socket = liveJobServices.getConnection(identity.getRoomId());

    // blocked true sends TYPE_BLOCK_ROOM_COMMENT and false sends TYPE_UNBLOCK_ROOM_COMMENT; the
    // identity alone names the room, and the data is null.
    String json = GsonProvider.getGson().toJson(new WscWebSocketPackage(
        blocked ? WscWebSocketPackage.TYPE_BLOCK_ROOM_COMMENT : WscWebSocketPackage.TYPE_UNBLOCK_ROOM_COMMENT,
        identity,
        null));

    socket.configure(identity, 10);
    ObservableBlockingSubscribe.subscribe(
        socket.connectAsync()
            .flatMap(id -> socket.sendMessage(json))
    );
  }

  /**
   * Cancellation is ignored here.
   */
  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {

  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
    // Every failure gets the shared default retry constraint.
    return JobConfigs.createDefault();
  }

  @Override
  public void inject(LiveDataService.LiveUploadHelper liveJobServices) {
    this.liveJobServices = liveJobServices;
  }
}
