/*
 * A keynote: an integer id and the url it is loaded from.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Keynote {
  private int id;
  private String url;
}
