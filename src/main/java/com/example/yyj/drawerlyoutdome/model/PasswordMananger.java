/*
 * Manages passwords on a Bluetooth lock through the shared BluetoothClient, with every result
 * returned through PasswordCallBack. A caller first connects with getPasswordConnect, then reads
 * password counts and entries, reads the token, sends the encrypted token with SetUpWrite, or
 * writes add, generate and delete commands. Multi-password reads chain themselves: a count read
 * stores num, then each entry read reports one password and calls the next until num reaches one,
 * where it disconnects. A timer thread built by ThreadColse gives each operation 8 seconds;
 * finishing steps interrupt it, otherwise it disconnects and posts a failure report chosen by
 * psswordTag. The fields num, Ttag, mac and psswordTag are shared by all steps, so one instance
 * runs one operation at a time.
 */
package com.example.yyj.drawerlyoutdome.model;

import android.os.Handler;
import android.util.Log;

import com.example.yyj.drawerlyoutdome.model.modelcallbasck.PasswordCallBack;
import com.example.yyj.drawerlyoutdome.untils.AllConstants;
import com.example.yyj.drawerlyoutdome.untils.ClientManager;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import static com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS;

public class PasswordMananger {
    private static final String TAG = "PasswordMananger";
    /**
     * Operation label set in getPasswordConnect and passed back with the callbacks; the timeout
     * switches on it, so tags other than addc, Delete, SysC, generate and Sys get no timeout
     * report.
     */
    private String psswordTag;
    private boolean connTag = false;
    private byte[] token;
    private BluetoothClient mClient;
    /**
     * Entries still to read, set by a count read and decremented per entry; the temporary and
     * common chains share it.
     */
    private int num;//密码个数
    private boolean SetUpWriteTag = false;
    private PasswordCallBack passwordCallBack;
    private boolean Ttag=false;
    /**
     * Only getPasswordConnect sets this, so the timer thread disconnects the most recently
     * connected lock.
     */
    private String mac ;
    private Thread thread;
    /**
     * Created without a Looper argument, so it posts to the thread that built this object, which
     * must have a Looper.
     */
    private Handler handler;
    public PasswordMananger(PasswordCallBack passwordCallBack) {
        this.mClient = ClientManager.getClient();
        this.connTag = false;
        this.passwordCallBack = passwordCallBack;
        this.handler = new Handler();
        // Builds the first timer so getPasswordConnect has one to interrupt; interrupting a thread
        // that was never started has no effect.
        ThreadColse();
    }


