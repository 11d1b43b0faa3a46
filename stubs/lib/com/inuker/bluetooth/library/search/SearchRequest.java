// Replacement of the BLE client library com.inuker.bluetooth.library, written for this project.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    private final int duration;

    private SearchRequest(int duration) { this.duration = duration; }

    public int getDuration() { return duration; }

    public static class Builder {
        private int duration = 10000;

        public Builder searchBluetoothLeDevice(int durationMs) { duration = durationMs; return this; }

        public SearchRequest build() { return new SearchRequest(duration); }
    }
}
