/*
 * Holds one scale user's profile: the body fields inherited from BaseUserInfo plus an id, a scale
 * address and a unit chosen from the SCALE_UNIT_* constants, which default to KG.
 */
package com.belnolix.devicelib.scale.api.entity;

import com.belnolix.devicelib.base.entity.BaseUserInfo;

public class ScaleUser extends BaseUserInfo{
  public static final int SCALE_UNIT_KG = 0;
  public static final int SCALE_UNIT_LB = 1;
  public static final int SCALE_UNIT_ST = 2;
  public static final int SCALE_UNIT_GJ = 3;
  /**
   * Starts at 0xff (255) until setId is called.
   */
  private int id = 0xff;
  private String userScaleAddress;
  private int unit = SCALE_UNIT_KG;

  public int getId() {
    return id;
  }
  public void setId(int id) {
    this.id = id;
  }
  /**
   * Copies only weight, age, height and sex, so id, address and unit keep their current values.
   */
  public void initData(BaseUserInfo info){
    setWeight(info.getWeight());
    setAge(info.getAge());
    setHeight(info.getHeight());
    setSex(info.getSex());
  }

  public String getUserScaleAddress() {
    return userScaleAddress;
  }

  public void setUserScaleAddress(String userScaleAddress) {
    this.userScaleAddress = userScaleAddress;
  }

  public int getUnit() {
    return unit;
  }

  public void setUnit(int unit) {
    this.unit = unit;
  }
}
