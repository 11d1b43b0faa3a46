// Replacement of the BLE client library com.inuker.bluetooth.library, written for this project.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
