/*
 * Live action switching keynotes, carrying a time with the new keynote's id and url.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SwitchKeynoteAction extends LiveAction {
  private long time;
  private int id;
  private String url;
}
