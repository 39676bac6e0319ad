/*
 * Passes each notification from the jump rope to a JumpModel and reports the result upward through
 * onAnalyzedData. Each result is tagged with JumpMarco's download command and real-time jump key.
 */
package com.belnolix.devicelib.jump.protocol;

import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.jump.api.entity.JumpData;
import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

import java.util.UUID;

/**
 * 跳绳协议解析
 */

public class JumpProtocol extends CommonProtocol {
    private static final String TAG = JumpProtocol.class.getSimpleName();

    private JumpModel jumpModel = null;

    @Override
    public void initProtocol() {
        // onDataToApp checks jumpModel, so data that arrives before initProtocol is ignored.
        jumpModel = new JumpModel();
    }

    @Override
    public void pushAPPDataToAnalyzer(int CmdID, int Key, Object object) {

    }

    @Override
    public void onDataToApp(byte[] values, UUID characterUUID, String address) {
        if (values != null && jumpModel != null) {
            JumpSportData jumpSportData = jumpModel.handleJumpData(values);
            // Read after handleJumpData, so this is the packet just decoded. On the first packet
            // the sport data is null while this is set.
            JumpPrimitivData jumpPrimitivData = jumpModel.getLastData();
            JumpData entity = new JumpData(jumpPrimitivData, jumpSportData);
            onAnalyzedData(JumpMarco.CmdID.DOWNLOAD_CMDID, JumpMarco.Key.DOWNLOAD_RT_JUMP_KEY, entity);
        }
    }


}
