/*
 * Android service that, each time it is started, makes sure Bluetooth is on, scans for a nearby
 * BLE lock whose name is in a stored list, reads a random token from it, checks the lock's stored
 * time window, and writes the AES-encrypted token back to unlock it. Control passes from onLeScan
 * to connectGatt, then discoverServices, onServicesDiscovered, the token read,
 * onCharacteristicRead, OpenLock, and finally writeCharacteristic. Each outcome goes out as an
 * "OpenLock" broadcast through SendBroadCast, and success or failure records are posted to a
 * server by NetWork. A 16-second watchdog thread started in onStartCommand reports failure unless
 * an outcome has already cleared SendBBroadCastLock.
 */
package raldator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import network.GatewayInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.yyj.drawerlyoutdome.model.AesEncryption;
import until.Delay;
import until.GetDeviceName;
import until.JudGmentNetwork;
import until.SlewTime;

/**
 * 开启蓝牙服务
 * bluetoothAdapter.startLeScan(mLeScanCallback);为扫描附近的设备，
 * 因此用listDeviceName判断需要连接的蓝牙设备。
 *
 */
@SuppressLint("NewApi")
public class BluetoothServiceOpen extends  Service{

	/**
	 * Filled by onCharacteristicRead from the fff4 characteristic and consumed by OpenLock; null
	 * until that read completes.
	 */
	private  byte[] token ;    //接收到的随机数
	/**
	 * Set in onLeScan from the matched device; used as the preference key for both the time window
	 * and the AES key, and as device_id in broadcasts and uploads. Stays null if nothing matched,
	 * which decides CloseDialog's toast.
	 */
	private String LockName;//蓝牙锁的名字
	/**蓝牙管理器**/
	private BluetoothManager mBluetoothManager;
	/**蓝牙的适配器**/
	private BluetoothAdapter mBluetoothAdapter;
	/**自己定义的蓝牙名字**/
	private  List<String> listDeviceName;
	/**需要连接远程蓝牙设备的地址**/
	private String mBluetoothDeviceAddress;
	/**远程连接设备的GATT**/
	private BluetoothGatt mBluetoothGatt;
	/**
	 * "usertime" holds "time" (service start) and "time2" (unlock write); NetWork subtracts them
	 * to get unlock_speed.
	 */
	private SharedPreferences Preferencestime;
	private  SharedPreferences.Editor edittime;
	/**
	 * True means no outcome has been reported for this start; outcome paths set it false, and the
	 * watchdog sends failure code 3 only while it is still true.
	 */
	private boolean SendBBroadCastLock=true;
	/**
	 * End-of-window string kept just before internal code 4, so SendBroadCast can attach it as the
	 * "time" extra.
	 */
	private String getendTime;
	Handler mHandler=new Handler();
	/**
	 * The scan is stopped 15 s after it starts; CloseDialog's 16 s wait ends just after this.
	 */
	int SCAN_PERIOD=15000;//15秒后停止扫描
	/**
	 * Background threads and GATT callbacks post their Toasts through this Handler, which is
	 * created on the thread that constructs the service.
	 */
	Handler  mhHandler= new Handler();
	BluetoothDevice device2=null;
	private BluetoothDevice remoteDevice;
	private  BluetoothGattCharacteristic characteristic3;
	private BluetoothGattCharacteristic characteristic4;
	private  byte[] encryptToken; //加密后的随机数
	private Date datetime;
	private long ztime;//开锁总时长
	/**
	 * Counts accepted scan hits only on the model branch in onLeScan; at 10 it stops scanning and
	 * reports code 7.
	 */
	private int numcount=0;
	 private static final UUID RED_UUID8 = UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb");
	/**
	 * Service searched for in onServicesDiscovered; fff4 inside it supplies the token and fff3
	 * receives the unlock packet.
	 */
	private static final UUID RED_UUID0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"); //服务
	private static final UUID RED_UUID9 = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID5 =	 UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
	private static final UUID RED_UUID3 =	 UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");//开锁
	private static final UUID RED_UUID4 =	 UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");	 //随机数
	private static final UUID RED_UUID6 =	 UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
//1：开始扫描,2:开锁成功 3：开锁失败,4：不在开锁时间内 5：没有开锁时间
	//7:连接失败
	@Override
	public IBinder onBind(Intent arg0) {
       // Returning null means clients cannot bind; the service is only started.
       return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		listmap = new ArrayList<Map<Integer, BluetoothDevice>>();
		// Opened once so edittime can be reused by onStartCommand and OpenLock.
		Preferencestime = this.getSharedPreferences("usertime", Context.MODE_PRIVATE);
		edittime = Preferencestime.edit();
		// Taken once per service instance, so "time" written by every later onStartCommand is this
		// creation moment.
		datetime=new Date();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Order matters below: the device-name list must be loaded before scanning, because
		// onLeScan reads listDeviceName, and the watchdog is started last.
		Log.i("xml", "JubeBluetooth门禁版");
		/**记录开锁时间**/
		edittime.putLong("time", datetime.getTime());
		edittime.commit();
		/**判断设备是否支持蓝牙4.0**/
		JubeBluetooth();
		/**获取蓝牙的名字**/
		listDeviceName= GetDeviceName.Obtaindata(this);
		/**开始扫描蓝牙*/
		scanLeDevice(true);
		/**发送开始扫描蓝牙广播**/
		this.SendBroadCast(1);
		/**16秒后关闭对话框**/
		CloseDialog();
		   
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取蓝牙适配器并打开蓝牙,如果返回true设备支持蓝牙4.0否则不支持
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean JubeBluetooth() {
		// Returns false only when there is no BluetoothManager or adapter; when Bluetooth is
		// merely off it still returns true after starting an asynchronous enable, whose completion
		// stateReceiver handles.
		final boolean isSupport;
		mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null)
			isSupport = false;
		else {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null)
				isSupport = false;
			else{
		        if (!mBluetoothAdapter.isEnabled()) 
		        {
		           /**enable()是异步的，蓝牙打开后再扫描**/
		           registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		           // Marks the receiver as registered, so onDestroy unregisters it only while it
		           // is still pending.
		           waitingOn=true;
		           mBluetoothAdapter.enable();
		        }
				isSupport = true;
			}
		}
		
