/*
 * Live action carrying a new canvas width and height as two integers.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CanvasSizeAction extends LiveAction {
  private int width;
  private int height;
}
