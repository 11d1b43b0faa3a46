// Replacement of the BLE client library com.inuker.bluetooth.library, written for this project.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleReadRssiResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.inuker.bluetooth.library.Constants.REQUEST_FAILED;
import static com.inuker.bluetooth.library.Constants.REQUEST_READ;
import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;
import static com.inuker.bluetooth.library.Constants.REQUEST_WRITE;

/**
 * BLE client on android.bluetooth: LE search through BluetoothAdapter.startLeScan, one GATT
 * connection per address whose operations run one at a time. All work and every response run on
 * the main thread.
 */
public class BluetoothClient {
    private static final int NOTIFY = 3, UNNOTIFY = 4, RSSI = 5, OP_TIMEOUT = 10000;
    private static final int IDLE = 0, LINKING = 1, DISCOVERING = 2, READY = 3;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleConnectOptions DEFAULT_OPTIONS = new BleConnectOptions.Builder().build();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Device> devices = new HashMap<>();
    private BluetoothAdapter.LeScanCallback scanCallback;
    private SearchResponse searchResponse;
    private final Runnable searchEnd = () -> endSearch(false);

    public BluetoothClient(Context context) {
        this.context = context != null ? context.getApplicationContext() : BluetoothContext.get();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        return a != null && a.isEnabled();
    }

    public boolean openBluetooth() {
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        try {
            return a != null && a.enable();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Scans for the request's duration, then onSearchStopped; stopSearch or a new search gives onSearchCanceled. */
    public void search(final SearchRequest request, final SearchResponse response) {
        onMain(() -> {
            endSearch(true);
            BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
            BluetoothAdapter.LeScanCallback cb = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    handler.post(() -> {
                        if (scanCallback == this) response.onDeviceFounded(new SearchResult(device, scanRecord));
                    });
                }
            };
            handler.post(response::onSearchStarted);
            boolean started;
            try {
                // Only an LE scan through startLeScan is started. If the adapter is missing or
                // disabled, or the scan is refused, the response gets onSearchStarted and then
                // onSearchCanceled, and no stop is scheduled.
                started = a != null && a.isEnabled() && a.startLeScan(cb);
            } catch (SecurityException e) {
                started = false;
            }
            if (!started) {
                handler.post(response::onSearchCanceled);
                return;
            }
            scanCallback = cb;
            searchResponse = response;
            handler.postDelayed(searchEnd, request.getDuration());
        });
    }

    public void stopSearch() {
        onMain(() -> endSearch(true));
    }

    private void endSearch(boolean canceled) {
        if (scanCallback == null) return;
        handler.removeCallbacks(searchEnd);
        BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
        try {
            if (a != null) a.stopLeScan(scanCallback);
        } catch (SecurityException ignored) {
        }
        SearchResponse r = searchResponse;
        scanCallback = null;
        searchResponse = null;
        handler.post(canceled ? r::onSearchCanceled : r::onSearchStopped);
    }

    public void connect(String mac, BleConnectResponse response) {
        connect(mac, DEFAULT_OPTIONS, response);
    }

    public void connect(final String mac, final BleConnectOptions options, final BleConnectResponse response) {
        onMain(() -> {
            String key = key(mac);
            BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
            if (key == null || a == null) {
                handler.post(() -> response.onResponse(REQUEST_FAILED, null));
                return;
            }
            Device d = devices.get(key);
            if (d == null) devices.put(key, d = new Device(a.getRemoteDevice(key)));
            d.waiting.add(response);
            // A device already READY answers at once with its cached profile. A device that is
            // LINKING or DISCOVERING only adds the response to waiting, so the options of this
            // call are used only when the device is IDLE.
            if (d.phase == READY) {
                d.answer(REQUEST_SUCCESS);
            } else if (d.phase == IDLE) {
                d.options = options != null ? options : DEFAULT_OPTIONS;
                d.connectTries = 0;
                d.connect();
            }
        });
    }

    public void disconnect(final String mac) {
        onMain(() -> {
            Device d = devices.get(key(mac));
            if (d != null) d.close();
        });
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        request(mac, new Op(REQUEST_READ, service, character, null, response));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        request(mac, new Op(REQUEST_WRITE, service, character, value, response));
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        request(mac, new Op(NOTIFY, service, character, null, response));
    }

    public void unnotify(String mac, UUID service, UUID character, BleUnnotifyResponse response) {
        request(mac, new Op(UNNOTIFY, service, character, null, response));
    }

