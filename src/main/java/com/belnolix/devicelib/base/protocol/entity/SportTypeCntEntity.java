/*
 * Carries one strength-training session record: start and end times, rest seconds, load with its
 * unit, a user number, and repetition counts for several movement kinds. The fields are
 * package-private and are set through plain setters. Nothing checks ranges or ties the unit field
 * to the two unit constants. toString prints both times twice, once as the raw number and once as
 * a date string from the instance's own formatter.
 */
package com.belnolix.devicelib.base.protocol.entity;

import java.text.SimpleDateFormat;

public class SportTypeCntEntity {
    /**
     * Values for weightUnit, matching its field comment: 0 means pounds and 1 means kilograms.
     * setWeightUnit accepts any int, so other values are stored unchanged.
     */
    public final static int UNIT_LB = 0x00;
    public final static int UNIT_KG = 0x01;

    /**
     * Each instance builds its own formatter with a fixed pattern and the JVM's default locale and
     * time zone. Because the field is public and non-final, code holding the object can replace
     * it, which changes only how toString renders the two times.
     */
    public SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** 运动开始 utc 时间 */
    long startSportUtc;
    /** 运动结束 utc 时间 */
    long endSportUtc;
    /** 休息时间 秒 */
    int restTimeSeconds;
    /** 负重 */
    int weight;
    /** 用户编号  初始为 0x00 */
    int userNumber;
    /** 单位 0 lb 1  kg */
    int weightUnit;
    /** 其他动作数量超过两位数 */
    int otherSportCnt;
    /** 哑铃摆用 */
    int atlasSwingSportCnt;
    /** 仰卧屈臂上拉 */
    int pullOverSportCnt;
    /** 坐姿高位下拉 */
    int highPullSportCnt;
    /** 坐姿屈臂屈臂伸 */
    int extensionSportCnt;

    public long getStartSportUtc() {
        return startSportUtc;
    }

    public void setStartSportUtc(long startSportUtc) {
        this.startSportUtc = startSportUtc;
    }

    public long getEndSportUtc() {
        return endSportUtc;
    }

    public void setEndSportUtc(long endSportUtc) {
        this.endSportUtc = endSportUtc;
    }

    public int getRestTimeSeconds() {
        return restTimeSeconds;
    }

    public void setRestTimeSeconds(int restTimeSeconds) {
        this.restTimeSeconds = restTimeSeconds;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getOtherSportCnt() {
        return otherSportCnt;
    }

    public void setOtherSportCnt(int otherSportCnt) {
        this.otherSportCnt = otherSportCnt;
    }

    public int getAtlasSwingSportCnt() {
        return atlasSwingSportCnt;
    }

    public void setAtlasSwingSportCnt(int atlasSwingSportCnt) {
        this.atlasSwingSportCnt = atlasSwingSportCnt;
    }

    public int getPullOverSportCnt() {
        return pullOverSportCnt;
    }

    public void setPullOverSportCnt(int pullOverSportCnt) {
        this.pullOverSportCnt = pullOverSportCnt;
    }

    public int getHighPullSportCnt() {
        return highPullSportCnt;
    }

    public void setHighPullSportCnt(int highPullSportCnt) {
        this.highPullSportCnt = highPullSportCnt;
    }

    public int getExtensionSportCnt() {
        return extensionSportCnt;
    }

    public void setExtensionSportCnt(int extensionSportCnt) {
        this.extensionSportCnt = extensionSportCnt;
    }

    @Override
    public String toString() {
        // format receives each long boxed as a Long, which DateFormat reads as milliseconds since
        // the epoch in the default zone. For example, 0 prints 1970-01-01 00:00:00 only where that
        // zone is UTC. The trailing newline puts consecutive entries on separate lines when they
        // are concatenated.
        return "SportTypeCntEntity{" +
                "startSportUtc=" + startSportUtc+" "+simpleDateFormat.format(startSportUtc) +
                ", endSportUtc=" + endSportUtc+" "+simpleDateFormat.format(endSportUtc) +
                ", restTimeSeconds=" + restTimeSeconds +
                ", weight=" + weight +
                ", userNumber=" + userNumber +
                ", weightUnit=" + weightUnit +
                ", otherSportCnt=" + otherSportCnt +
                ", atlasSwingSportCnt=" + atlasSwingSportCnt +
                ", pullOverSportCnt=" + pullOverSportCnt +
                ", highPullSportCnt=" + highPullSportCnt +
                ", extensionSportCnt=" + extensionSportCnt +
                '}' + "\n";
    }
}
