/*
 * Holds the online head count, which WscWebSocketPackage.fromJson reads from the message object of
 * a TYPE_ONLINE_PEOPLE_COUNT package. Equality is by the value of num.
 */
package com.melrofen.wsclassteacher.data.pojos.wsc.websocket;

public class OnlinePeopleCountData {
    private int num;

    /**
     * equals also asks the other object's canEqual. That way, a subclass that overrides canEqual
     * cannot end up equal to a plain instance in one direction only.
     */
    protected boolean canEqual(Object other) {
        return other instanceof OnlinePeopleCountData;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof OnlinePeopleCountData)) {
            return false;
        } else {
            OnlinePeopleCountData other = (OnlinePeopleCountData)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                return this.getNum() == other.getNum();
            }
        }
    }

    public int getNum() {
        return this.num;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // For example, num 3 gives 1 * 59 + 3 = 62.
        result = result * 59 + this.getNum();
        return result;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String toString() {
        return "OnlinePeopleCountData(num=" + this.getNum() + ")";
    }
}
