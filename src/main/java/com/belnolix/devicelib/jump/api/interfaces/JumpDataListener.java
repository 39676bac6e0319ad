package com.belnolix.devicelib.jump.api.interfaces;

import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

/**
 * 跳绳数据变化回调
 */
public interface JumpDataListener {
    /**
     * 获取某次跳绳瞬时数据,获取某次跳绳累计数据
     * @param sportData 跳绳累计数据
     * @param primitivData 跳绳瞬时数据
     */
	public void onJumpData(JumpSportData sportData,JumpPrimitivData primitivData);
	
}
