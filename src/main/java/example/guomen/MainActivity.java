/*
 * Home screen of a Bluetooth lock app: it shows the avatar, the unlock button, a menu popup with
 * an unread-notice badge, and community or admin entries that the server can switch on. Tapping
 * unlock starts a scan through OpenLockManage, whose callbacks (getMac, openLockScheule,
 * openLockState) check the lock's stored time window and then open the lock or show dialogs.
 * Worker threads never touch views; they post numbered messages to mhHandler, which applies the
 * change on the main thread. A receiver registered in onCreate handles numbered "OpenLock"
 * broadcasts. Every onStart repeats the version upload, device-list sync, other-phone login check,
 * unread count and permission requests, all keyed off the "user1", "land1", "time" and "value"
 * preference files.
 */
package example.guomen;

import activitypackage.Advertisement;
import activitypackage.DirectionForUse;
import activitypackage.HelloReactActivity;
import activitypackage.LandActivity;
import activitypackage.MyNotification;
import activitypackage.Question;
import activitypackage.Repair;
import activitypackage.UserSet;

import analyze.SyncJsonAnalyze;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import raldator.BluetoothServiceOpen;

import com.example.yyj.drawerlyoutdome.untils.ClientManager;
import com.example.yyj.drawerlyoutdome.untils.MyToast;
import com.example.yyj.drawerlyoutdome.view.OpenLockManage;
import com.example.yyj.drawerlyoutdome.view.viewinterface.OpenLockCallBackMethod;
import com.inuker.bluetooth.library.BluetoothClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import mycontrol.MyRoundImagerControl;

import network.GatewayInfo;
import network.GetNetwork;
import network.SyncNetWorkPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import until.GetUserNamePassword;
import until.JudGmentNetwork;
import until.PhoneSIMUUID;
import until.SharedPreferencesGather;
import until.SlewTime;
import until.UploadRecord;

/**
 * HandlerLeak is suppressed because mhHandler and the handler built in ImagerDialog are anonymous
 * inner Handlers, and each holds a reference to this activity.
 */
@SuppressLint({"CutPasteId", "HandlerLeak"})
public class MainActivity extends Activity implements OnClickListener,OpenLockCallBackMethod {
    private MyRoundImagerControl title;
    private TextView question,morecount,promptmessage,community,admin;
    private ImageView openlock;
    private String strPrompt;
    private Dialog builder;
    private View Prompview;
    private Thread thread;
    private TextView Prompttitle;
    private Intent mIntent;
    // Copy-on-write list, so the loop in refreshLogInfo walks a snapshot and cannot throw if
    // another thread adds an entry mid-loop.
    public static List<String> logList = new CopyOnWriteArrayList<String>();
    //定义广播进行对蓝牙的连接进行通信
    private BroadcastReceiver broadcastReceiver;
    private AlertDialog create;
    // count is 1 while a PromptDialog is on screen and 0 otherwise. counttime is passed to every
    // UploadRecord but is never changed in this class, so it stays 0.
    private int count = 0,counttime=0;
    // Unlockingcondition is set false when an unlock starts or the service reports case 1, and
    // back to true by broadcast cases 2, 3 and 7. CloseThread is cleared by handler message 3.
    private boolean Unlockingcondition = true,CloseThread=true;
    private SharedPreferences Preferencesland;
    private PopupWindow popupWindow;
    // Unread-notice count shown inside the menu popup. Handler message 7 sets it when positive,
    // and opening the message screen resets it to 0.
    private int informationcount=0;
    // imgurl is filled from the version-upload reply when the server asks to show an image.
    private String imgurl=null,imgUrl;
    private int versionCode;
    // Static, so the cached image and its URL are shared by every instance of this activity in the
    // process and outlive a single activity's lifetime.
    private static String bitmapurl;//当前图片的url
    private static Bitmap bitmap=null;//当前图片的引用
    // Written by the unlockAction reply and read when the pushed image is tapped; while it is
    // null, taps on the image do nothing.
    private static String adUrl;

