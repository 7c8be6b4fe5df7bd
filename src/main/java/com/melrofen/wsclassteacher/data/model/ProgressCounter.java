/*
 * Tracks upload progress as boxed current and total counts.
 */
package com.melrofen.wsclassteacher.data.model;

public class ProgressCounter {
    private Integer current;
    private Integer total;

    public void setCurrent(Integer current) {
        this.current = current;
    }

    /**
     * Compares the boxed values with equals, so 5 of 5 is complete; a null current throws
     * NullPointerException.
     */
    public boolean isComplete() {
        return current.equals(total);
    }

    public Integer getCurrent() {
        return current;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getTotal() {
        return total;
    }
}