		return isSupport;
	}
	private boolean waitingOn=false;
	/**
	 * On STATE_ON it unregisters itself, clears waitingOn and starts a fresh scan; any other state
	 * is ignored and the receiver stays registered.
	 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)==BluetoothAdapter.STATE_ON)
			{
				unregisterReceiver(this);
				waitingOn=false;
				scanLeDevice(true);
			}
		}
	};
	
	  List<Map<Integer, BluetoothDevice>> listmap;
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// 超时后停止扫描
			mHandler.postDelayed(new Runnable() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
				@Override
				public void run() {
					if(mLeScanCallback!=null&&mBluetoothAdapter!=null)
					  mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, SCAN_PERIOD);
			if(mBluetoothAdapter!=null&&mLeScanCallback!=null)
			  mBluetoothAdapter.startLeScan(mLeScanCallback);
			
		}else
		{
			if(mBluetoothAdapter!=null&&mLeScanCallback!=null)
			   mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	
	}
	
	@SuppressLint("UseValueOf")
	BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@SuppressLint("UseSparseArrays")
		@Override
		public void onLeScan(BluetoothDevice Device, int rssi,
				byte[] scanRecord) {
			String stname=null;
			// A device with no name makes the call throw; the exception is caught, stname stays
			// null and the device is skipped.
			try{
				stname=Device.getName().toString();
			}catch(Exception e){
				Log.i("xml", "异常"+stname);
			}
		  if(stname!=null&&stname.length()>6&&listDeviceName.contains(stname)&&rssi>-60)
	        {     
			  mBluetoothDeviceAddress=Device.getAddress();
			  remoteDevice = mBluetoothAdapter.getRemoteDevice(mBluetoothDeviceAddress);
			   Log.i("xml", "扫描到的设备："+Device);
			  // Any earlier connection is closed before reconnecting, so only the newest GATT
			  // object is kept in mBluetoothGatt.
			  if(mBluetoothGatt!=null)//再次扫描到时先关闭之前的连接
				  mBluetoothGatt.close();
			  // autoConnect false makes a direct connection attempt; its results arrive in
			  // mBluetoothGattCallback.
			  mBluetoothGatt = remoteDevice.connectGatt(BluetoothServiceOpen.this, false,
					  mBluetoothGattCallback);
		      LockName= Device.getName();//用了防止没有找到设备不会发送广播让打开锁的对话框一直显示
		      Delay.TimeDelay();
		    	  // On devices whose model string contains the checked text, scanning continues
		    	  // and each further hit reconnects, up to 10 hits before code 7. On all other
		    	  // devices scanning stops after the first accepted hit.
		    	  if(Build.MODEL.contains("HUAWEI"))//判断是否为华为手机
		    	  {
		    		  Log.i("xml", Device.getName()+"rssi是华为手机" );
		    	      numcount++;
		    	      if(numcount==10)//扫描到10次后停止扫描并发送广播
		    	      {
		    	    	  mBluetoothAdapter.stopLeScan(mLeScanCallback);
		    	    	  SendBroadCast(7);
		    	      }
		    	  } else if(mBluetoothAdapter!=null&&mLeScanCallback!=null) 
		    		   mBluetoothAdapter.stopLeScan(mLeScanCallback);
		    	  Log.i("xml", Device.getName()+"rssi"+rssi);
			}
	    }
	 }; 
	 

	 private final BluetoothGattCallback mBluetoothGattCallback =
	   new BluetoothGattCallback() {
	       @Override
	       public void onConnectionStateChange(BluetoothGatt gatt, int status,
	               int newState) {
	           // Only a successful status with STATE_CONNECTED moves on; disconnects and error
	           // statuses do nothing here, so the watchdog later reports failure.
	           if (status == BluetoothGatt.GATT_SUCCESS) {
	               if (newState == BluetoothProfile.STATE_CONNECTED) {
	                  	   // discoverServices is asynchronous and reports to onServicesDiscovered;
	                  	   // if it cannot start, code 7 is sent at once.
	                  	   if(mBluetoothGatt.discoverServices())//异步
							Log.i("xml", "discoverServices已经开始了");
						else
						{
				    	    Log.i("xml", "discoverServices没有开始");
				    	    SendBroadCast(7);
				    	}
	            	   	  mBluetoothAdapter.stopLeScan(mLeScanCallback);
	                  	  Log.i("xml", "连接成功，并停止扫描，并且调用服务");
	               } 
	           } 
	       }
	        @Override
	       public void onServicesDiscovered(BluetoothGatt gatt, int status) {
	        	  Log.i("xml", "连接成功，开访问蓝牙，交换数据");
	        	    // Takes the first fff0 service that has both fff4 and fff3, then reads fff4;
	        	    // the value comes back in onCharacteristicRead. If no service qualifies,
	        	    // nothing else happens until the watchdog fires.
	        	    if (status == BluetoothGatt.GATT_SUCCESS) {
					   List<BluetoothGattService> services = gatt.getServices();
					   for (BluetoothGattService GattService : services) {
						if(RED_UUID0.equals(GattService.getUuid()))
						{
						     characteristic4 = GattService.getCharacteristic(RED_UUID4);//开启蓝牙（随机数） 
						     characteristic3 = GattService.getCharacteristic(RED_UUID3);//密码
						     if(characteristic4==null||characteristic3==null)
							  continue;
						     Log.i("xml", "进入回调1");
						     mBluetoothGatt.readCharacteristic(characteristic4);
						     break;
						  }
					   }
	        	    }
	        	    
	        }
	        @Override
	        public void onCharacteristicRead(BluetoothGatt gatt,
	                BluetoothGattCharacteristic characteristic, int status) {
	        	// The stored window is "end,start" under the lock name, compared inclusively after
	        	// SlewTime conversion. If start converts to 1000 and end to 5000, a current 3000
	        	// unlocks and 6000 sends internal code 4. No stored window sends code 5.
	        	if(characteristic.getUuid().equals(RED_UUID4))
	        	{
	        		  token =characteristic.getValue();//接收到的随机数
	        		  SharedPreferences Preferences= getSharedPreferences("time", Context.MODE_PRIVATE);
	        		  String time=Preferences.getString(BluetoothServiceOpen.this.LockName, null);
	        		  if(time!=null)
	        		  {
	        			  String[] splittime=time.split(",");  
	        			  String endtime=splittime[0];
	        			  String starttime=splittime[1];
	        			  long getSlewstartTime= SlewTime.GetSlewTime(starttime);
	        			  long getSlewendTime=SlewTime.GetSlewTime(endtime);
	        			  long getCurrentTime=SlewTime.GetCurrentTime();
		        		   if(getSlewstartTime<=getCurrentTime&&getCurrentTime<=getSlewendTime)
		        		   {
		        		    	  BluetoothServiceOpen.this.OpenLock();
		        		   }else
		        		   {
		        			   Log.i("xml", "发送广播4");
		        			   getendTime=endtime;
		        			   SendBroadCast(4);
		        		   }
	        		  }else
	        		  {
	        			  SendBroadCast(5);
	        		  }
	        	  }
	        	  }
	        @Override
	        public void onCharacteristicWrite(BluetoothGatt gatt,
	                BluetoothGattCharacteristic characteristic, int status) {
	        	// Closes the connection once the write is acknowledged; OpenLock also closes right
	        	// after issuing the write.
	        	Log.i("xml", "onCharacteristicWrite"+characteristic.getValue());
	        	close();
	        }
	     };

  public void OpenLock()
  {
	  /**密码为空时发送开锁失败广播**/
	   SharedPreferences sharedPreferences = getSharedPreferences("value",Context.MODE_PRIVATE);
	    // The AES key is stored in "value" under the lock name; a missing or empty key reports
	    // code 3 and marks the outcome as sent.
	    String key =sharedPreferences.getString(LockName, "");//取出对应的Key值
	    if(key.length()==0)
	    {
	    	SendBroadCast(3);
		   	SendBBroadCastLock=false;
		   	return;
	    }
	    Log.i("xml", "开锁token"+token);
	 	if(token!=null)
	  	{
	  	AesEncryption aes=new AesEncryption();
    	encryptToken= aes.encrypt(token,key);
    	// The packet is a 0x01 command byte followed by the ciphertext; a 16-byte ciphertext fills
    	// bytes 1 to 16 exactly, and the loop needs at most 16.
    	byte [] data0=new byte [17];
		data0[0]=0x01;
		for(int i=0;i<encryptToken.length;i++)//开锁数据：0x01后面是加密后的随机数
	    {
		 data0[i+1] = encryptToken[i];
		}
		characteristic3.setValue(data0);
		mBluetoothGatt.writeCharacteristic(characteristic3);
		Log.i("xml", "开锁xie");
		// Cleared after use; the next onServicesDiscovered assigns it again.
		characteristic3=null;
	    SendBBroadCastLock=false;
	    long time2=new Date().getTime();
		// Stores the write moment as "time2" for NetWork's unlock_speed.
		edittime.putLong("time2", time2);
	    edittime.commit();
	    Delay.WriteTimeDelay();//降低数据发送速度
	    // OpenLock runs on a GATT callback thread, so the Toast is posted to mhHandler.
	    this.mhHandler.post(new Runnable() {
			public void run() {
	    	 Toast.makeText(BluetoothServiceOpen.this,  "开锁成功", Toast.LENGTH_LONG).show();
		   }
		   }); 
	    close();//写入数据后关闭连接
	    // Code 2 also uploads a success record through NetWork(true).
	    SendBroadCast(2);
	  	}else
	  	{
		  Log.i("xml", "token为空开锁失败");
		  SendBroadCast(3);
		  SendBBroadCastLock=false;
	  	}
 
  }
  /**
   * Internal codes 1 to 3 are sent unchanged, but internal 4 goes out as 5 and internal 5 as 6.
   * Codes 6 and unknown codes send the action with no extra. Codes 4, 5 and 7 clear
   * SendBBroadCastLock here, while the callers of 2 and 3 clear it themselves.
   */
  public  void SendBroadCast(int code)
	{
		Intent intent=new Intent();
		intent.setAction("OpenLock");
		switch(code){
		case 1:intent.putExtra("OpenLock",1);break;
		case 2:
		{
			intent.putExtra("OpenLock",2);
			intent.putExtra("device_id", LockName);
			NetWork(true);
		    break;
		}
		case 3:intent.putExtra("OpenLock",3);intent.putExtra("device_id", LockName);break;
		case 4:
		{
			SendBBroadCastLock=false;
			intent.putExtra("device_id", LockName);
			intent.putExtra("time", getendTime);
			intent.putExtra("OpenLock",5);
			break;
		}
		case 5:
		{
			SendBBroadCastLock=false;
			intent.putExtra("device_id", LockName);
			intent.putExtra("OpenLock",6);
			break;
		}
		case 6:break;
		case 7:
		{
			SendBBroadCastLock=false;
			intent.putExtra("OpenLock",  7);
			break;
		}
		}
		sendBroadcast(intent);
	}
	/**删除对话框**/
	public  void CloseDialog()
	{
		// Watchdog: sleeps 16 s, then disconnects. If no outcome was reported, it sends code 3,
		// uploads a failure record when a lock was matched, and shows a toast. If interrupted, it
		// skips the disconnect but still runs the check.
		new Thread() {
		public void run() {
		try { 
				 Log.i("xml", "延时开始允许");
				 Thread.sleep(16000);
				 	if(mBluetoothGatt!=null)
					 mBluetoothGatt.disconnect();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					if(SendBBroadCastLock)
					 {
						SendBroadCast(3);
						 if(LockName!=null)
						 {
						  Log.i("xml", "延时结束允许"+SendBBroadCastLock+"::"+LockName);
						  NetWork(false);
					        mhHandler.post(new Runnable() {
								public void run() {
								 Toast.makeText(BluetoothServiceOpen.this,"开锁失败，请把手机靠近锁重新开锁！！", Toast.LENGTH_LONG).show();
					        	}

							});
							} else
							{
								 mhHandler.post(new Runnable() {
									public void run() {

										 Toast.makeText(BluetoothServiceOpen.this,"没有找到要开启的设备，请将手机靠近门锁开再点击开启！！", Toast.LENGTH_LONG).show();
									}
								});
							}
					  }
					// Re-arms the flag for the next start whatever the outcome was.
					SendBBroadCastLock=true;
	    	   }
	    	  }.start();
	}
 /**断开链接**/
	public void close() {  
		// Scanning is stopped here too, but only when a GATT object exists.
		if (mBluetoothGatt != null) 
			{
			    mBluetoothGatt.disconnect();
			    mBluetoothGatt.close();
			    if(mBluetoothAdapter!=null&&mLeScanCallback!=null)
			        mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
	}
/**
 * Builds form fields from the "user1" credentials, LockName and the current time in ms. On success
 * it adds unlock_speed in seconds, nickname-based event text and event_type "1"; on failure it
 * sends event_type "2". The POST is sent only when a network is available, otherwise a toast is
 * shown.
 */
public void NetWork(final boolean bool)
{      
	String nickName =GetNickName();
	String namelock=GetLockName();
	 Log.i("xml", "doPost::"+bool);
		Date dt=new Date();
		Long time = dt.getTime();
		  SharedPreferences Preferences= getSharedPreferences("user1", Context.MODE_PRIVATE);
		  String  username= Preferences.getString("username","");
		  String  password= Preferences.getString("password","");
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		  list.add(new BasicNameValuePair("username",username));
		  list.add(new BasicNameValuePair("password",password));
		  list.add(new BasicNameValuePair("device_id", LockName));
		  list.add(new BasicNameValuePair("date", String.valueOf(time)));
		  SharedPreferences Preferencestime = this.getSharedPreferences("usertime", Context.MODE_PRIVATE);
		  	if(bool)
		  	{  
				      long time1= Preferencestime.getLong("time", 0);
				      long time2=  Preferencestime.getLong("time2", 0);
				      // For example, time 1500 and time2 4250 give (4250-1500)/1000.00 = 2.75
				      // seconds.
				      double ztime =(time2-time1)/1000.00;
		              Log.i("xml","开锁的总时间："+ztime);
		              list.add(new BasicNameValuePair("unlock_speed",ztime+""));
		              list.add(new BasicNameValuePair("event",nickName+"开"+namelock+"成功"));
		              list.add(new BasicNameValuePair("event_type","1"));
		  	}else
		  	{
			  list.add(new BasicNameValuePair("event",nickName+"开"+namelock+"失败"));
              list.add(new BasicNameValuePair("event_type","2"));
		  	}
			if(JudGmentNetwork.isNetworkAvailable(BluetoothServiceOpen.this))
			{
		new Thread(){
		public void run() {
			// The blocking POST runs on its own thread; the reply is parsed only to read "status"
			// and is then logged.
			String doPost = GatewayInfo.doPost(list,"https://www.lockrecords.example/push_record" ); //返回值：服务器返回的数据
			   if(doPost!=null)
			   {
				 JSONObject s;
				try {
					s = new JSONObject(doPost);
					 int status = s.getInt("status");  
				}catch (JSONException e) {
					e.printStackTrace();
				}
		  }
			  Log.i("xml", "doPost::"+doPost);	  
			}}.start();
			}else
			{
				mhHandler.post(new Runnable()
			      {
					public void run()
					{
						Toast.makeText(BluetoothServiceOpen.this, "网络不可用,上传开锁记录失败!!!", Toast.LENGTH_LONG).show();
				     }
			     });
			}
}
/**获取正确的昵称**/
public String GetNickName(){
		  // The nickname is stored under the username itself as its key; "" if either is missing.
		  SharedPreferences Preferences= getSharedPreferences("user1", Context.MODE_PRIVATE);
		  String  username= Preferences.getString("username","");
		  return  Preferences.getString(username,"");
    }
   /**获取锁名**/
public String GetLockName(){
	// Tries the keys LockName+"0", LockName+"1", and so on in "value", returning the first
	// non-empty one. With 3 entries in the file it tries suffixes 0 to 3, and returns "" if all
	// are empty.
	String getname="";
	    int i=0;
		SharedPreferences sharedPreferences = getSharedPreferences("value",Context.MODE_PRIVATE);
		int size = sharedPreferences.getAll().size();
	while(i <= size)
	{
		getname=sharedPreferences.getString(LockName+i, "");//取出对应的Key值
		if(getname.equals(""))
			i++;
		else
			break;		
  }
  return getname;
 }

     
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if Bluetooth never reached STATE_ON, because stateReceiver unregisters
		// itself otherwise.
		if(waitingOn)
			unregisterReceiver(stateReceiver);
		close();
		Log.i("xml", "关闭服务");
		/**清理蓝牙缓存**/
			refreshDeviceCache();
	}
	  public boolean refreshDeviceCache()
	  {
				if (mBluetoothGatt != null) 
				{
					try 
					{
						// refresh is not public API, so it is reached by reflection; getMethod
						// throws rather than returning null, and any exception is caught and gives
						// false.
						final Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
						if (refresh != null)
						{
							final boolean success = (Boolean) refresh.invoke(mBluetoothGatt);
							 Log.i("xml", "清理缓存成功！！！！");
						return success;
						}
					} 
					catch (Exception e)
					{
						 Log.i("xml", "An exception occured while refreshing device");
					}
				}
			return false;
  }
}