    private OpenLockManage openLockManage;
    // Progress dialog built lazily by openLockState() and reused; openLockState(int) dismisses it
    // when a result arrives.
    Dialog dialog = null;
    // community_url and admin_url are written on the communityUrl worker thread and read on the
    // main thread by handler cases 9 and 16 and by onClick.
    private String community_url;
    private String admin_url;
    // Single main-thread sink for worker results, keyed by msg.what: 0 sync failed, 1 new version,
    // 2 show image URL, 3 unlock finished, 5 logout check, 6 hide badge, 7 set badge count, 8
    // server notice, 9 and 16 show the community and admin entries.
    private Handler mhHandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MainActivity.this, "连接网络失败无法更新你的设备列表，请联网后在开启！！", Toast.LENGTH_LONG).show();
                    break;
                // An update raises both a system notification and an in-app dialog; either one
                // leads to the same download page.
                case 1: //使用手机通知进行提示更新
                    UpDateNotification();
                    upgradeDialog();
                    break;
                case 2: //展示推送图
                    ImagerDialog(msg.obj.toString());
                    Log.i("xml", "接受到弹图片通知......");
                    break;
                case 3: //印象线程标志
                    CloseThread=false;
                    break;
                case 5:
                    JudgeLogout();
                    break;
                case 6:
                    morecount.setVisibility(View.GONE);//隐藏小圆点
                    break;
                // arg1 carries the unread count. A value of 0 or below leaves the badge and
                // informationcount untouched, so hiding the badge needs message 6. For example,
                // arg1 = 3 shows "3" and stores 3.
                case 7:
                    Log.i("xml","收到："+msg.arg1);
                    int count = msg.arg1;
                    if (count > 0){//有新消息时才显示出来
                        morecount.setVisibility(View.VISIBLE);
                        informationcount=count;
                        morecount.setText(count + "");
                    }
                    break;
                // The server notice takes the place of the unlock button, which is hidden from
                // then on in this activity.
                case 8:
                    String content = msg.obj.toString();
                    promptmessage.setText(content);
                    promptmessage.setVisibility(View.VISIBLE);
                    openlock.setVisibility(View.GONE);
                    break;
                case 9:
                    // The URL is checked again here because the field is shared with the worker
                    // thread that posted this message.
                    if (community_url != null){
                        community.setVisibility(View.VISIBLE);
                    }
                    break;
                case 16:
                    if (admin_url != null){
                        admin.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // mIntent is kept so onStop can stop the Bluetooth service. The receiver is registered once
    // here and unregistered in onDestroy, so the two calls stay paired across the activity's life.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        mIntent= new Intent(this,BluetoothServiceOpen.class);
        AcceptServiceBroadcast();//获取蓝牙操作相关的广播
        init();

    }

    // These checks run on every onStart, not only at creation, so they repeat each time the user
    // comes back from another screen such as UserSet or a notice page.
    protected void onStart() {
        UploadVersionNumber();//上传版本号
        super.onStart();
        SyncNetwork();//同步网络
        judesystem();//判断Android版本号
        VerifyAgain();//判断用户如果发现已在其他手机上登陆就会使用户注销
        NetWork();//进入页面调用，判断公共消息与最新消息更新
        Jurisdiction();//6.0以上动态获取权限
    }

    /**
     * 获得点击事件
     */
    private  void init(){
        // Binds the views and their click handlers. It then runs JudgeLogout so that an
        // other-phone flag saved on an earlier run shows the logout dialog at once, before
        // VerifyAgain asks the server, and starts communityUrl to fetch the community and admin
        // links.
        title=(MyRoundImagerControl) findViewById(R.id.mian_head_portrai);//头像
        openlock=(ImageView) findViewById(R.id.openlock);
        openlock.setImageResource(R.drawable.maine);
        question=(TextView) findViewById(R.id.question);//更多，弹窗
        title.setOnClickListener(this);//设置事件
        morecount=(TextView)findViewById(R.id.morecount);
        promptmessage=(TextView) findViewById(R.id.promptmessage);
        community=(TextView)findViewById(R.id.community);
        admin =  (TextView)findViewById(R.id.admin);
        community.setOnClickListener(this);
        openlock.setOnClickListener(this);
        question.setOnClickListener(this);
        admin.setOnClickListener(this);
        JudgeLogout();
        communityUrl();
    }
    /**
     * 设置弹窗功能
     */
    private void popupWindowAdapter() {

        // A new popup and view are inflated on each tap of the menu button, so nothing from an
        // earlier popup carries over except the badge text and informationcount.
        View view = LayoutInflater.from(this).inflate(R.layout.spannerdiaong, null);
        popupWindow = new PopupWindow(view, 120, 120);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 取得焦点
        //注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
        popupWindow.setOutsideTouchable(true);
        // This replaces the drawable set above, so the popup draws no background image. A non-null
        // background is still what lets outside taps dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(question);
        TextView xiaoxicount=(TextView)view.findViewById(R.id.xiaoxicount);

        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i("xml","点击其他地方消失..............");
                // When the popup closes, the badge comes back only if it still shows a nonzero
                // number. After the message entry is opened, its text is "" and the badge stays
                // hidden.
                String str=morecount.getText().toString();
                if (str.equals("")||str.equals("0")){

                }else {
                    morecount.setVisibility(View.VISIBLE);//显示小圆点
                }
            }
        });
        // While the popup is open, a nonzero unread count moves from the badge on the main screen
        // to the label on the message item.
        if (informationcount!=0){
            morecount.setVisibility(View.GONE);//隐藏小圆点
            xiaoxicount.setVisibility(View.VISIBLE);
            xiaoxicount.setText(""+informationcount);
        }else {
            xiaoxicount.setVisibility(View.GONE);
        }
        view.findViewById(R.id.shiyongshuoming).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, DirectionForUse.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.changjianwenti).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, Question.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.baoxiu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, Repair.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.xiaoxi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,MyNotification.class);
                startActivity(intent);
                // Saves the current time with the count in Write mode. NetWork later reads this
                // record in Read mode and uses the part before the first comma as the cut-off, so
                // only newer notices are counted.
                SharedPreferencesGather.GetCount(SlewTime.GetCurrentTime(),informationcount,"Write",MainActivity.this);//记录点击消息的当前时间
                morecount.setText("");
                informationcount=0;
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 单点击事件
     */
    public void onClick(View v) {
        // Built on every tap, but only the admin case uses this intent.
        Intent intent=new Intent(this,Advertisement.class);
        switch (v.getId()) {
            case R.id.mian_head_portrai:
                Intent intent0 = new Intent(this,UserSet.class);
                // Request code 1 lets onActivityResult recognise a logout coming back from the
                // settings screen as result code 3.
                startActivityForResult(intent0,1);
                break;
            case R.id.admin:
                intent.putExtra("adUrl",admin_url);
                startActivity(intent);
                break;
            case R.id.community:
                Intent intent1 = new Intent(this,HelloReactActivity.class);
                startActivity(intent1);
                break;
            case R.id.question:
                popupWindowAdapter();//弹出框
                break;
            case R.id.openlock:
                // The flag is set to true just before the test, so every tap here reaches
                // lockopen; the broadcast cases below manage the flag during an unlock.
                Unlockingcondition=true;
                if (Unlockingcondition){
                    Unlockingcondition=false;
                    lockopen();
                }else{
                    Toast.makeText(this, "正在开锁请等待....", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // Checks that Bluetooth is on, then starts a scan. The manager is created once, with this
    // activity as both context and callback, and is reused; its results come back through getMac,
    // openLockScheule and openLockState.
    private void lockopen() {
        BluetoothClient client = ClientManager.getClient(this);
        if (client.isBluetoothOpened()){
            if (openLockManage == null){
                openLockManage = new OpenLockManage(this,this);
            }
            openLockManage.scannStart();
        }else {
            MyToast.showToast(this,"请打开蓝牙");
        }
    }

    /**
     * 接受蓝牙通知进行相关的处理
     */
    public void AcceptServiceBroadcast(){

        // Dispatches on the "OpenLock" int extra. A missing extra gives -1, which matches no case
        // and is ignored.
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int returns= intent.getIntExtra("OpenLock", -1);
                Log.i("xml", "接受到广播"+returns);
                switch (returns) {
                    case 1://开启开锁对话框
                        OpenLockDialog();
                        Unlockingcondition=false;
                        break;
                    case 2://开锁成功给出提示取消对话框
                        // Cases 2, 3, 7 and 9 dismiss the dialog held in builder, which only
                        // OpenLockDialog assigns, so they depend on that dialog having been
                        // created first.
                        builder.dismiss();
                        intent.getStringExtra("LockName");
                        Toast.makeText(MainActivity.this, "开锁成功", Toast.LENGTH_LONG).show();
                        Unlockingcondition=true;
                        mhHandler.sendEmptyMessage(3);
                        String device_id=intent.getStringExtra("device_id");
                        // Records a successful unlock with the device id sent by the service and
                        // counttime, which is 0 here.
                        new UploadRecord(MainActivity.this,device_id,counttime).NetWork(true);//上传成功开锁历史
                        // Tells the server the unlock finished. Its reply can lead to an image
                        // popup through handler message 2.
                        unlockAction();//回调开锁事件
                        break;
                    case 3:
                        /**
                         * 开锁失败前的准备
                         */
                        String device_id2=intent.getStringExtra("device_id");
                        new UploadRecord(MainActivity.this,device_id2,counttime).NetWork(false);//上传失败开锁历史
                        Toast.makeText(MainActivity.this, "开锁失败！！", Toast.LENGTH_LONG).show();
                        builder.dismiss();
                        Unlockingcondition=true;
                        mhHandler.sendEmptyMessage(3);
                        break;
                    case 4://同步网络
                        SyncNetwork();
                        break;
                    case 7://弹出期限
                        builder.dismiss();
                        Unlockingcondition=true;
                        PromptDialog();
                        mhHandler.sendEmptyMessage(3);//取消服务线程
                        break;
                    case 8://没有找到要开启的设备
                        Toast.makeText(MainActivity.this, "没有找到要开启的设备！！", Toast.LENGTH_LONG).show();
                        break;
                    case 9://请求权限
                        Toast.makeText(MainActivity.this,"请允许开启蓝牙" , Toast.LENGTH_LONG).show();
                        builder.dismiss();
                        break;
                    case 10://判断用户是否已在其他手机上登录
                        JudgeLogout();
                        break;
                    case 11://接受到推送广播
                        // Increments the badge from its current text. For example, "2" becomes 3
                        // and an empty badge becomes 1. The result goes through message 7 so that
                        // both the text and the informationcount field are updated on the main
                        // thread; the local variable below shadows that field.
                        String morecount1=morecount.getText().toString();//获取当前小圆点的数值
                        int informationcount;
                        if (morecount1!=null && !morecount1.equals("")){
                            int parseInt = Integer.parseInt(morecount1);//转换成整数
                            informationcount=parseInt+1;//把小圆点数值+1
                        }else {
                            informationcount=1;
                        }
                        Message msg=new Message();//发送消息进行通知刷新小圆点数值
                        msg.what=7;
                        msg.arg1=informationcount;
                        mhHandler.sendMessage(msg);
                        break;
                    case 12://动态检查推送消息信息
                        // The server is asked only when a network is up. A reply with a "content"
                        // field becomes handler message 8, and a missing field ends in
                        // JSONException with nothing shown.
                        if (JudGmentNetwork.isNetworkAvailable(MainActivity.this)){
                            new Thread(){
                                public void run() {
                                    List<NameValuePair> params = new ArrayList<NameValuePair>();		//传递参数
                                    params.add(new BasicNameValuePair("uuid","1ffa2d"));
                                    String doPost = GatewayInfo.doPost(params, "http://server.example/message/get_message");
                                    Log.i("xml", "doPost:"+doPost);
                                    if (doPost!=null){
                                        try {
                                            JSONObject jsonObject = new JSONObject(doPost);
                                            String content=jsonObject.getString("content");
                                            Message msg=new Message();
                                            msg.what=8;
                                            msg.obj = content;
                                            mhHandler.sendMessage(msg);//有推送消息会执行，没有推送消息不执行
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            }.start();
                        }
                        break;
                }
            }
        };
        IntentFilter mIntentFilter=new IntentFilter();
        mIntentFilter.addAction("OpenLock");
        // Passing a permission means only senders that hold this package's OPEN_LOCK permission
        // can deliver "OpenLock" broadcasts to this receiver.
        registerReceiver(broadcastReceiver, mIntentFilter, getPackageName() + ".permission.OPEN_LOCK", null);
    }


    /**
     * 退出
     */
    protected void onStop() {
        // The Bluetooth service is stopped whenever the activity leaves the screen, including when
        // another screen of this app opens on top.
        super.onStop();

        if (mIntent!=null) {
            stopService(mIntent); //关闭服务
        }
    }


    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * 网络更新车场列表
     */
    public void SyncNetwork(){
        // An empty stored username or password sends the user to the login screen and closes this
        // one. The push account is set before that check, so it is set even for an empty name. On
        // the worker thread, an analysis result of 0 becomes handler message 0, which shows the
        // offline toast.
        SharedPreferences Preferences = this.getSharedPreferences("user1", Context.MODE_PRIVATE);					//获取参数
        String name=Preferences.getString("username", "");
        String pwd=Preferences.getString("password", "");
        MiPushClient.setUserAccount(this,name,null);
        Log.i("xml", "设置推送");
        if (!name.equals("")&&!pwd.equals("")){
            final List<NameValuePair> params = new ArrayList<NameValuePair>();		//传递参数
            params.add(new BasicNameValuePair("username", name));
            params.add(new BasicNameValuePair("password", pwd));
            new Thread(){
                public void run() {
                    String doPost = SyncNetWorkPost.doPost(params);
                    int JsonAnalyze = SyncJsonAnalyze.JsonAnalyze(doPost,MainActivity.this);	//获取Post返回的数据是否更新成功
                    if (JsonAnalyze == 0) {
                        mhHandler.sendEmptyMessage(0);
                    }
                };
            }.start();

        }else {
            //如果发现用户名或者密码是空的那么就是直接使用用户跳转到登陆页面
            Toast.makeText(MainActivity.this, "登陆失败请重新登陆", Toast.LENGTH_LONG).show();
            Intent intent=new Intent(this,LandActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取跳转带下传递过来的数值判断要不要进行退出
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 3 from the settings screen, started with request code 1, means log out: go
        // to the login screen and finish.
        super.onActivityResult(requestCode, resultCode, data);
        //当请求码不同时，进行判断，设置退出
        if (requestCode==1&&resultCode==3){
            Intent intent=new Intent(this,LandActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 上传版本号
     */
    public void UploadVersionNumber(){
        // Uploads the account, app type, platform and version, and acts on the reply text. A reply
        // containing "updateApp" triggers message 1; otherwise one containing "notifyInfo" has its
        // "url" field shown as an image through message 2. updateApp wins if both words appear.
        // The version name loses its dots, so "1.2.3" is sent as "123".
        if (JudGmentNetwork.isNetworkAvailable(this)){//判断网络是否能使用
            SharedPreferences Preferences = this.getSharedPreferences("user1", Context.MODE_PRIVATE);					//获取参数
            String username=Preferences.getString("username", "");
            String password=Preferences.getString("password", "");
            String type="android_guard";
            String model=GetManufacturer();
            String version=getVersion(this).replace(".", "");
            Log.i("xml", "username:"+username+"::typecode:"+type+"::platform:"+model+"::version:"+version);
            final List<NameValuePair> params = new ArrayList<NameValuePair>();		//传递参数
            params.add(new BasicNameValuePair("username", username));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("typecode",type));
            params.add(new BasicNameValuePair("platform","android,"+Build.MODEL+","+model));
            params.add(new BasicNameValuePair("version",version));
            new Thread(){
                public void run() {
                    String doPost = GatewayInfo.doPost(params, "http://server.example/app_version");
                    Log.i("xml", "上传版本号返回："+doPost);
                    if (doPost!=null&&doPost.contains("updateApp")){
                        mhHandler.sendEmptyMessage(1);
                    }else if (doPost!=null&&doPost.contains("notifyInfo")){
                        try {
                            JSONObject jsonObject = new JSONObject(doPost);
                            String strurl = jsonObject.get("url").toString();
                            imgurl=strurl;
                            Message message=new Message();
                            message.obj=strurl;
                            message.what=2;
                            mhHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }.start();
        }
    }


    /**
     * 返回型号
     * @return
     */
    public String GetManufacturer(){
        // Joins the manufacturer and the Android release with no separator; maker "X" on release
        // "9" gives "X9".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.VERSION.RELEASE;
        return manufacturer+model;
    }



    /**
     * 获得版本号
     */
    public String getVersion(Context context) {
        // Returns the version name and, as a side effect, stores versionCode in the field. If the
        // package lookup throws, it returns null.
        String versionName=null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;// 版本名
            versionCode = info.versionCode;// 版本号
            Log.i("xml", "版本号Code"+versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 自定义提示框进行更新
     */
    public void upgradeDialog(){
        // Not cancelable, so only the upgrade or cancel button closes it. The local builder
        // shadows the field, so the unlock dialog held in the field is not affected.
        View view = LayoutInflater.from(this).inflate(R.layout.upgradedialog, null);
        final Dialog builder=new Dialog(this);			//设置自定义对话框
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        builder.setContentView(view);
        builder.setCancelable(false);
        builder.show();
        Button shengji=(Button) view.findViewById(R.id.shengji);
        Button quxiao=(Button) view.findViewById(R.id.quxiao);
        shengji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Uri uri = Uri.parse("http://server.example/android_source_file?typecode=android_guard");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                builder.dismiss();
            }
        });
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });
    }
    /**
     * 推送弹出图片
     * @param url
     */
    public void ImagerDialog(final String url){

        // The dialog is created here but shown only after the image downloads. If getHttpBitmap
        // returns null, no message is posted and nothing appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Translucent_NoTitle);
        View view = LayoutInflater.from(this).inflate(R.layout.ejectdailog, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog create = builder.create();
        final ImageView img = (ImageView) view.findViewById(R.id.imageView1);
        Button guanbi = (Button) view.findViewById(R.id.guanbi);
        final Handler handler=new Handler(){
            public void handleMessage(android.os.Message msg) {
                if(msg.what==2){
                    Log.i("xml", "bimap:"+msg.obj);
                    try {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        Log.i("xml", "宽："+width+"高："+height);
                        WindowManager manager = getWindowManager();
                        manager.getDefaultDisplay();
					    /*设置图片大小*/
                        WindowManager.LayoutParams lp = create.getWindow().getAttributes();
                        lp.width = width;
                        lp.height = height;
                        create.getWindow().setAttributes(lp);
                        create.show();
                        img.setImageBitmap(bitmap);
                        img.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // A tap opens the advertisement only when unlockAction has stored
                                // adUrl; the dialog stays open otherwise.
                                if (adUrl != null){
                                    Intent intent = new Intent(MainActivity.this,Advertisement.class);
                                    intent.putExtra("adUrl",adUrl);
                                    startActivity(intent);
                                    create.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.i("xml", "抛出没有父类窗口异常");
                    }
                }
                super.handleMessage(msg);
            };
        };
        new Thread(){
            public void run() {
                Log.i("xml", "线程:");
                // The download runs off the main thread. The handler above was created on the main
                // thread, so the show and image set happen there.
                Bitmap httpBitmap = getHttpBitmap(url);
                if (httpBitmap!=null){
                    Message message=new Message();
                    message.what=2;
                    message.obj=httpBitmap;
                    handler.sendMessage(message);
                }
            };
        }.start();
        guanbi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                create.dismiss();
            }
        });
    }

    /**
     * 手机更新通知
     */

    public void UpDateNotification(){
        // Builds an update notification that opens the download page when tapped. ID 0 means a
        // later call replaces this notification rather than adding a second one.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri uri = Uri.parse("http://server.example/android_source_file?typecode=android_guard"); //更新链接地址
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);		// 创建Intent
        PendingIntent pi = PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Each setDefaults call replaces the previous value, so only the default sound is applied.
        Notification notification = new Notification.Builder(this)
                .setContentTitle("示例公司更新提示")
                .setContentText("发现新版本请更新...")
                .setDefaults(Notification.DEFAULT_VIBRATE)		//默认震动
                .setDefaults(Notification.DEFAULT_SOUND)		//默认系统声音
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())		//设置通知出现时间
                .setSmallIcon(R.drawable.logg)		//设置图片
                .setContentIntent(pi)
                .build();
        // Assigning flags directly replaces all flags, so FLAG_AUTO_CANCEL takes effect over the
        // setAutoCancel(false) above.
        notification.flags=Notification.FLAG_AUTO_CANCEL;		//点击之后自动删除
        manager.notify(0, notification);
    }

    // Returns the cached bitmap when the URL equals the last one requested and a bitmap exists.
    // Otherwise it records the new URL and downloads. On a non-200 reply or an exception, bitmap
    // keeps whatever it held before and that value is returned; the result is null only if nothing
    // was ever loaded.
    public static Bitmap getHttpBitmap(String url1){
        Log.i("xml", "直接输出："+bitmapurl+":"+url1+"::"+bitmap);
        if (bitmapurl!=null && url1.equals(bitmapurl) && bitmap!=null){
            Log.i("xml", "直接返回");
            return bitmap;
        }else {
            bitmapurl=url1;
            Log.i("xml", "请求图片");
            URL url;
            try {
                url = new URL(url1);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set, to 6 seconds; reading the body has no timeout
                // set here.
                conn.setConnectTimeout(6000);
                /**
                 * 只有响应码等于200表示请求成功了
                 */
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } catch (Exception  e) {
                e.printStackTrace();
                Log.i("xml", "is:"+e);
            }
            return bitmap;
        }
    }

    /**
     * 点击确定后的对话框
     */
    public void OpenLockDialog(){
        // The dialog is kept in the field so that broadcast cases and the confirm button can close
        // it. Any earlier one is dismissed first, so at most one is tracked at a time.
        if (builder != null) builder.dismiss();//关闭之前还在显示的对话框
        builder = new Dialog(this);
        Prompview = LayoutInflater.from(this).inflate(R.layout.expirationnote, null);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        builder.setContentView(Prompview);
        builder.setCancelable(false);
        builder.show();
        Prompttitle=(TextView) Prompview.findViewById(R.id.tishineirong);
        Button temporaryopening=(Button) Prompview.findViewById(R.id.temporaryopening);			//临时开锁
        Button lockaffirm=(Button) Prompview.findViewById(R.id.lockaffirm);						//开锁成功
        lockaffirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        temporaryopening.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    //服务器判断期限弹出的对话框
    public void PromptDialog(){
        // The dialog is built on every call but shown only when count is 0. Repeat calls while one
        // is open create dialogs that are never shown, and confirming resets count so the next
        // call can show again.
        Log.i("xml", "调用弹出...................");
        View view = LayoutInflater.from(this).inflate(R.layout.prompdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog create = builder.create();
        if (count==0){
            create.show();
            count=1;
        }
        Button queren = (Button) view.findViewById(R.id.queren5);
        queren.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                create.dismiss();
                count=0;
            }
        });
    }

    /**
     * 展示日志
     */
    public void refreshLogInfo() {
        // Joins the log entries, each followed by a blank line; ["a", "b"] gives "a\n\nb\n\n". The
        // result is only written to logcat.
        String AllLog = "";
        for (String log : logList) {
            AllLog = AllLog + log + "\n\n";
        }
        Log.i("xml", "AllLog"+AllLog);
    }

    /**
     * 判断android系统是否是4.3
     */
    public void judesystem() {
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before being compared
        // with JELLY_BEAN_MR2.
        String sdk=android.os.Build.VERSION.SDK;
        Log.i("xml", "SDK版本号：："+sdk);
        if (sdk!=null && Integer.parseInt(sdk)<Build.VERSION_CODES.JELLY_BEAN_MR2){

        }
        Log.i("xml", sdk);
    }
    /**
     * 判断账号是否已在其他手机上登录，是则注销
     */
    public void JudgeLogout(){
        // VerifyAgain stores the other-phone message in "land1", and an exact match triggers
        // logout. It runs from init, from handler message 5 and from broadcast case 10.
        Preferencesland = this.getSharedPreferences("land1", Context.MODE_PRIVATE);// 获取参数
        String str = Preferencesland.getString("value",null);			//存名在其他手机上登录的标志
        Log.i("xml", "登出对话框"+str);
        if (str!=null && str.equals("您的账号已在另外一台手机上登录")){
            SharedPreferences Preferences = this.getSharedPreferences("user1", Context.MODE_PRIVATE);				//获取参数
            String name=Preferences.getString("username", null);
            MiPushClient.unsetUserAccount(this,name,null);//取消设置用户
            Editor edit = Preferences.edit();
            // Clearing all of "user1" removes the saved credentials, so the next SyncNetwork sends
            // the user to the login screen.
            edit.clear().commit();
            LogoutDialog();//开启注销对话框
        }
    }
    /**
     * 开启注销对话框
     */
    public void LogoutDialog(){
        // Not cancelable; the relogin button is the only way out. It clears "land1" so the flag
        // does not fire again after the next login.
        View view = LayoutInflater.from(this).inflate(R.layout.logoutdialog, null);
        final Dialog builder=new Dialog(this);			//设置自定义对话框
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        builder.setContentView(view);
        builder.setCancelable(false);
        builder.show();

        Button relogin=(Button) view.findViewById(R.id.Relogin);
        relogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Preferencesland.edit().clear().commit();//清除状态
                Intent intent=new Intent(MainActivity.this,LandActivity.class);
                startActivity(intent);
                builder.dismiss();//关闭对话框
                finish();
            }
        });
    }
    /**
     * 用户使用手机已经在其他手机上登陆，重新进行登陆
     */
    public void VerifyAgain(){
        // A "tag" of "input" marks a fresh login. It is removed once and the server check is
        // skipped for that start. On later starts the server's stored "model,release,uuid" string
        // is compared with this phone's. A mismatch saves the flag to "land1" and posts message 5,
        // which runs JudgeLogout.
        if (JudGmentNetwork.isNetworkAvailable(this)){
            SharedPreferences Preferences = this.getSharedPreferences("user1", Context.MODE_PRIVATE);			//获取参数
            final String username=Preferences.getString("username", "");
            Preferences.getString("password", "");
            String tag=Preferences.getString("tag", "");					//判断用户是否登陆重新登陆
            if (tag.equals("input")){
                Editor edit = Preferences.edit();
                edit.remove("tag");
                edit.commit();
            } else {
                new Thread(){
                    public void run() {
                        String model = Build.MODEL;
                        String androidversion=Build.VERSION.RELEASE;
                        String UUID=PhoneSIMUUID.GetSIMUUID(MainActivity.this);
                        String phone_info=model+","+androidversion+","+UUID;
                        List<NameValuePair> params = new ArrayList<NameValuePair>();		//传递参数
                        params.add(new BasicNameValuePair("username", username));
                        String doPost = GatewayInfo.doPost(params, "http://server.example/authentication_login");
                        if (doPost!=null){
                            try {
                                JSONObject jsonobject = new JSONObject(doPost);
                                Log.i("xml", "登陆在其他手机上登陆::::::："+doPost);
                                String info = jsonobject.getString("phone_info");
                                if (info.equals(phone_info)){

                                }else {
                                    Preferencesland.edit().putString("value", "您的账号已在另外一台手机上登录").commit();
                                    mhHandler.sendEmptyMessage(5);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }.start();
            }
        }
    }
    /**
     *通过此方法获取每次进入页面时发送请求获得信息，通过和本地记录进行对比，如果推送的消息大于本地就数量显示
     * 判断
     */
    private void NetWork(){
        // GetNamePassword returns "username,password", and only the username is sent. On err 0,
        // notices whose time is at or after a cut-off are counted: the saved view time if there is
        // one, otherwise the login time. For example, cut-off 1000 and notice times 900, 1000 and
        // 1200 give 2.
        String NamePassword = new GetUserNamePassword(this).GetNamePassword();
        final String[] split = NamePassword.split(",");//0username,1password
        final String username=split[0];
        final String password=split[1];
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", username));
        //判断是否有网络
        if (JudGmentNetwork.isNetworkAvailable(this)){
            new Thread(){
                public void run() {
                    String doPost = GatewayInfo.doPost(params,"http://server.example/sync_information");
                    if (doPost!=null){
                        try {
                            JSONObject jsonObject = new JSONObject(doPost);
                            int errer = jsonObject.getInt("err");
                            if (errer == 0){
                                List<Map<String, String>> JsonAnalysis = new ArrayList<Map<String,String>>();	//Json解析集合
                                JSONArray jsonar = jsonObject.getJSONArray("inf");
                                int length = jsonar.length();
                                if (length!=0){
                                    for (int i = 0; i < length; i++) {
                                        jsonObject=jsonar.getJSONObject(i);								//进一步解析
                                        String time = jsonObject.getString("time");
                                        String title = jsonObject.getString("title");
                                        String content = jsonObject.getString("content");
                                        Map<String, String> map=new HashMap<String, String>();
                                        map.put("time", time);
                                        map.put("title",title);
                                        map.put("content",content);
                                        JsonAnalysis.add(map);
                                    }
                                    int Morecount=0;
                                    if (JsonAnalysis.size()>0){
                                        long UserCount=0;
                                        String LandTime = GetUserNamePassword.GetLandTime();
                                        String Viewtime = SharedPreferencesGather.GetCount(UserCount,0, "Read", MainActivity.this);//获取查看公告记录的时间
                                        Log.i("xml", "消息："+"LandTime："+LandTime+"::Viewtime::"+Viewtime);
                                        // With no view record, the count is posted even when it is
                                        // 0, and handler case 7 ignores 0, so the badge keeps its
                                        // current state.
                                        if (LandTime!=null && Viewtime==null){
                                            for (Map<String, String> maps : JsonAnalysis) {
                                                if (maps!=null){
                                                    long dateTime2 = Long.parseLong(LandTime);
                                                    String time = maps.get("time");
                                                    long datetime=Long.parseLong(time);
                                                    if (dateTime2<=datetime){
                                                        Morecount=Morecount+1;
                                                    }
                                                }
                                            }
                                            Message msg = new Message();
                                            msg.what=7;
                                            msg.arg1= Morecount;
                                            mhHandler.sendMessage(msg);
                                        }else if (Viewtime!=null){
                                            // The view record is stored as "time,count"; only the
                                            // first field is used as the cut-off.
                                            long endtiime = Long.parseLong(Viewtime.split(",")[0]);//获取查看公告记录时间
                                            for (Map<String, String> maps : JsonAnalysis) {
                                                if (maps!=null){
                                                    String time = maps.get("time");
                                                    if (endtiime<=Long.parseLong(time)){
                                                        Morecount=Morecount+1;
                                                    }
                                                }
                                            }
                                            if (Morecount != 0)  {
                                                Message msg = new Message();
                                                msg.what=7;
                                                msg.arg1= Morecount;
                                                mhHandler.sendMessage(msg);
                                            }else {
                                                mhHandler.sendEmptyMessage(6);//隐藏
                                            }
                                            Log.i("xml", "计数："+Morecount);
                                        }else {
                                            // With neither a login time nor a view record, the
                                            // badge is hidden.
                                            mhHandler.sendEmptyMessage(6);//隐藏
                                        }

                                    }else {
                                        mhHandler.sendEmptyMessage(6);//隐藏
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }.start();
        }else {
            // With no network, the badge is hidden immediately on the main thread and no request
            // is made.
            morecount.setVisibility(View.GONE);//隐藏小圆点
        }
    }

    /**
     * 回调开锁事件
     */
    public void unlockAction(){
        // Reports the finished unlock with the username and platform. The reply's adUrl is stored
        // whenever the reply contains "action", before the action value is checked, and an action
        // of "notifyInfo" shows its url as an image through message 2.
        if (JudGmentNetwork.isNetworkAvailable(this)){
            SharedPreferences Preferences = this.getSharedPreferences("user1", Context.MODE_PRIVATE);
            final String username=Preferences.getString("username", "");
            final String platform = GetManufacturer();
            new Thread(){
                public void run() {
                    String url="http://server.example/api/user/unlock_finish_action?"
                            +"username="+username+
                            "&platform="+platform+
                            "&typecode=android_guard";
                    String httpGet = GetNetwork.DoGet(url);
                    try {
                        if (httpGet != null && httpGet.contains("action")){
                            JSONObject jsonObject = new JSONObject(httpGet);
                            String action = jsonObject.getString("action");
                            String srtImgurl = jsonObject.getString("url");
                            adUrl=jsonObject.getString("adUrl");
                            Log.i("xml", "返回的值："+action);
                            if (action.equals("notifyInfo")){
                                Message message=new Message();
                                message.obj=srtImgurl;
                                message.what=2;
                                mhHandler.sendMessage(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                };
            }.start();
        }
    }

    /**
     * 获得小区联系方式
     */
    public void communityUrl(){

        // Credentials are URL-encoded as UTF-8. Every Java platform must support UTF-8, so the
        // rethrow path is not expected to run.
        if (JudGmentNetwork.isNetworkAvailable(this)){
            new Thread(){
                public void run() {
                    SharedPreferences Preferences = MainActivity.this.getSharedPreferences("user1", Context.MODE_PRIVATE);
                    String username, password;
                    try {
                        username = URLEncoder.encode(Preferences.getString("username", ""), "UTF-8");
                        password = URLEncoder.encode(Preferences.getString("password", ""), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    String url="http://server.example/api/user/get_wuyeinfo_for_user?"
                            +"user_id="+username+
                            "&password="+password;
                    String doGet = GetNetwork.DoGet(url);
                    if (doGet!=null){
                        Editor edit = Preferences.edit();
                        try {
                            JSONObject jsonObject = new JSONObject(doGet);
                            // The phone, name and ekey flag are committed together. If any of
                            // these keys is missing, the JSONException path stores only
                            // ekey_order_enabled as "0".
                            edit.putString("communityPhone", jsonObject.getString("phone"));
                            edit.putString("communityName", jsonObject.getString("name"));
                            int type = jsonObject.getInt("ekey_order_enabled");
                            edit.putString("ekey_order_enabled",type+"");
                            edit.commit();
                            if (doGet.contains("community_url")){
                                community_url = jsonObject.getString("community_url");
                                // org.json's getString turns a JSON null into the text "null", so
                                // that text is treated like an absent URL.
                                if (community_url != null && !community_url.equals("") && !community_url.equals("null")){
                                    mhHandler.sendEmptyMessage(9);
                                    Log.i("xml", "获得url:"+doGet+"::");
                                }
                            }
                            if (doGet.contains("admin_url")){
                                // The admin link carries the encoded credentials as query
                                // parameters. With that suffix the string is never empty or
                                // "null", so message 16 follows whenever the key is present.
                                admin_url = jsonObject.getString("admin_url")+"?username="+username+"&password="+password;
                                if (admin_url != null && !admin_url.equals("") && !admin_url.equals("null")){
                                    mhHandler.sendEmptyMessage(16);
                                    // 地址带有密码，只记录不含凭据的部分
                                    Log.i("xml", "获得url:"+jsonObject.getString("admin_url")+"::");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            edit.putString("ekey_order_enabled",0+"").commit();
                            Log.i("xml","获得异常："+doGet);
                        }
                    }


                };
            }.start();

        }
    }

    /**
     * 获取打开销后的代码
     * @param openLockNo
     */
    @Override
    public void openLockState(int openLockNo){

        // Codes 0, 4 and 5 show a toast and close the progress dialog from openLockState(); codes
        // 1 to 3 and any other value change nothing.
        switch (openLockNo){
            case 0://开锁成功
                MyToast.showToast(this, "开锁成功");
                dialog.dismiss();
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4://开锁失败
                MyToast.showToast(this, "开锁失败");
                dialog.dismiss();
                break;
            case 5://没有找到相关的MAC地址
                MyToast.showToast(this, "没有找到设备");
                dialog.dismiss();
                break;

            default:
                break;
        }
    }


    /**
     * 开锁成功返回的进度
     * @param openLockNo
     */
    @Override
    public void openLockScheule(int openLockNo) {
        // Progress values 0 and 1 show the shared progress dialog; later stages leave it as it is.
        if (openLockNo < 2){
            openLockState();
        }
    }

    /**
     * 获得当前开锁的MAC地址
     * @param mac
     * @param lockName
     */
    @Override
    public void getMac(String mac,String lockName) {
        // Inside the lock's allowed time window, the key string saved under the lock name in
        // "value" is passed to openLock with the fixed code; outside the window, the expiration
        // dialog is shown instead.
        if (JudgmentTime(lockName)){
            String returnString = getSharedPreferences("value", Context.MODE_PRIVATE).getString(lockName, "");
            openLockManage.openLock(mac, returnString, "0201");
        }else {
            OpenLockDialog();
        }
    }


    @Override
    public void getElectricity(String electrcity) {

    }


    /**
     * 点击开锁时时间判断
     * @param LockName
     * @return
     */
    public boolean JudgmentTime(String LockName){
        // The "time" entry for a lock is stored as "end,start". The default "0" splits into one
        // part and counts as outside the window. With start 100, end 200 and now 150, the result
        // is true; both ends count as inside.
        SharedPreferences timePreferences = getSharedPreferences("time", Context.MODE_PRIVATE);
        String returnString  = timePreferences.getString(LockName, "0");
        String endtime=null;
        String  starttime =null;
        boolean flag = false;
        if (returnString != null){
            String[] split = returnString.split(",");
            // 没有保存起止时间时按不在时间段内处理
            if (split.length < 2){
                return false;
            }
            endtime=split[0];//结束时间
            starttime=split[1];//开始时间
            long getSlewstartTime = SlewTime.GetSlewTime(starttime);
            long getSlewendTime = SlewTime.GetSlewTime(endtime);
            long currentTime = SlewTime.GetCurrentTime();
            //对时间进行判断
            if (getSlewstartTime <=currentTime && currentTime <= getSlewendTime ){//在时间段内
                flag = true;
            }

        }

        return flag;
    }
    // Builds the progress dialog once and reuses it on every later call. setTitle comes after
    // FEATURE_NO_TITLE, so no title bar is shown.
    public void openLockState(){
        if (dialog == null){
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setTitle("开锁提示");
            dialog.setContentView(R.layout.openlock);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    // Runs on API 23 and up. If Bluetooth or fine location is granted, Bluetooth is switched on;
    // otherwise the Bluetooth pair is requested with code 0. Location (code 2) and storage (code
    // 5) are then requested separately when missing, so several requests can be issued in one
    // call.
    public void Jurisdiction(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) ==
                    PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED)){
                BluetoothClient mClient = ClientManager.getClient(this);
                if (!mClient.isBluetoothOpened()){
                    mClient.openBluetooth();
                }
            }else {
                ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.BLUETOOTH,Manifest.permission.BLUETOOTH_ADMIN},0);
            }
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)){
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},2);
            }
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS},
                        5);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 0:
                // Code 0 asked for two permissions, so both results must be granted before
                // Bluetooth is switched on; any other outcome shows the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    BluetoothClient mClient = ClientManager.getClient();
                    if (!mClient.isBluetoothOpened()){
                        mClient.openBluetooth();
                    }
                }else {
                    MyToast.showToast(MainActivity.this,"蓝牙权限被拒绝");
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }
                break;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }
                break;
        }
    }

}
