/*
 * Live action that clears the canvas, stamped with a long time value.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ClearCanvasAction extends LiveAction {
  private long time;
}
