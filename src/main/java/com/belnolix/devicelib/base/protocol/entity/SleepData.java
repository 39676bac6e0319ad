/*
 * Holds one sleep record as a mutable value: a start time as a long, a state code as an int and a
 * mark time as a string, each read and written through plain getters and setters.
 */
package com.belnolix.devicelib.base.protocol.entity;

public class SleepData {
    //开始睡眠的时间
    private long sleeptime;

    //睡眠的状态
    private int sleepdata;

    //睡眠开始标记时间
    private String marktime;


    public long getSleeptime() {
        return sleeptime;
    }

    public int getSleepdata() {
        return sleepdata;
    }

    public String getMarktime() {
        return marktime;
    }

    public void setSleeptime(long sleeptime) {
        this.sleeptime = sleeptime;
    }

    public void setSleepdata(int sleepdata) {
        this.sleepdata = sleepdata;
    }

    public void setMarktime(String marktime) {
        this.marktime = marktime;
    }

    @Override
    public String toString() {
        // A null marktime prints as 'null' inside the quotes, because string concatenation turns
        // null into that word.
        return "SleepData{" +
                "sleeptime=" + sleeptime +
                ", sleepdata=" + sleepdata +
                ", marktime='" + marktime + '\'' +
                '}';
    }
}
