/*
 * Holds captured PCM audio as a list of short-sample buffers plus start and end times, which
 * TeachingLiveData uses to stamp segments and name the output MP3.
 */
package com.melrofen.wsclassteacher.data.models;

import java.beans.ConstructorProperties;
import java.util.ArrayList;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class RecordRawAudio extends RawAudio {
  @ConstructorProperties({ "pcm", "start", "end" })
  public RecordRawAudio(ArrayList<short[]> pcm, long start, long end) {
    this.pcm = pcm;
    this.start = start;
    this.end = end;
  }

  private ArrayList<short[]> pcm;
  private long start;
  private long end;
}
