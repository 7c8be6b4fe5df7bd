/*
 * Course category made of a text id and the title shown for it.
 */
package com.melrofen.wsclassteacher.data.models;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CourseCategory {
  private String id;
  private String title;
}
