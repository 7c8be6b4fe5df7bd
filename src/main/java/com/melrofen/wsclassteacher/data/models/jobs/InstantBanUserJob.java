/*
 * Job that bans one user in a live room over the room's WebSocket. onRun checks that the room is
 * still valid, builds a ban payload for bannedUnionId and wraps it as either a
 * disable-send-message or a ban-audience package. It then connects and sends, blocking until that
 * chain ends. Dependencies arrive through inject, which must run before onRun.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import io.reactivex.internal.operators.observable.ObservableBlockingSubscribe;

import com.birbit.android.jobqueue.RetryConstraint;
import com.melrofen.wsclassteacher.util.GsonProvider;
import com.melrofen.wsclassteacher.util.JobFactory;
import com.melrofen.wsclassteacher.util.JobConfigs;
import com.melrofen.wsclassteacher.data.media.WebSocketManager;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.BanAudienceData;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;

import org.b.a.h;

public class InstantBanUserJob extends LiveDataJob {

  private static final String TAG = "InstantBanUserJob";

  /**
   * Kept fixed so persisted instances of this job stay readable after recompiling.
   */
  private static final long serialVersionUID = -5371403345514724469L;

  private final IdentifyPart identity;
  private final String bannedUnionId;

  private final int banType;

  /**
   * Transient, so it is not persisted with the job and is null after deserialization until inject
   * sets it again.
   */
  private transient LiveDataService.LiveUploadHelper liveJobServices;

  public InstantBanUserJob(IdentifyPart identity, String bannedUnionId, int banType) {
    // The job params are built from the room id.
    super(JobFactory.createLocalJob(identity.getRoomId()));
    this.identity = identity;
    this.bannedUnionId = bannedUnionId;
    this.banType = banType;
  }

  @Override
  public void onAdded() {
  }

  @Override
  public void onRun() throws Throwable {
    // A room that is no longer valid ends the run without sending anything.
    if (!liveJobServices.isLiveValid(identity.getRoomId())) {
      h.b(TAG + ": Invalid live, might be deleted: " + identity.getRoomId());
      return;
    }

    WebSocketManager socket = liveJobServices.getConnection(identity.getRoomId());
    BanAudienceData data = new BanAudienceData();
    data.setFlag(true);
    data.setUserId(bannedUnionId);

    String json = null;
    // Only TYPE_DISABLE_SENDMSG selects that package; any other banType value, known or not, sends
    // TYPE_BAN_AUDIENCE.
    if (banType == WscWebSocketPackage.TYPE_DISABLE_SENDMSG) {
      json = GsonProvider.getGson().toJson(new WscWebSocketPackage(
          WscWebSocketPackage.TYPE_DISABLE_SENDMSG,
          identity,
          data));
    } else {
      json = GsonProvider.getGson().toJson(new WscWebSocketPackage(
          WscWebSocketPackage.TYPE_BAN_AUDIENCE,
          identity,
          data));
    }

    socket.configure(identity, 10);

    String finalJson = json;
    // Blocks the job thread until the connect-then-send chain terminates, so onRun returns only
    // after the send has finished.
    ObservableBlockingSubscribe.subscribe(
        socket.connectAsync()
            .flatMap(id -> socket.sendMessage(finalJson))
    );
  }

  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {
    // Throws for every cancel reason, unlike InstantBlockRoomCommentJob, whose onCancel does
    // nothing.
    throw new RuntimeException("InstantBanUserJob cannot be canceled");
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
    // Returns the same default constraint for every throwable and run count.
    return JobConfigs.createDefault();
  }

  @Override
  public void inject(LiveDataService.LiveUploadHelper liveJobServices) {
    this.liveJobServices = liveJobServices;
  }
}
