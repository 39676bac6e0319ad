/*
 * Serializable holder for one jump-rope result: average rate as a float, and jump count and jump
 * time as ints, with plain getters and setters and a toString that prints all three. Nothing
 * validates or derives the values; whatever the caller sets is returned and printed as is.
 */
package com.belnolix.devicelib.jump.api.entity;

import java.io.Serializable;

/**
 * <p> Title: JumpSportData </p>
 * <p> Description: 跳绳数据 </p>
 */
public class JumpSportData implements Serializable{
    /** 平均频率 */
    private float jumpDataRate;
    /** 跳绳次数 */
    private int jumpNumbers;
    /** 跳绳时间 */
    private int jumpTime;

    public float getJumpDataRate() {
        return jumpDataRate;
    }

    public void setJumpDataRate(float jumpDataRate) {
        this.jumpDataRate = jumpDataRate;
    }

    public int getJumpNumbers() {
        return jumpNumbers;
    }

    public void setJumpNumbers(int jumpNumbers) {
        this.jumpNumbers = jumpNumbers;
    }

    public int getJumpTime() {
        return jumpTime;
    }

    public void setJumpTime(int jumpTime) {
        this.jumpTime = jumpTime;
    }

    @Override
    public String toString() {
        return "JumpSportData{" +
                "jumpDataRate=" + jumpDataRate +
                ", jumpNumbers=" + jumpNumbers +
                ", jumpTime=" + jumpTime +
                '}';
    }

}
