package com.belnolix.devicelib.tracker.api.entity;

import com.belnolix.devicelib.base.entity.BaseUserInfo;

/**
 * A tracker user: the body data plus a daily step target, sent with the user info (key 1/9).
 */
public class TrackerUser extends BaseUserInfo {

    private int target;

    public int getTarget() {
        return target;
    }
}
