// Replacement of the BLE client library com.inuker.bluetooth.library, written for this project.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

/** One advertisement seen during a search; scanRecord is the raw advertising data. */
public class SearchResult {
    private final BluetoothDevice device;
    public byte[] scanRecord;

    public SearchResult(BluetoothDevice device, byte[] scanRecord) {
        this.device = device;
        this.scanRecord = scanRecord;
    }

    /** The device name, else the local name advertised in scanRecord, else "NULL". */
    public String getName() {
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException ignored) {
        }
        // advertising data: [len][type][data...]; 0x09 = complete, 0x08 = shortened local name
        for (int i = 0; name == null && scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] > 0; i += scanRecord[i] + 1) {
            int len = scanRecord[i] & 0xff, type = scanRecord[i + 1] & 0xff;
            if ((type == 0x09 || type == 0x08) && i + len < scanRecord.length) {
                name = new String(scanRecord, i + 2, len - 1);
            }
        }
        return name != null ? name : "NULL";
    }

    public String getAddress() {
        return device.getAddress();
    }
}
