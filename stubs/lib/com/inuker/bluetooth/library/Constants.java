// Replacement of the BLE client library com.inuker.bluetooth.library, written for this project.
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;
    public static final int REQUEST_READ = 1;
    public static final int REQUEST_WRITE = 2;
}