    public void getPasswordConnect(final String mac, String tag) {
        // Stops the previous operation's timeout and starts a new 8-second one before connecting,
        // so the window covers the connect and all the reads that follow.
        thread.interrupt();
        ThreadColse();
        thread.start();
        this.psswordTag = tag;
        // Clears the count and the chain flag, so a chain left unfinished by a timeout does not
        // block the next one.
        num = 0;
        Ttag = false;
        this.mac=mac;
        mClient.connect(mac, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                if (code == REQUEST_SUCCESS) {
                    connTag = true;
                } else {
                    connTag = false;
                }

                passwordCallBack.callBackPasswordConnect(connTag, mac);
            }
        });

    }

    /**
     * Reads the temporary password count; the first byte is taken as a signed value and its
     * decimal text parsed back, so 0x03 gives num 3.
     */
    public void getTemporaryPassword(final String mac) {

        mClient.read(mac, AllConstants.serviceUUID20, AllConstants.RED_UUID27, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                if (code == REQUEST_SUCCESS) {
                    Log.i(TAG, "onResponse: 密码个数："+data[0]);
                    try{
                        int by=data[0];

                        String s =by + "";

                        num= Integer.parseInt(s);
                    }catch (Exception e){
                        num=0;
                    }

                    // Ttag keeps a repeated count response from starting a second read chain. It
                    // is cleared when an operation starts and after the last password is read, or
                    // when there is none.
                    if(!Ttag) {
                        Ttag = true;
                        readPassWord(mac);
                    }
                }
            }
        });
    }


    /**
     * Reads one temporary password per call and calls itself from the callback, so entries arrive
     * in order; each entry but the last is reported with flag 1, the last with 0, and with no
     * entries one report carries the no-password text.
     */
    public void readPassWord(final String mac) {
        if(num==0) {
            thread.interrupt();
            mClient.disconnect(mac);
            Ttag=false;
            passwordCallBack.callBackTemporaryPassword( mac, "没有密码", 0 ,psswordTag);
        }else {
            mClient.read(mac, AllConstants.serviceUUID20, AllConstants.RED_UUID26, new BleReadResponse() {
                @Override
                public void onResponse(int code, byte[] data) {
                    // A failed read is left to the timeout, which disconnects and reports it.
                    if (code != REQUEST_SUCCESS) return;
                    // Each byte becomes uppercase hex without padding: bytes 0x01, 0x02, 0x0A give
                    // "12A", while 0x1F gives "1F".
                    StringBuilder sb = new StringBuilder(data.length);
                    for (byte byteChar : data)
                        sb.append(String.format("%01X", byteChar));
                    String pass = sb.toString();

                    if (num != 1) {
                            passwordCallBack.callBackTemporaryPassword(mac, pass, 1, psswordTag);
                        num--;
                        readPassWord(mac);
                    } else {
                        passwordCallBack.callBackTemporaryPassword(mac,pass, 0, psswordTag);
                        // After the last entry the cache is refreshed and the lock disconnected,
                        // then the timeout is stopped.
                        mClient.refreshCache(mac);
                        mClient.disconnect(mac);
                        try{
                            thread.interrupt();
                        }catch (Exception e){

                        }
                        Ttag=false;
                    }
                }
            });
        }
    }

    /**
     * Same count-then-chain pattern as getTemporaryPassword, but reading the common-password count
     * from another characteristic.
     */
    public void getCommonPassword(final String mac){
        mClient.read(mac, AllConstants.serviceUUID20, AllConstants.RED_UUID23, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                if(code==REQUEST_SUCCESS){
                    Log.i(TAG, "onResponse: 常用密码个数："+data[0]);
                    try{
                        int by=data[0];
                        String s =by + "";
                        num= Integer.parseInt(s);
                    }catch (Exception e){
                        num=0;
                    }
                    if(!Ttag) {
                        Ttag = true;
                        getCommomPassword(mac);
                    }
                }
            }
        });
    }


    /**
     * Reads one common password per call, reporting through the same callback as temporary
     * passwords, with flag 1 for each entry but the last.
     */
    public void getCommomPassword(final String mac){
        if(num==0){
            passwordCallBack.callBackTemporaryPassword(mac,"没有密码", 0, psswordTag);
            try{
                thread.interrupt();
            }catch (Exception e){

            }
            mClient.disconnect(mac);
            Ttag=false;
        }else{
            mClient.read(mac, AllConstants.serviceUUID20, AllConstants.RED_UUID22, new BleReadResponse() {
                @Override
                public void onResponse(int code, byte[] data) {
                        // A failed read is left to the timeout, which disconnects and reports it.
                        if (code != REQUEST_SUCCESS) return;
                        Log.i(TAG, "onResponse: 读取密码："+data[0]);

                        // first byte is the slot index, the rest is the '#'-padded password
                        byte[] new_bts = Arrays.copyOfRange(data, 1, data.length);
                        // Splitting with limit 2 keeps only the text before the first '#', so slot
                        // byte 2 followed by "5566##" becomes "3-5566" once the next line adds one
                        // to the slot.
                        String[] split = new String(new_bts).split("#", 2);
                        String pass = split[0];
                        pass=(data[0]+1)+"-"+pass;
                        if (num != 1) {
                            passwordCallBack.callBackTemporaryPassword(mac,pass, 1, psswordTag);
                            num--;
                            getCommomPassword(mac);
                        } else {
                            passwordCallBack.callBackTemporaryPassword(mac, pass, 0, psswordTag);
                            mClient.refreshCache(mac);
                            mClient.disconnect(mac);
                            try{
                                thread.interrupt();
                            }catch (Exception e){

                            }

                            Ttag=false;

                        }
                }
            });
        }
    }

    /**
     * Stores the token on success and clears it on failure; the callback gets the raw response
     * data in both cases.
     */
    public void getToken(final String mac) {
        mClient.read(mac, AllConstants.serviceUUID0, AllConstants.RED_UUID4, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                if (code == REQUEST_SUCCESS) {
                    token = data;

                } else {
                    token = null;
                }
                passwordCallBack.callBackToken(mac, data);
            }
        });
    }

    /**
     * Writes an empty payload to the generate characteristic and reports only whether the write
     * succeeded; no password is read here.
     */
    public void generateTpasswod(final String mac) {

        byte[] data = new byte[0];
        mClient.write(mac, AllConstants.serviceUUID20, AllConstants.RED_UUID25, data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                boolean generate;
                if (code == REQUEST_SUCCESS) {
                    generate = true;
                } else {
                    generate = false;
                }
                passwordCallBack.callBackGenerateTemporaryPassword(mac, generate, psswordTag);
            }
        });

    }

    /**
     * Builds the add payload: the name's UTF-8 bytes padded to 12, followed by one byte per
     * password digit.
     */
    public void addLockWrite(final String mac, String name, String passwoerd) {
        byte[] nicname = null;
        try {
            nicname = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // pad the name with '#' up to 12 bytes
        int len = 12 - nicname.length;
        // Length counts UTF-8 bytes and each '#' adds one, so "abc" gets nine; names of 12 bytes
        // or more get no padding and are not cut.
        for (int i = 0; i < len; i++) {
            name += "#";
        }
        try {
            nicname = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] pw = new byte[passwoerd.length()];
        for (int i = 0; i < passwoerd.length(); i++) {
            // Each character must be a digit; it is stored as its value, so "1234" becomes bytes
            // 1, 2, 3, 4, and any other character makes parseInt throw.
            pw[i] = Integer.valueOf(Integer.parseInt("" + passwoerd.charAt(i))).byteValue();
        }
        // With name "abc" and password "123456" the payload is 12 + 6 = 18 bytes.
        byte[] dataToWrite = new byte[nicname.length + pw.length];
        System.arraycopy(nicname, 0, dataToWrite, 0, nicname.length);
        System.arraycopy(pw, 0, dataToWrite, nicname.length, pw.length);
        Log.i(TAG, "addLockWrite: 密码" + dataToWrite.length);
        mClient.write(mac, AllConstants.serviceUUID20, AllConstants.RED_UUID21, dataToWrite, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                boolean AddWriteTag;
                if (code == REQUEST_SUCCESS) {
                    AddWriteTag = true;
                } else {
                    AddWriteTag = false;
                }
                // The write ends the operation whatever its outcome: timeout stopped, lock
                // disconnected, then the result reported.
                thread.interrupt();
                mClient.disconnect(mac);
                passwordCallBack.callBackAddTemporaryPassword(mac, AddWriteTag, psswordTag);
            }
        });
    }

    /**
     * Sends the token encrypted with key12 by AesEncryption after a leading byte 2 in a 17-byte
     * packet, which a 16-byte encrypted result fills exactly.
     */
    public void SetUpWrite(final String mac, byte[] token, String key12) {
        // Reset so a true left by an earlier call does not stand while this write is pending.
        SetUpWriteTag = false;
        byte[] encryptedToken = AesEncryption.encrypt(token, key12);
        byte[] data = new byte[17];
        data[0] = 2;
        for (int i = 0; i < encryptedToken.length; i++) {
            data[i + 1] = encryptedToken[i];
        }
        mClient.write(mac, AllConstants.serviceUUID0, AllConstants.RED_UUID3, data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code == REQUEST_SUCCESS) {
                    SetUpWriteTag = true;
                } else {
                    SetUpWriteTag = false;
                }
                Log.i(TAG, "onResponse: 密码进入设置");
                passwordCallBack.callBackSetUpWrite(mac, SetUpWriteTag, psswordTag);
            }
        });
    }

    // timeout thread: unless interrupted within 8 seconds, disconnects and reports failure
    public void ThreadColse(){
        // A Thread can be started only once, so each call builds a fresh, unstarted one for
        // getPasswordConnect to start.
        thread=new Thread(){
            @Override
            public void run() {
                super.run();
                Log.i(TAG, "ThreadColse: 开启线程计时");
                try{
                    // An interrupt during this sleep ends the thread through the catch, skipping
                    // both the disconnect and the report.
                    Thread.sleep(8000);
                    mClient.disconnect(mac);
                    // Posting to the handler runs the failure callbacks on the constructing thread
                    // rather than on the timer thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (psswordTag)
                            {
                                case "addc" :
                                    passwordCallBack.callBackAddTemporaryPassword(mac,false,psswordTag);
                                    break;
                                case "Delete" :
                                    passwordCallBack.callBackDeleteTemporaryPassword(mac,false,psswordTag);
                                    break;
                                // SysC and Sys report the same sync-failure text, generate a
                                // read-failure text; any unmatched tag reports nothing.
                                case "SysC" :
                                    passwordCallBack.callBackTemporaryPassword(mac,"同步失败", 0, psswordTag);
                                    break;
                                case "generate" :
                                    passwordCallBack.callBackTemporaryPassword(mac,"读取失败", 0, psswordTag);
                                    break;
                                case "Sys" :
                                    passwordCallBack.callBackTemporaryPassword(mac,"同步失败", 0, psswordTag);
                                    break;
                            }
                        }
                    });

                }catch (InterruptedException e){
                    e.printStackTrace();

                }
            }
        };
    }

    /**
     * Writes a one-byte slot number; the hex round trip gives back num for non-negative values,
     * such as 10 to "a" to 10, and the byte cast keeps the low 8 bits, so 300 is sent as 44.
     */
    public void deletePassWord(final String mac, int num) {
        int sd= Integer.parseInt(Integer.toHexString(num),16);
        byte[] by ={(byte) sd};
        mClient.write(mac, AllConstants.serviceUUID20, AllConstants.RED_UUID24, by, new BleWriteResponse() {
            // Field of the anonymous response, set on every response before it is reported.
            boolean state = false;

            @Override
            public void onResponse(int code) {
                if (code == REQUEST_SUCCESS) {
                    state = true;
                } else {
                    state = false;
                }
                try{
                    // Stops the timeout and disconnects once the lock has answered the deletion,
                    // whether it succeeded or not.
                    thread.interrupt();
                }catch (Exception e){

                }
                mClient.disconnect(mac);
                passwordCallBack.callBackDeleteTemporaryPassword(mac, state, psswordTag);
            }
        });
    }
}
