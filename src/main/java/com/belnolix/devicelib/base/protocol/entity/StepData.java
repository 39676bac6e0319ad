package com.belnolix.devicelib.base.protocol.entity;

/**
 * One history step sample. utctime is in milliseconds, as BleDecodeNrtData stores it for sport
 * records (NRT key 1) and step records (NRT key 9).
 */
public class StepData {
    //时间 yyyy-MM-dd HH:mm:ss
    private String steptime;

    //步数
    private int stepdata;

    //卡路里
    private int caloriedata;

    //日期标记 yyyy-MM-dd
    private String marktime;

    private long utctime;

    public String getSteptime() {
        return steptime;
    }

    public void setSteptime(String steptime) {
        this.steptime = steptime;
    }

    public int getStepdata() {
        return stepdata;
    }

    public void setStepdata(int stepdata) {
        this.stepdata = stepdata;
    }

    public int getCaloriedata() {
        return caloriedata;
    }

    public void setCaloriedata(int caloriedata) {
        this.caloriedata = caloriedata;
    }

    public String getMarktime() {
        return marktime;
    }

    public void setMarktime(String marktime) {
        this.marktime = marktime;
    }

    public long getUtctime() {
        return utctime;
    }

    public void setUtctime(long utctime) {
        this.utctime = utctime;
    }

    @Override
    public String toString() {
        return "StepData{" +
                "steptime='" + steptime + '\'' +
                ", stepdata=" + stepdata +
                ", caloriedata=" + caloriedata +
                ", marktime='" + marktime + '\'' +
                ", utctime=" + utctime +
                '}';
    }
}
