/*
 * Holds one event record made of a length, two integer type codes and an attached object, and
 * compares and hashes records by all four values. The object starts as an empty string and every
 * constructor and setter skips null, so the field is never null and equals, hashCode and toString
 * can use it directly.
 */
package com.belnolix.devicelib.utils.timerEvent;

public class TimerEventType{
    private int eventLen;
    private int eventType1;
    private int eventType2;
    /**
     * Starts as an empty string so the field is never null, even when no object is passed in.
     */
    private Object eventObject = "";

    public TimerEventType(int eventLen, int eventType1, int eventType2, Object eventObject) {
        this.eventLen = eventLen;
        this.eventType1 = eventType1;
        this.eventType2 = eventType2;

        if (eventObject != null){
            this.eventObject = eventObject;
        }
    }

    /**
     * eventType2 is left at 0 here.
     */
    public TimerEventType(int eventLen, int eventType1, Object eventObject) {
        this.eventLen = eventLen;
        this.eventType1 = eventType1;

        if (eventObject != null){
            this.eventObject = eventObject;
        }
    }

    /**
     * eventType2 stays 0 and eventObject stays the empty string.
     */
    public TimerEventType(int eventLen, int eventType1) {
        this.eventLen = eventLen;
        this.eventType1 = eventType1;
    }

    public int getEventLen() {
        return eventLen;
    }

    public void setEventLen(int eventLen) {
        this.eventLen = eventLen;
    }

    public int getEventType1() {
        return eventType1;
    }

    public void setEventType1(int eventType1) {
        this.eventType1 = eventType1;
    }

    public int getEventType2() {
        return eventType2;
    }

    public void setEventType2(int eventType2) {
        this.eventType2 = eventType2;
    }

    public Object getEventObject() {
        return eventObject;
    }

    /**
     * A null argument is ignored, so the old object is kept rather than cleared.
     */
    public void setEventObject(Object eventObject) {
        if (eventObject != null) {
            this.eventObject = eventObject;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        TimerEventType that = (TimerEventType) o;

        if (eventLen != that.eventLen) return false;
        if (eventType1 != that.eventType1) return false;
        if (eventType2 != that.eventType2) return false;
        return eventObject.equals(that.eventObject);

    }

    @Override
    public int hashCode() {
        // Combines the fields with the multiplier 31, for example length 2, type1 3, type2 0 gives
        // (2*31+3)*31+0 = 2015, then 2015*31 plus the object's hash.
        int result = eventLen;
        result = 31 * result + eventType1;
        result = 31 * result + eventType2;
        result = 31 * result + eventObject.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TimerEventType{" +
                "eventLen=" + eventLen +
                ", eventType1=" + eventType1 +
                ", eventType2=" + eventType2 +
                ", eventObject=" + eventObject +
                '}';
    }
}
