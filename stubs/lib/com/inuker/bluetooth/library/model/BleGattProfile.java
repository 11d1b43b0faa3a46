// Replacement of the BLE client library com.inuker.bluetooth.library, written for this project.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/** The services and characteristics found on a connected device. */
public class BleGattProfile {
    private final String text;

    public BleGattProfile(List<BluetoothGattService> services) {
        StringBuilder sb = new StringBuilder();
        for (BluetoothGattService s : services) {
            sb.append("Service: ").append(s.getUuid()).append('\n');
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                sb.append("  Character: ").append(c.getUuid()).append('\n');
            }
        }
        text = sb.toString();
    }

    @Override
    public String toString() {
        return text;
    }
}
