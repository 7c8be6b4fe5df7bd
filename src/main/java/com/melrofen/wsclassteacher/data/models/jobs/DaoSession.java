/*
 * Per-session container for ProgressDao and LiveDao. The constructor clones each DaoConfig from
 * the master's map so this session's identity scope is its own. It then builds the DAOs on those
 * clones and registers them by entity class.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.data.models.LiveDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

  private final ProgressDao progressDao;
  private final LiveDao liveDao;

  private final DaoConfig progressDaoConfig;
  private final DaoConfig liveDaoConfig;

  public DaoSession(Database db, IdentityScopeType type,
                    Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
    super(db);

    // The map must hold a config for ProgressDao, as DaoMaster's map does, or get returns null and
    // clone throws.
    progressDaoConfig = daoConfigMap.get(ProgressDao.class).clone();
    progressDaoConfig.initIdentityScope(type);

    liveDaoConfig = daoConfigMap.get(LiveDao.class).clone();
    liveDaoConfig.initIdentityScope(type);

    progressDao = new ProgressDao(progressDaoConfig, this);
    liveDao = new LiveDao(liveDaoConfig, this);

    registerDao(Progress.class, progressDao);
    registerDao(Live.class, liveDao);
  }

  /**
   * Empties both identity caches, so later loads read from the database instead of returning
   * cached entity instances.
   */
  public void clear() {
    progressDaoConfig.clearIdentityScope();
    liveDaoConfig.clearIdentityScope();
  }

  public LiveDao getLiveDao() {
    return liveDao;
  }

  public ProgressDao getProgressDao() {
    return progressDao;
  }
}
