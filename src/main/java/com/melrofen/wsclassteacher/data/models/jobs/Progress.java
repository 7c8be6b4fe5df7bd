/*
 * Entity stored through ProgressDao, holding a finished count against a total.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

public class Progress {

  private Long _id;
  private Integer finished;
  private Integer total;

  public Progress() {
  }

  public Progress(Long _id, Integer finished, Integer total) {
    this._id = _id;
    this.finished = finished;
    this.total = total;
  }

  public Long get_id() {
    return _id;
  }

  public void set_id(Long _id) {
    this._id = _id;
  }

  public Integer getFinished() {
    return finished;
  }

  public void setFinished(Integer finished) {
    this.finished = finished;
  }

  public Integer getTotal() {
    return total;
  }

  public void setTotal(Integer total) {
    this.total = total;
  }

  /**
   * Compares int values, since == on two Integer objects would compare references; a null finished
   * or total throws NullPointerException on unboxing.
   */
  public boolean isFinished() {
    return finished.intValue() == total.intValue();
  }
}
