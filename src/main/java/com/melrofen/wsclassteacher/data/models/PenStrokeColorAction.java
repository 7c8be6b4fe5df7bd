/*
 * Live action carrying the pen's stroke color, held in a single int.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PenStrokeColorAction extends LiveAction {
  private int color;
}
