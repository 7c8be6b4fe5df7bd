/*
 * Live action marking where the pen touched down: a time and one integer point.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PenDownAction extends LiveAction {
  private long time;
  private int x;
  private int y;
}
