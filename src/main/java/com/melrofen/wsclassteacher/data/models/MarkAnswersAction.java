/*
 * Mark-answers live action holding correct answers, a keynote URL and time.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MarkAnswersAction extends LiveAction {
  private String correctAnswers;
  private String keynoteUrl;
  private long time;
}