    public void readRssi(String mac, BleReadRssiResponse response) {
        request(mac, new Op(RSSI, null, null, null, response));
    }

    /** Asks the system to drop its cached services of the device (hidden BluetoothGatt.refresh). */
    public void refreshCache(final String mac) {
        onMain(() -> {
            Device d = devices.get(key(mac));
            if (d == null || d.gatt == null) return;
            try {
                d.gatt.getClass().getMethod("refresh").invoke(d.gatt);
            } catch (Exception ignored) {
            }
        });
    }

    /** Drops the queued, not yet started requests of one type (Constants.REQUEST_READ / REQUEST_WRITE). */
    public void clearRequest(final String mac, final int type) {
        onMain(() -> {
            Device d = devices.get(key(mac));
            if (d == null) return;
            for (Iterator<Op> it = d.ops.iterator(); it.hasNext(); ) {
                if (it.next().type == type) it.remove();
            }
        });
    }

    /** A BluetoothProfile.STATE_* value: 0 disconnected, 1 connecting, 2 connected. */
    public int getConnectStatus(String mac) {
        Device d = devices.get(key(mac));
        int phase = d == null ? IDLE : d.phase;
        return phase == IDLE ? BluetoothProfile.STATE_DISCONNECTED
                : phase == READY ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_CONNECTING;
    }

    private static String key(String mac) {
        String m = mac == null ? null : mac.toUpperCase(Locale.US);
        return m != null && BluetoothAdapter.checkBluetoothAddress(m) ? m : null;
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }

    private void request(final String mac, final Op op) {
        onMain(() -> {
            Device d = devices.get(key(mac));
            // Requests are not queued for a device that is unknown or IDLE. They fail at once
            // instead of starting a connection.
            if (d == null || d.phase == IDLE) {
                deliver(op, REQUEST_FAILED, null);
                return;
            }
            d.ops.add(op);
            d.next();
        });
    }

    private void deliver(final Op op, final int code, final Object data) {
        handler.post(() -> {
            Object r = op.response;
            if (r instanceof BleReadResponse) ((BleReadResponse) r).onResponse(code, data != null ? (byte[]) data : new byte[0]);
            else if (r instanceof BleWriteResponse) ((BleWriteResponse) r).onResponse(code);
            else if (r instanceof BleNotifyResponse) ((BleNotifyResponse) r).onResponse(code);
            else if (r instanceof BleUnnotifyResponse) ((BleUnnotifyResponse) r).onResponse(code);
            else if (r instanceof BleReadRssiResponse) ((BleReadRssiResponse) r).onResponse(code, (Integer) data);
        });
    }

    private static class Op {
        final int type;
        final UUID service, character;
        final byte[] value;
        final Object response;

        Op(int type, UUID service, UUID character, byte[] value, Object response) {
            this.type = type;
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
        }
    }

    /** One remote device: its connection attempts, its GATT and its queue of operations. */
    private class Device extends BluetoothGattCallback {
        final BluetoothDevice device;
        final List<BleConnectResponse> waiting = new ArrayList<>();
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        final Map<String, BleNotifyResponse> notifies = new HashMap<>();
        final Runnable connectTimeout = this::retryConnect, discoverTimeout = this::retryDiscover;
        final Runnable opTimeout = () -> finish(REQUEST_FAILED, null);
        BluetoothGatt gatt;
        BleConnectOptions options;
        BleGattProfile profile;
        Op current;
        int phase = IDLE, connectTries, discoverTries;

        Device(BluetoothDevice device) {
            this.device = device;
        }

        void connect() {
            dropGatt();
            phase = LINKING;
            handler.postDelayed(connectTimeout, options.getConnectTimeout());
            try {
                gatt = Build.VERSION.SDK_INT >= 23 ? device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE)
                        : device.connectGatt(context, false, this);
            } catch (SecurityException e) {
                gatt = null;
            }
            if (gatt == null) retryConnect();
        }

