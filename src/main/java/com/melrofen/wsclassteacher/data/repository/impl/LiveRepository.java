/*
 * Local store of lives and their upload progress, built on the greenDAO session from
 * DatabaseHolder, plus a fetch that merges server data into it. Rooms are looked up by room id,
 * and unknown rooms fall back to defaults or are ignored. fetchLive reads the web cookie, asks
 * WscApiClient for the live, then either inserts it with a new zeroed Progress row or updates the
 * stored copy.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.melrofen.wsclassteacher.data.database.DatabaseHolder;
import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.data.models.LiveDao;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;
import com.melrofen.wsclassteacher.data.models.jobs.ProgressDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class LiveRepository {

    private static LiveRepository instance;
    private final LiveDao liveDao;
    private final ProgressDao progressDao;

    // Query builder debug flags.
    static {
        // These are static greenDAO switches, so once this class loads they turn on SQL and value
        // logging for every query builder in the process.
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }

    /**
     * Needs DatabaseHolder.init to have run, otherwise getSession() is null and this throws.
     */
    private LiveRepository() {
        liveDao = DatabaseHolder.getSession().getLiveDao();
        progressDao = DatabaseHolder.getSession().getProgressDao();
    }

    public static LiveRepository getInstance() {
        if (instance == null) {
            instance = new LiveRepository();
        }
        return instance;
    }

    public int getLiveStatus(String roomId) {
        Live live = findLiveByRoomId(roomId);
        if (live != null) {
            return live.getStatus();
        }
        // A room with no stored row reports the unstarted status.
        return Live.LIVE_STATUS_UNSTARTED;
    }

    public void updateProgress(Progress progress) {
        progressDao.update(progress);
    }

    /**
     * Does nothing when the room is not stored; otherwise writes the new status through the
     * entity's own update.
     */
    public void setLiveStatus(String roomId, int status) {
        Live live = findLiveByRoomId(roomId);
        if (live != null) {
            live.setStatus(status);
            live.update();
        }
    }

    // Lives with status 2 whose user is either unset or the given one.
    public List<Live> getLivesByUser(String userId) {
        QueryBuilder<Live> builder = liveDao.queryBuilder();
        return builder.where(LiveDao.Properties.Status.eq(Live.LIVE_STATUS_TERMINATED),
                new WhereCondition[]{builder.or(LiveDao.Properties.UserId.isNull(),
                        LiveDao.Properties.UserId.eq(userId), new WhereCondition[0])}
        ).list();
    }

    /**
     * greenDAO's unique() returns null when nothing matches and throws when more than one row has
     * this room id.
     */
    public Live findLiveByRoomId(String roomId) {
        return liveDao.queryBuilder().where(LiveDao.Properties.RoomId.eq(roomId)).unique();
    }

    public Observable<Live> fetchLive(String roomId) {
        // The cookie is read on the calling thread when fetchLive is called, before the returned
        // Observable is subscribed.
        String htmlCookie = WebCookieStore.getInstance().getCookie("https://app.example/");
        return WscApiClient.getInstance().getLive(htmlCookie, roomId).map(live2 -> {
            Live live3 = findLiveByRoomId(roomId);
            // First fetch of a room: a Progress row starting at 0/0 is inserted first so it has an
            // id, then attached to the live before the live itself is inserted.
            if (live3 == null) {
                Progress progress = new Progress();
                progress.setFinished(0);
                progress.setTotal(0);
                progressDao.insert(progress);
                live2.setUploadProgress(progress);
                liveDao.insert(live2);
                return live2;
            }
            // For a known room only name, user, replay path, keynotes and begin time are
            // refreshed; the stored status and progress are kept.
            live3.setName(live2.getName());
            live3.setUserId(live2.getUserId());
            live3.setReplayMp3Path(live2.getReplayMp3Path());
            live3.setKeynotes(live2.getKeynotes());
            live3.setBeginTime(live2.getBeginTime());
            live3.update();
            return live3;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Does nothing for an unknown room id.
     */
    public void deleteLive(String roomId) {
        Live live = findLiveByRoomId(roomId);
        if (live != null) {
            live.delete();
        }
    }

}
