/*
 * Live action carrying the pen's new width as a single integer.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PenWidthAction extends LiveAction {
  private int width;
}