        void retryConnect() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            if (connectTries++ < options.getConnectRetry()) connect();
            else close();
        }

        void discover() {
            phase = DISCOVERING;
            handler.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
            if (!gatt.discoverServices()) retryDiscover();
        }

        void retryDiscover() {
            handler.removeCallbacks(discoverTimeout);
            if (discoverTries++ < options.getServiceDiscoverRetry()) discover();
            else retryConnect();
        }

        /** Ends the connection; whatever waits on it fails. */
        void close() {
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(discoverTimeout);
            dropGatt();
            phase = IDLE;
            profile = null;
            answer(REQUEST_FAILED);
            finish(REQUEST_FAILED, null);
            for (Op op : ops) deliver(op, REQUEST_FAILED, null);
            ops.clear();
            notifies.clear();
        }

        void dropGatt() {
            BluetoothGatt g = gatt;
            gatt = null;
            if (g == null) return;
            try {
                g.disconnect();
                g.close();
            } catch (SecurityException ignored) {
            }
        }

        void answer(final int code) {
            final BleGattProfile p = code == REQUEST_SUCCESS ? profile : null;
            for (final BleConnectResponse r : waiting) handler.post(() -> r.onResponse(code, p));
            waiting.clear();
        }

        void next() {
            if (current != null || phase != READY || ops.isEmpty()) return;
            current = ops.poll();
            handler.postDelayed(opTimeout, OP_TIMEOUT);
            boolean ok;
            try {
                ok = start(current);
            } catch (SecurityException e) {
                ok = false;
            }
            if (!ok) finish(REQUEST_FAILED, null);
        }

        boolean start(Op op) {
            if (op.type == RSSI) return gatt.readRemoteRssi();
            BluetoothGattService s = gatt.getService(op.service);
            BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(op.character);
            if (c == null) return false;
            if (op.type == REQUEST_READ) return gatt.readCharacteristic(c);
            if (op.type == REQUEST_WRITE) {
                int type = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                        ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                if (Build.VERSION.SDK_INT >= 33) return gatt.writeCharacteristic(c, op.value, type) == BluetoothStatusCodes.SUCCESS;
                c.setWriteType(type);
                c.setValue(op.value);
                return gatt.writeCharacteristic(c);
            }
            boolean on = op.type == NOTIFY;
            if (!gatt.setCharacteristicNotification(c, on)) return false;
            BluetoothGattDescriptor d = c.getDescriptor(CCCD);
            // A characteristic with no CCCD descriptor succeeds as soon as
            // setCharacteristicNotification accepts it, and nothing is written to the remote
            // device.
            if (d == null) {
                finish(REQUEST_SUCCESS, null);
                return true;
            }
            byte[] v = !on ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    : (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            if (Build.VERSION.SDK_INT >= 33) return gatt.writeDescriptor(d, v) == BluetoothStatusCodes.SUCCESS;
            d.setValue(v);
            return gatt.writeDescriptor(d);
        }

        void finish(int code, Object data) {
            Op op = current;
            if (op == null) return;
            current = null;
            handler.removeCallbacks(opTimeout);
            String key = op.service + "/" + op.character;
            if (op.type == NOTIFY && code == REQUEST_SUCCESS) notifies.put(key, (BleNotifyResponse) op.response);
            if (op.type == UNNOTIFY) notifies.remove(key);
            deliver(op, code, data);
            next();
        }

        /** Posts a GATT event to the main thread; events of a dropped GATT or another operation are ignored. */
        void done(final BluetoothGatt g, final int type, final int status, final Object data) {
            handler.post(() -> {
                // A descriptor write finishes both NOTIFY and UNNOTIFY operations, because
                // onDescriptorWrite always reports the type NOTIFY.
                if (g != gatt || current == null || current.type != type && !(type == NOTIFY && current.type == UNNOTIFY)) return;
                boolean ok = status == BluetoothGatt.GATT_SUCCESS;
                finish(ok ? REQUEST_SUCCESS : REQUEST_FAILED, ok ? data : null);
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (g != gatt) return;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (phase != LINKING) return;
                    handler.removeCallbacks(connectTimeout);
                    discoverTries = 0;
                    discover();
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (phase == READY) close();
                    else retryConnect();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                if (g != gatt || phase != DISCOVERING) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    retryDiscover();
                    return;
                }
                handler.removeCallbacks(discoverTimeout);
                phase = READY;
                profile = new BleGattProfile(g.getServices());
                answer(REQUEST_SUCCESS);
                next();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            done(g, REQUEST_READ, status, value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            done(g, REQUEST_READ, status, c.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            done(g, REQUEST_WRITE, status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            done(g, NOTIFY, status, null);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            done(g, RSSI, status, rssi);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(g, c, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(g, c, c.getValue());
        }

        void changed(final BluetoothGatt g, BluetoothGattCharacteristic c, final byte[] value) {
            final UUID s = c.getService() != null ? c.getService().getUuid() : null, ch = c.getUuid();
            handler.post(() -> {
                BleNotifyResponse r = g == gatt ? notifies.get(s + "/" + ch) : null;
                if (r != null) r.onNotify(s, ch, value);
            });
        }
    }
}
