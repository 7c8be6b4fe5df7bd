/*
 * Describes audio to be cut from an existing MP3 file rather than captured live, with separate
 * bounds for the audio range and for the segment timeline.
 */
package com.melrofen.wsclassteacher.data.models;

import java.beans.ConstructorProperties;
import java.io.File;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ReplayRawAudio extends RawAudio {
  @ConstructorProperties({ "mp3File", "cacheDir", "audioStart", "audioEnd", "segmentStart", "segmentEnd" })
  public ReplayRawAudio(File mp3File,
                        File cacheDir,
                        long audioStart,
                        long audioEnd,
                        long segmentStart,
                        long segmentEnd) {
    this.mp3File = mp3File;
    this.cacheDir = cacheDir;
    this.audioStart = audioStart;
    this.audioEnd = audioEnd;
    this.segmentStart = segmentStart;
    this.segmentEnd = segmentEnd;
  }

  //MP3 file
  private File mp3File;
  private File cacheDir;

  /**
   * audioStart and audioEnd are passed unchanged to ReplayTeachingJob with the MP3 file and cache
   * directory.
   */
  private long audioStart;
  private long audioEnd;

  //Segment start and end
  private long segmentStart;
  /**
   * TeachingLiveData uses segmentStart and segmentEnd, not the audio bounds, to stamp segment
   * times and duration; segmentStart also names the output MP3.
   */
  private long segmentEnd;
}
