/*
 * Live data that turns into a TerminationJob for its identity; each getLiveDataJob call builds a
 * new job from the current id field.
 */
package com.melrofen.wsclassteacher.data.models;

import com.melrofen.wsclassteacher.data.models.jobs.LiveDataJob;
import com.melrofen.wsclassteacher.data.models.jobs.TerminationJob;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TerminationLiveData extends LiveData {
  private IdentifyPart id;

  @Override
  public LiveDataJob getLiveDataJob() {
    return new TerminationJob(id);
  }
}
