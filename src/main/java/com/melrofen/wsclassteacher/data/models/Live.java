/*
 * Holds one live-class row for greenDAO. The seven fields taken by the full constructor map to
 * lives_v3 columns, while beginTime, keynotes and uploadAllowed exist only in memory. LiveDao
 * attaches a DaoSession through __setDaoSession, which also supplies myDao. delete, refresh and
 * update need that DAO, and getUploadProgress needs the session to load the linked Progress by
 * uploadProgressId. The Progress is cached along with the key it was loaded for and is reloaded
 * when uploadProgressId changes.
 */
package com.melrofen.wsclassteacher.data.models;

import com.melrofen.wsclassteacher.data.models.jobs.DaoSession;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;

import java.util.ArrayList;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "lives_v3".
 */
public class Live {

    /**
     * Values for status. The column is a nullable Integer, so a row may also hold null or any
     * other number.
     */
    public static final int LIVE_STATUS_UNSTARTED = 0;
    public static final int LIVE_STATUS_STARTED = 1;
    public static final int LIVE_STATUS_TERMINATED = 2;


    /**
     * Primary key; it stays null until LiveDao inserts the row and writes the row id back.
     */
    private Long _id;
    private String roomId;
    private Long beginTime;

    private String userId;
    private String name;
    private Integer status;
    private String replayMp3Path;

    private ArrayList<Keynote> keynotes = new ArrayList<>();
    /**
     * Not a column. LiveDataService.listLives sets it from the room mark each time lives are
     * listed.
     */
    private Boolean uploadAllowed;

    /**
     * Foreign key into the progress table. getUploadProgress compares it with the resolved key to
     * decide whether to reload.
     */
    private Long uploadProgressId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LiveDao myDao;

    private Progress uploadProgress;
    /**
     * Id that the cached uploadProgress belongs to; null means nothing has been resolved yet.
     */
    private transient Long uploadProgress__resolvedKey;

    public Live() {
    }

    /**
     * Parameters follow the column order that LiveDao.readEntity reads, from _id to
     * uploadProgressId. Fields that are not columns keep their defaults.
     */
    public Live(Long _id, String roomId, String userId, String name, Integer status, String replayMp3Path, Long uploadProgressId) {
        this._id = _id;
        this.roomId = roomId;
        this.userId = userId;
        this.name = name;
        this.status = status;
        this.replayMp3Path = replayMp3Path;
        this.uploadProgressId = uploadProgressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity for delete, refresh and
        // update.
        myDao = daoSession != null ? daoSession.getLiveDao() : null;
    }

    public Long getBeginTime() {
        return this.beginTime;
    }

    public void setBeginTime(Long beginTime) {
        this.beginTime = beginTime;
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Returns the list itself, so changes made through it affect this entity. The list is not one
     * of LiveDao's columns.
     */
    public ArrayList<Keynote> getKeynotes() {
        return keynotes;
    }

    public LiveDao getMyDao() {
        return myDao;
    }

    public String getName() {
        return name;
    }

    public String getReplayMp3Path() {
        return replayMp3Path;
    }

    public String getRoomId() {
        return roomId;
    }

    public Integer getStatus() {
        return status;
    }

    public Boolean getUploadAllowed() {
        return uploadAllowed;
    }

    /** To-one relationship, resolved on first access. */
    public Progress getUploadProgress() {
        Long __key = this.uploadProgressId;
        // Example: with resolved key 5 and uploadProgressId changed to 7, the next call loads
        // Progress 7. With both null the load runs on every call, since a null key never counts as
        // resolved.
        if (uploadProgress__resolvedKey == null || !uploadProgress__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Progress uploadProgressNew = daoSession.getProgressDao().load(__key);
            // The Progress and its key are swapped together under the entity's lock; the DAO load
            // itself runs outside the lock.
            synchronized (this) {
                uploadProgress = uploadProgressNew;
                uploadProgress__resolvedKey = __key;
            }
        }
        return uploadProgress;
    }

    public Long getUploadProgressId() {
        return uploadProgressId;
    }

    public Long getUploadProgress__resolvedKey() {
        return uploadProgress__resolvedKey;
    }

    public String getUserId() {
        return userId;
    }

    public Long get_id() {
        return _id;
    }

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public void setKeynotes(ArrayList<Keynote> keynotes) {
        this.keynotes = keynotes;
    }

    public void setMyDao(LiveDao myDao) {
        this.myDao = myDao;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReplayMp3Path(String replayMp3Path) {
        this.replayMp3Path = replayMp3Path;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUploadAllowed(Boolean uploadAllowed) {
        this.uploadAllowed = uploadAllowed;
    }

    /** To-one relationship, set field primary key known. */
    public void setUploadProgress(Progress uploadProgress) {
        // Sets the object, its id and the resolved key together, so the next getUploadProgress
        // returns it without a DAO load. Passing null clears the id as well.
        synchronized (this) {
            this.uploadProgress = uploadProgress;
            uploadProgressId = uploadProgress == null ? null : uploadProgress.get_id();
            uploadProgress__resolvedKey = uploadProgressId;
        }
    }

    /**
     * Changing only the id leaves the cached Progress in place until the next getUploadProgress
     * notices the key mismatch.
     */
    public void setUploadProgressId(Long uploadProgressId) {
        this.uploadProgressId = uploadProgressId;
    }

    public void setUploadProgress__resolvedKey(Long uploadProgress__resolvedKey) {
        this.uploadProgress__resolvedKey = uploadProgress__resolvedKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
