// Replacement of the BLE client library com.inuker.bluetooth.library, written for this project.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    private final int connectRetry, connectTimeout, serviceDiscoverRetry, serviceDiscoverTimeout;

    private BleConnectOptions(Builder b) {
        connectRetry = b.connectRetry;
        connectTimeout = b.connectTimeout;
        serviceDiscoverRetry = b.serviceDiscoverRetry;
        serviceDiscoverTimeout = b.serviceDiscoverTimeout;
    }

    public int getConnectRetry() { return connectRetry; }

    public int getConnectTimeout() { return connectTimeout; }

    public int getServiceDiscoverRetry() { return serviceDiscoverRetry; }

    public int getServiceDiscoverTimeout() { return serviceDiscoverTimeout; }

    public static class Builder {
        private int connectRetry = 0, connectTimeout = 30000, serviceDiscoverRetry = 0, serviceDiscoverTimeout = 30000;

        public Builder setConnectRetry(int n) { connectRetry = n; return this; }

        public Builder setConnectTimeout(int ms) { connectTimeout = ms; return this; }

        public Builder setServiceDiscoverRetry(int n) { serviceDiscoverRetry = n; return this; }

        public Builder setServiceDiscoverTimeout(int ms) { serviceDiscoverTimeout = ms; return this; }

        public BleConnectOptions build() { return new BleConnectOptions(this); }
    }
}
