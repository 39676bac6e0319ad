/*
 * Callback that hands a single ScaleInfo to the caller through onSucess.
 */
package com.belnolix.devicelib.scale.api.interfaces;

import com.belnolix.devicelib.scale.protocol.entity.ScaleInfo;

public interface ScaleInfoCallBack {
	void onSucess(ScaleInfo info);
}
