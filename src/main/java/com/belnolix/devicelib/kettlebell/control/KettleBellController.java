/*
 * Decides which GATT characteristics of a kettlebell get notifications opened. The standard
 * heart-rate measurement channel is opened only when the connected GATT actually exposes it. One
 * vendor channel is also opened, chosen by the protocol type held in the KettleBellManager
 * singleton. Entries are looked up by key in the device's UUID map, so the keys used here must
 * exist in that map.
 */
package com.belnolix.devicelib.kettlebell.control;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnolix.devicelib.base.control.entity.BleDevice;
import com.belnolix.devicelib.base.control.entity.DeviceUUID;
import com.belnolix.devicelib.base.control.manage.BleController;
import com.belnolix.devicelib.base.protocol.CommonProtocol;
import com.belnolix.devicelib.kettlebell.api.KettleBellManager;

import java.util.Map;

public class KettleBellController extends BleController {
    public KettleBellController(Context context) {
        super(context);
    }

    @Override
    public void afterNotifySuccess(BleDevice bleDevice) {

    }

    @Override
    public void prepareNotifyChannel(BluetoothGatt gatt, BleDevice bleDevice) {
        Map<String, DeviceUUID> map = bleDevice.getUUIDMap();
        DeviceUUID deviceUUID = map.get("ID_180D_2A37");
        BluetoothGattService service = gatt.getService(deviceUUID.getServiceUUID());
        // Both the service and the characteristic must be present; otherwise the heart-rate entry
        // keeps whatever connectOpen value it already had.
        if (service != null && service.getCharacteristic(deviceUUID.getCharacterUUID()) != null){
            deviceUUID.setConnectOpen(true);
        }


        // Unlike the heart-rate entry, the vendor entries are flagged without checking the GATT
        // services; a protocol type matching neither constant opens no vendor channel.
        int protocolType = KettleBellManager.getInstance().getProtocolType();
        if (protocolType == CommonProtocol.NEW_PROTOCOL){
            DeviceUUID newUUID = map.get("ID_FD00_FD19");
            newUUID.setConnectOpen(true);
        }
        if (protocolType == CommonProtocol.OLD_PROTOCOL){
            DeviceUUID oldUUID = map.get("ID_FC00_FC22");
            oldUUID.setConnectOpen(true);
        }
    }

}
