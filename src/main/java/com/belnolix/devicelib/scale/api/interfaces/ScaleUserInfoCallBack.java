/*
 * Callback that delivers either a list of scale users or, separately, the id tied to a device
 * address.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.BUserInfo;

import java.util.List;

public interface ScaleUserInfoCallBack {
	void onSucess(List<BUserInfo> userInfos);
	void onSuccessGetID(String address,int id);
}
