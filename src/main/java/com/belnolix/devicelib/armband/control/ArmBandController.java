package com.belnolix.devicelib.armband.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnolix.devicelib.armband.api.ArmBandManager;
import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.protocol.CommonProtocol;

import java.util.Map;

/**
 * Connection control for the armband.
 */
public class ArmBandController extends BleController {

    public ArmBandController(Context context) {
        super(context);
    }

    /**
     * Opens the standard heart-rate channel (180D/2A37) and, on the new protocol, FD19, where the
     * transport layer's packets arrive; each only when the connected GATT offers it. The old
     * protocol's FC channels stay closed, because ArmBandProtocol hands every notification other
     * than 2A37 to the new protocol's transport layer.
     */
    @Override
    public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice bleDevice) {
        Map<String, DeviceUUID> map = bleDevice.getUUIDMap();
        openIfOffered(gatt, map.get("ID_180D_2A37"));
        if (ArmBandManager.getInstance().getProtocolType() == CommonProtocol.NEW_PROTOCOL) {
            openIfOffered(gatt, map.get("ID_FD00_FD19"));
        }
    }

    /**
     * Nothing is sent: once FD19 notifications are on, the armband opens the exchange with its
     * transport version (5/1), which ArmBandProtocol answers with 3/1 and 3/2.
     */
    @Override
    public void afterNotifySuccess(BleDevice bleDevice) {
    }

    private void openIfOffered(BluetoothGatt gatt, DeviceUUID deviceUUID) {
        BluetoothGattService service = gatt.getService(deviceUUID.getServiceUUID());
        if (service != null && service.getCharacteristic(deviceUUID.getCharacterUUID()) != null) {
            deviceUUID.setConnectOpen(true);
        }
    }
}
