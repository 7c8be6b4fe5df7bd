/*
 * Live action for one drawn segment: a time plus integer start and end coordinates of the line.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PenLineAction extends LiveAction {
  private long time;
  private int startX;
  private int startY;
  private int endX;
  private int endY;
}
