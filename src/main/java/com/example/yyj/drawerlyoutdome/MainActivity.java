/*
 * Hosts the main screen of a Bluetooth lock app: a content area whose pages are fragments, a left
 * drawer with two setting switches, and a right drawer for managing a device's passwords. Bottom
 * tabs, the title buttons and FramentCallBack reports in framentState all move between pages
 * through FragmentTransactions. Four fragments are added once and afterwards only hidden or shown,
 * while AddLock and DeviceDetails are added on demand and tracked by addlocktag and title_img_tag.
 * Every password operation follows one chain: UpDataPassword drops any existing link,
 * PasswordMananger connects and fetches a token, SetUpWrite sends the device key, and
 * callBackSetUpWrite then dispatches on the operation tag. Results become rows of list, which
 * backs the right drawer's RecyclerView, and are cached as comma-joined strings in the "tp" and
 * "cp" preference files keyed by MAC.
 */
package com.example.yyj.drawerlyoutdome;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yyj.drawerlyoutdome.adapters.RightMeunAdapter;
import com.example.yyj.drawerlyoutdome.adapters.SpinnerAdapter;
import com.example.yyj.drawerlyoutdome.allfragment.AddLock;
import com.example.yyj.drawerlyoutdome.allfragment.DeviceDetails;
import com.example.yyj.drawerlyoutdome.allfragment.MyDevice;
import com.example.yyj.drawerlyoutdome.allfragment.NotificationCenter;
import com.example.yyj.drawerlyoutdome.allfragment.OpenLock1;
import com.example.yyj.drawerlyoutdome.allfragment.SendLock;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.model.PasswordMananger;
import com.example.yyj.drawerlyoutdome.model.modelcallbasck.PasswordCallBack;
import com.example.yyj.drawerlyoutdome.presenter.FramentCallBack;
import com.example.yyj.drawerlyoutdome.sqlite.DbMethod;
import com.example.yyj.drawerlyoutdome.untils.ClientManager;
import com.example.yyj.drawerlyoutdome.untils.MySharedPreferences;
import com.example.yyj.drawerlyoutdome.untils.MyToast;
import com.inuker.bluetooth.library.BluetoothClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the title and bottom-tab views, and receives FramentCallBack
 * events in framentState; the fragments it creates are each constructed with this activity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, FramentCallBack {
    private static final String TAG = "MainActivity";
    //侧边栏
    private DrawerLayout drawerLayout;
    //侧边栏按钮
    //左侧
    private ImageView title_img;
    //右侧
    private ImageView title_add;

    /**
     * Root views of the left and right drawers; setMeunWidth sets both to the same width.
     */
    private LinearLayout left_drawer;
    private LinearLayout rightmenu;
    //发送门锁
    private TextView senddevice;
    //我的蓝牙门锁
    private TextView mylock;
    //底部门锁
    private TextView openlock;
    //通知中心
    private TextView notification;
    private Drawable drawable;
    /**
     * Switches in the left drawer; the saved state of each is restored in initView and reacted to
     * in inductiOpenLockListener.
     */
    private Switch inductiopenlock;
    private Switch lowbattery;
    /**
     * Stays false while initView restores the switches from preferences, so those setChecked calls
     * neither open dialogs nor rewrite preferences; onStart turns it on.
     */
    private boolean inductiopenlocktag = false;
    //通用dialog弹窗
    private Dialog dialog;
    private TextView conunt;
    private Button cancel;
    private Button confirm;
    /**
     * True while AddLock sits in the content frame. pageSwitching(5) sets it, pages 1 to 4 remove
     * AddLock and clear it, and title_add refuses to add a second copy while it is set.
     */
    private boolean addlocktag = false;
    /**
     * True while DeviceDetails is shown. It is set when MyDevice reports a chosen device and later
     * set by DeviceDetails reports; while it is true the title image returns to MyDevice instead
     * of opening the left drawer.
     */
    private boolean title_img_tag  ;
    //通用弹窗布局
    private View inflateview;

    //fragment管理
    private OpenLock1 openLock;
    /**
     * One instance of each page for the activity's life; they are created in addAllFragment and
     * reused on every switch.
     */
    private SendLock sendLock;
    private NotificationCenter notificationCenter;
    private MyDevice myDevice;
    private AddLock addLock;
    private DeviceDetails deviceDetails;

    /**
     * Shared Bluetooth client from ClientManager; UpDataPassword uses it to check and drop
     * connections before each password operation.
     */
    private BluetoothClient mClient;

    //view 创建器
    private LayoutInflater layoutInflater;
    //fragment管理器
    private FragmentManager supportFragmentManager;
    /**
     * Reused field for page changes; each switch begins a new transaction, because a transaction
     * can be committed only once.
     */
    private FragmentTransaction fragmentTransaction;


    private TextView right_Commonpassword;
    private TextView right_TemporaryPassword;
    private TextView right_RemotePassword;
    private TextView right_Prompt;
    /**
     * View of the delete-confirmation dialog, inflated once in deletePassword.
     */
    private View messagedialog;
    private Button undelete;
    private Button confirmdelete;
    /**
     * Lists the devices reported by MyDevice. Its selection sets mac, address and devicetype,
     * which every password operation reads.
     */
    private Spinner right_spinner;
    private SwipeRefreshLayout right_SwipeRefreshLayout;
    private RecyclerView right_recyclerView_password;
    private RightMeunAdapter rightMeunAdapter;

    /**
     * Runs the Bluetooth password protocol; passwordCallBack creates it, and its callbacks drive
     * each step after the connect.
     */
    private PasswordMananger passwordMananger;
    /**
     * Delete-confirmation dialog. deletePassword builds it lazily, and it closes through its
     * cancel button or once the delete result arrives.
     */
    Dialog mdialog;
    private ProgressBar progressBar;
    //蓝牙mac地址
    private String mac;
    //设备地址
    private String address;
    //设备类型
    private String devicetype;
    //设备信息
    private DivceInformation divceInformation;

    /**
     * Add-common-password dialog. myDialog builds it once, and it closes when the add result
     * arrives or through its cancel button.
     */
    private Dialog myDialog;
    //root view
    private LinearLayout lin_password_name;
    private LinearLayout lin_password;
    private EditText en_password_name;
    private EditText en_password;
    private LinearLayout Prompt;
    private ProgressBar Prompt_progressBar;
    private TextView Prompt_count;
    private Button add_password;
    private Button add_password_q;
    //常用密码的名称和密码
    private String passwordc;
    /**
     * passwordname and passwordc hold the dialog input from the tap on add until
     * callBackSetUpWrite sends them for addc; both are nulled right after.
     */
    private String passwordname;
    /**
     * Comma-joined passwords received during the current operation. It is reset to an empty string
     * when generate, Sys or SysC starts writing, and it forms the front of each newly saved value.
     */
    private String temporaryPassword;

    /**
     * Rows of the right drawer's RecyclerView. Indexes 0 and 1 are action rows whose text
     * identifies the active tab, passwords follow from index 2, and every clear keeps the first
     * two.
     */
    private List<String> list;
    /**
     * Device list received from MyDevice; its indexes match the spinner positions.
     */
    private List<DivceInformation> DivceInfo;

    //当前设备的位置
    private int divceposition=-1;
    //当前列表的位置
    private int listposition=-1;
    //上下文
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_main);
        initView();
    }

    /**
     * 实例化
     */
    private void initView() {
        context = this;
        // The client is fetched once here for the status checks in UpDataPassword; other methods
        // fetch it again from ClientManager.
        mClient = ClientManager.getClient();
        /**
         * 获得View构建器
         */
        layoutInflater = LayoutInflater.from(this);
        /**
         *顶部左侧菜单按钮
         */
        title_img = (ImageView) findViewById(R.id.title_img);
        /**
         * 顶部右侧按钮
         */
        title_add = (ImageView) findViewById(R.id.title_add);
        /**
         * 侧边栏
         */
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        /**
         *   左侧侧边栏主View
         */
        left_drawer = (LinearLayout) findViewById(R.id.left_drawer1);
        /**
         * 右侧侧边栏主view
         */
        rightmenu = (LinearLayout) findViewById(R.id.rightmenu);
        /**
         *侧边栏发送门锁按钮
         */
        senddevice = (TextView) findViewById(R.id.sendlock);
        /**
         *侧边栏我的蓝牙门锁按钮
         */
        mylock = (TextView) findViewById(R.id.mydevice);
        /**
         * 挂件开锁按钮
         */
        inductiopenlock = (Switch) findViewById(R.id.inductiopenlock);
        /**
         * 低电量开关
         */
        lowbattery = (Switch) findViewById(R.id.lowbattery);
        /**
         *底部开锁按钮
         */
        openlock = (TextView) findViewById(R.id.openlock);
        /**
         * 右侧侧边栏控件
         */
        right_spinner = (Spinner) findViewById(R.id.right_spinner);
        right_Prompt = (TextView) findViewById(R.id.right_prompt);
        right_Commonpassword = (TextView) findViewById(R.id.right_Commonpassword);
        right_TemporaryPassword = (TextView) findViewById(R.id.right_TemporaryPassword);
        right_RemotePassword = (TextView) findViewById(R.id.right_RemotePassword);
        right_SwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.right_SwipeRefreshLayout);
        right_recyclerView_password = (RecyclerView) findViewById(R.id.right_recyclerView_password);
        /**
         *底部通知中心按钮
         */
        notification = (TextView) findViewById(R.id.notificationcenter);
        /**
         * 获得fragment管理器
         */
        supportFragmentManager = getSupportFragmentManager();
        /**
         * 底部按钮选项框
         */
        drawable = getResources().getDrawable(R.color.lines);
        /**
         *设置点击事件
         */
        openlock.setOnClickListener(this);
        mylock.setOnClickListener(this);
        senddevice.setOnClickListener(this);
        notification.setOnClickListener(this);
        title_add.setOnClickListener(this);
        title_img.setOnClickListener(this);
        //设置侧边栏宽度
        setMeunWidth();
        //设置侧边栏监听状态改变
        setMenuFocus();
        //挂件开关监听
        inductiOpenLockListener();
        /**
         * 获得挂件是否被开启
         */
        String widgetstate = MySharedPreferences.getValue(this, "variable", "widgetstate");
        /**
         * 低电量提醒
         */
        String lowbattery = MySharedPreferences.getValue(this, "variable", "lowbattery");
        Log.i(TAG, "initView: 挂件显示值" + widgetstate);
        // Each switch is restored only when a value was saved, so an absent key leaves the
        // layout's default. Because inductiopenlocktag is still false, these setChecked calls skip
        // the listener logic.
        if (widgetstate != null) {
            inductiopenlock.setChecked(Boolean.parseBoolean(widgetstate));
        }
        if (lowbattery != null) {
            this.lowbattery.setChecked(Boolean.parseBoolean(lowbattery));
        }
        //密码回调
        passwordCallBack();
        //侧边栏
        rightListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Turning the switch logic on here, after initView has restored the switches, means only
        // later changes are handled. Jurisdiction runs on every start, so a denied permission is
        // requested again each time the activity comes back to the foreground.
        inductiopenlocktag = true;
        /**
         * 申请权限
         */
        Jurisdiction();
    }

    @Override
    public void onClick(View v) {

        // Bottom tabs map to pages 1 to 4 of pageSwitching, and title_add maps to page 5 after the
        // checks below.
        switch (v.getId()) {
            //侧边栏按钮点击
            case R.id.title_img:
                // While DeviceDetails is shown, the title image acts as back: it hides the other
                // pages, removes AddLock if attached and DeviceDetails, and shows MyDevice.
                // Otherwise it opens the left drawer.
                if (title_img_tag) {
                    /**
                     *创建fragment更新器
                     */
                    fragmentTransaction = supportFragmentManager.beginTransaction();
                    /***
                     * 设置更新动画
                     */
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    /**
                     * 隐藏开锁Fragment
                     */
                    fragmentTransaction.hide(openLock);
                    /**
                     * 隐藏发送门锁和通知中心，但是不移除
                     */
                    fragmentTransaction.hide(sendLock);
                    fragmentTransaction.hide(notificationCenter);
                    /**
                     * 移除add设备
                     */
                    if (addlocktag) {
                        fragmentTransaction.remove(addLock);
                    }
                    if (title_img_tag) {
                        fragmentTransaction.remove(deviceDetails);
                    }
                    fragmentTransaction.show(myDevice);
                    fragmentTransaction.commit();
                } else {
                    /**
                     * 开启侧边栏
                     */
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            //添加设备
            case R.id.title_add:
                // Only one AddLock may be in the container, so a second tap while addlocktag is
                // set just shows a toast.
                if (!addlocktag) {
                    /**
                     * 获得蓝牙权限定位权限
                     */
                    String bluetoothflag = MySharedPreferences.getValue(this, "variable", "BLUETOOTH");
                    // BLUETOOTH in the "variable" preferences is written by Jurisdiction and
                    // onRequestPermissionsResult. An absent value or "false" blocks adding a
                    // device, and so does Bluetooth being off.
                    if (bluetoothflag != null && Boolean.parseBoolean(bluetoothflag)) {
                        BluetoothClient client = ClientManager.getClient();
                        //判断蓝牙是否打开
                        if (client.isBluetoothOpened()) {
                            pageSwitching(5);
                        } else {
                            MyToast.showToast(this, "请打开蓝牙");
                        }
                    } else {
                        MyToast.showToast(this, "没有蓝牙权限或者定位权限，请到设置界面赋予权限");
                    }

                } else {
                    Toast.makeText(this, "正在搜索设备.......", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.openlock:
                /**
                 * 开锁界面
                 */
                pageSwitching(1);
                break;
            case R.id.mydevice:
                /**
                 * 我的蓝牙门锁
                 */
                pageSwitching(2);
                break;
            case R.id.sendlock:
                /**
                 * 发送门锁
                 */
                pageSwitching(3);
                break;
            case R.id.notificationcenter:
                /**
                 * 通知中心
                 */
                pageSwitching(4);
                break;
        }
    }

    /**
     * 设置侧边栏比例为5/6
     */
    private void setMeunWidth() {
        /**
         *获取侧边栏框架
         */
        ViewGroup.LayoutParams layoutParams = left_drawer.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsright = rightmenu.getLayoutParams();
        WindowManager wm = (WindowManager)
                this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Both drawers get this width. Dividing before multiplying rounds down to a multiple of 5:
        // a 1080 px screen gives 180 * 5 = 900, and a 1079 px screen gives 179 * 5 = 895.
        int widthwindow = (screenWidth / 6) * 5;
        layoutParams.width = widthwindow;
        layoutParamsright.width = widthwindow;
        /**
         * 开始初始化fragment
         */
        addAllFragment();
    }

    /**
     * 加载所有fragment
     */
    private void addAllFragment() {
        // Reached once, from setMeunWidth during initView. The null checks keep existing
        // instances, but the add calls run regardless, and adding a fragment that is already
        // attached throws, so this must not run a second time.
        fragmentTransaction = supportFragmentManager.beginTransaction();
        /**
         * 第一个参数是fragment存放的layout
         */
        if (openLock == null) {
            openLock = new OpenLock1(this);
        }
        if (sendLock == null) {
            sendLock = new SendLock(this);
        }
        if (notificationCenter == null) {
            notificationCenter = new NotificationCenter(this);
        }
        if (myDevice == null) {
            myDevice = new MyDevice(this);
        }
        if (addLock == null) {
            addLock = new AddLock(this);
        }
        // These four are added once and afterwards only hidden or shown. AddLock is created above
        // but added only by pageSwitching(5). Hiding three of them leaves OpenLock1 as the first
        // visible page.
        fragmentTransaction.add(R.id.content_frame, openLock);
        fragmentTransaction.add(R.id.content_frame, sendLock);
        fragmentTransaction.add(R.id.content_frame, notificationCenter);
        fragmentTransaction.add(R.id.content_frame, myDevice);
        fragmentTransaction.hide(sendLock);
        fragmentTransaction.hide(notificationCenter);
        fragmentTransaction.hide(myDevice);
        fragmentTransaction.commit();
        //初始化显示开锁界面，背景色
        openlock.setBackgroundColor(Color.WHITE);
    }

    /**
     * 切换fragment
     *
     * @param page
     */
    private void pageSwitching(int page) {
        // Pages 1 to 4 each show one permanent fragment, hide the other three and remove AddLock
        // when addlocktag says it is attached. Page 5 adds and shows AddLock. Each case then
        // recolours the bottom tabs: the shown page's tab is white and the rest use button_foot,
        // and page 5 highlights none.
        switch (page) {
            case 1:
                //开锁界面
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(sendLock);
                fragmentTransaction.hide(notificationCenter);
                fragmentTransaction.hide(myDevice);
                //移除添加设备界面
                if (addlocktag) {
                    fragmentTransaction.remove(addLock);
                }
                fragmentTransaction.show(openLock);
                fragmentTransaction.commit();
                openlock.setBackgroundColor(Color.WHITE);
                mylock.setBackgroundColor(getResources().getColor(R.color.button_foot));
                senddevice.setBackgroundColor(getResources().getColor(R.color.button_foot));
                notification.setBackgroundColor(getResources().getColor(R.color.button_foot));
                // The flag is cleared after the transaction above has removed AddLock, so it
                // matches what the container holds.
                addlocktag = false;
                if (title_img_tag) {
                    fragmentTransaction.remove(deviceDetails);
                }
                break;
            case 2:
                //我的锁
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(openLock);
                fragmentTransaction.hide(notificationCenter);
                fragmentTransaction.hide(sendLock);
                if (addlocktag) {
                    fragmentTransaction.remove(addLock);
                }
                fragmentTransaction.show(myDevice);
                fragmentTransaction.commit();
                openlock.setBackgroundColor(getResources().getColor(R.color.button_foot));
                mylock.setBackgroundColor(getResources().getColor(R.color.white));
                senddevice.setBackgroundColor(getResources().getColor(R.color.button_foot));
                notification.setBackgroundColor(getResources().getColor(R.color.button_foot));
                addlocktag = false;
                if (title_img_tag) {
                    fragmentTransaction.remove(deviceDetails);
                }
                break;
            case 3:
                //发送锁
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(openLock);
                fragmentTransaction.hide(notificationCenter);
                fragmentTransaction.hide(myDevice);
                if (addlocktag) {
                    fragmentTransaction.remove(addLock);
                }
                fragmentTransaction.show(sendLock);
                fragmentTransaction.commit();
                openlock.setBackgroundColor(getResources().getColor(R.color.button_foot));
                mylock.setBackgroundColor(getResources().getColor(R.color.button_foot));
                senddevice.setBackgroundColor(getResources().getColor(R.color.white));
                notification.setBackgroundColor(getResources().getColor(R.color.button_foot));
                addlocktag = false;
                if (title_img_tag) {
                    fragmentTransaction.remove(deviceDetails);
                }
                break;
            case 4:
                //通知中心
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(openLock);
                fragmentTransaction.hide(sendLock);
                fragmentTransaction.hide(myDevice);
                if (addlocktag) {
                    fragmentTransaction.remove(addLock);
                }
                fragmentTransaction.show(notificationCenter);
                fragmentTransaction.commit();
                openlock.setBackgroundColor(getResources().getColor(R.color.button_foot));
                mylock.setBackgroundColor(getResources().getColor(R.color.button_foot));
                senddevice.setBackgroundColor(getResources().getColor(R.color.button_foot));
                notification.setBackgroundColor(getResources().getColor(R.color.white));
                addlocktag = false;
                if (title_img_tag) {
                    fragmentTransaction.remove(deviceDetails);
                }
                break;
            case 5:
                //添加设备
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(openLock);
                fragmentTransaction.hide(sendLock);
                fragmentTransaction.hide(myDevice);
                fragmentTransaction.hide(notificationCenter);
                // addLock is the single instance made in addAllFragment; title_add keeps it from
                // being added twice by checking addlocktag.
                fragmentTransaction.add(R.id.content_frame, addLock);
                fragmentTransaction.show(addLock);
                fragmentTransaction.commit();
                openlock.setBackgroundColor(getResources().getColor(R.color.button_foot));
                mylock.setBackgroundColor(getResources().getColor(R.color.button_foot));
                senddevice.setBackgroundColor(getResources().getColor(R.color.button_foot));
                notification.setBackgroundColor(getResources().getColor(R.color.button_foot));
                addlocktag = true;
                if (title_img_tag) {
                    fragmentTransaction.remove(deviceDetails);
                }
                break;

        }
    }

    /**
     * 开锁设置挂件开关监听
     */
    private void inductiOpenLockListener() {
        // The dialog only tells the user how to add or remove the home-screen widget, and the
        // switch is not saved here. Confirming the dialog resets the switch to the stored
        // widgetstate value.
        inductiopenlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                /**
                 * 初始化完成后才处理
                 */
                if (inductiopenlocktag) {
                    if (isChecked) {
                        //状态为开的状态时候
                        Log.i(TAG, "onCheckedChanged: 挂件锁打开");
                        /**
                         * 提示栏
                         */
                        myAlertDialog("要添加添加快捷开锁控件,请返回桌面,长按桌面选择挂件添加,添加我们的挂件即可.");
                    } else {
                        //关闭状态
                        /**
                         * 请求取消挂件
                         */
                        myAlertDialog("桌面快捷开锁已经开启,请返回桌面,长按住控件不方法然后删除即可.");
                        Log.i(TAG, "onCheckedChanged: 关闭挂件开锁");
                    }
                }
            }
        });
        /**
         * 打开低电量提醒
         */
        lowbattery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored as the string "true" or "false", which initView parses back
                // on the next launch.
                if (inductiopenlocktag) {
                    if (isChecked) {
                        /**
                         *打开低电量提醒
                         */
                        Log.i(TAG, "onCheckedChanged: 低电量开启");
                        MySharedPreferences.keep(MainActivity.this, "variable", "lowbattery", "true");
                    } else {
                        //低电量关闭
                        Log.i(TAG, "onCheckedChanged: 低电量关闭");
                        MySharedPreferences.keep(MainActivity.this, "variable", "lowbattery", "false");
                    }
                }
            }
        });
    }

    /**
     * 自定义弹窗
     *
     * @param message
     */
    public void myAlertDialog(String message) {
        /**
         * 实例化dialog
         */
        if (dialog == null) {
            dialog = new Dialog(this);
        }
        if (inflateview == null) {
            /**
             *生成dialog window
             */
            inflateview = layoutInflater.inflate(R.layout.overallsituationdialog, null);
        }
        // A null confirm marks that the reused view hasn't been wired yet, so the buttons are
        // looked up and setContentView runs a single time.
        if (confirm == null) {
            /**
             *获得控件
             */
            cancel = (Button) inflateview.findViewById(R.id.overallsituationcancel);
            confirm = (Button) inflateview.findViewById(R.id.overallsituationconfirm);
            conunt = (TextView) inflateview.findViewById(R.id.overallsituationconunt);
            /**
             *设置弹窗视图
             */
            dialog.setContentView(inflateview);
        }
        /**
         * 不可取消窗口
         */
        dialog.setCancelable(false);
        conunt.setText(message);
        /**
         * 隐藏取消按钮
         */
        cancel.setVisibility(View.GONE);
        // With cancel hidden and back disabled by setCancelable(false), confirm is the only way to
        // close the dialog. Each call sets a new confirm listener in place of the previous one.
        dialog.show();
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 从sp中获取存储状态，然后修改开关状态
                 */
                String widgetstate = MySharedPreferences.getValue(MainActivity.this, "variable", "widgetstate");
                // The switch takes the stored widgetstate (false when absent), not the value the
                // user tapped, so it shows the saved state.
                if (widgetstate != null) {
                    inductiopenlock.setChecked(Boolean.parseBoolean(widgetstate));

                } else {
                    inductiopenlock.setChecked(false);
                }
                Log.i(TAG, "onClick: 状态值：" + widgetstate);
                dialog.dismiss();
            }
        });
    }

    /***
     * 设置菜单的监听器
     */
    private void setMenuFocus() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            /**
             * 当抽屉滑动的时候调用此方法，其中第一个参数是目前滑动的View，第二个参数是位置偏移的一个值，取值为0到1，从闭合到完全打开的一个过程。
             * @param drawerView
             * @param slideOffset
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            /**
             * 当DrawerLayout完全打开的时候调用此方法，参数paramView表示被打开的菜单
             * @param paramView
             */
            @Override
            public void onDrawerOpened(View paramView) {
                // Making the opened drawer clickable makes it consume taps, so they do not pass
                // through to the content underneath.
                paramView.setClickable(true);
            }

            /**
             *当DrawerLayout完全关闭的时候调用此方法，参数paramView表示被关闭的菜单
             * @param drawerView
             */
            @Override
            public void onDrawerClosed(View drawerView) {

            }

            /**
             * 这方法是当状态发生变化是调用此方法，其中参数newState表示DrawerLayout新的状态，
             * 其值分三种：1.STATE_IDLE表示什么也没做；2.STATE_DRAGGING表示用户正在拖拽菜单，可能打开也可能关闭；
             * 3.STATE_SETTLING表示不拖拽时，菜单利用动画处于滚动自动关闭或者打开的状态
             * @param newState
             */
            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    /**
     * fragment回调
     *
     * @param tag   fragmentTag
     * @param state 状态
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void framentState(String tag, Object object, String... state) {
        // tag names the reporting fragment. state[0] is read for MyDevice, AddLock and
        // DeviceDetails, so those reports must carry at least one state string. The type of object
        // depends on tag and state[0], as the casts below show.
        switch (tag) {
            case "MyDevice":
                // Any state other than "MyDeviceDivceInfo" means object is a single
                // DivceInformation to open in DeviceDetails. That state means object is the full
                // device list for the right drawer's spinner.
                if (!state[0].equals("MyDeviceDivceInfo")){
                    //设备信息
                    title_img_tag = true;
                    if (deviceDetails == null) {
                        // DeviceDetails is created once and reused. It is added to content_frame
                        // on each such report and removed by the title image's back action.
                        deviceDetails = new DeviceDetails(this);
                    }
                    deviceDetails.setDivceInformation((DivceInformation) object);
                    /**
                     * 切场更新器
                     */
                    fragmentTransaction = supportFragmentManager.beginTransaction();
                    /**
                     * 设置动画
                     */
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.hide(openLock);
                    fragmentTransaction.hide(sendLock);
                    fragmentTransaction.hide(myDevice);
                    fragmentTransaction.hide(notificationCenter);
                    fragmentTransaction.add(R.id.content_frame, deviceDetails);
                    fragmentTransaction.show(deviceDetails);
                    fragmentTransaction.commit();
                }else {
                    // The unchecked cast expects a List<DivceInformation>; the spinner and
                    // rightMenu's device lookup both index this list.
                    DivceInfo = (List<DivceInformation>)object;
                    rightMenuInitialization();
                }
                break;
            case "AddLock":
                // Only the "end" state leaves the add-device page, through page 1, which also
                // removes AddLock.
                if (state[0].equals("end")) {
                    /**
                     * 跳转到开锁界面
                     */
                    pageSwitching(1);
                }
                break;
            case "DeviceDetails":
                /**
                 * 设备详细设备返回
                 */
                boolean b = Boolean.parseBoolean(state[0]);
                // A null object carries the back-navigation state: true shows the back arrow and
                // makes the title image return to MyDevice, and false restores the logo and the
                // drawer behaviour. In both cases all three password tabs become visible again. A
                // non-null object is the device whose password row was tapped, and state[0] names
                // that row.
                if (object==null) {
                    if (b) {
                        title_img_tag = b;
                        title_img.setImageDrawable(getDrawable(R.drawable.left));
                    } else {
                        title_img_tag = b;
                        title_img.setImageDrawable(getDrawable(R.drawable.logo));
                    }
                    /**
                     * 重新显示sp
                     */
                    right_Commonpassword.setVisibility(View.VISIBLE);
                    right_RemotePassword.setVisibility(View.VISIBLE);
                    right_TemporaryPassword.setVisibility(View.VISIBLE);
                }else {
                    /**
                     * 处理点击之后sp显示的状态
                     */
                    rightMenu((DivceInformation) object, state[0]);
                }
                break;
            case "ss":
                break;
        }
    }

    /**
     * 申请权限
     */

    public void Jurisdiction() {
        //判断系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The Bluetooth request (code 0) is made only when both BLUETOOTH and fine location
            // are missing. If either is held, Bluetooth is switched on when it is off and the
            // BLUETOOTH flag is stored as true.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //申请蓝牙权限
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN}, 0);
                Log.i(TAG, "Jurisdiction: 申请蓝牙权限");
            } else {
                Log.i(TAG, "Jurisdiction: 已经蓝牙获得权限");
                BluetoothClient mClient = ClientManager.getClient();
                if (!mClient.isBluetoothOpened()) {
                    mClient.openBluetooth();
                }
                MySharedPreferences.keep(this, "variable", "BLUETOOTH", "true");

            }
            // Location is checked again on its own with request code 2, so when both are missing,
            // two requests are issued in one pass.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                Log.i(TAG, "Jurisdiction: 申请定位权限");
            } else {
                Log.i(TAG, "Jurisdiction: 获得定位权限");
                MySharedPreferences.keep(this, "variable", "BLUETOOTH", "true");
            }
            // Storage uses request code 5 and never touches the BLUETOOTH flag.
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 5);
                Log.i(TAG, "Jurisdiction: 申请读取权限");
            } else {
                Log.i(TAG, "Jurisdiction: 获得读取权限");
            }
        } else {
            // Below Android 6.0 permissions are granted at install time, so the flag is set
            // without asking.
            MySharedPreferences.keep(this, "variable", "BLUETOOTH", "true");
        }

    }

    /**
     * 权限申请回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 0, 2 and 5 match the requests in Jurisdiction. The BLUETOOTH flag holds whichever
        // result was written last, so a later location denial sets it to false even after
        // Bluetooth was allowed.
        switch (requestCode) {
            // grantResults[1] is read because request 0 lists two permissions, BLUETOOTH and
            // BLUETOOTH_ADMIN.
            case 0:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // 蓝牙权限被允许
                    BluetoothClient mClient = ClientManager.getClient();
                    if (!mClient.isBluetoothOpened()) {
                        mClient.openBluetooth();
                    }
                    /**
                     * sharedpreference存储是否允许以及开启蓝牙和定位权限
                     */
                    MySharedPreferences.keep(this, "variable", "BLUETOOTH", "true");

                } else {
                    // 蓝牙权限被拒绝
                    MyToast.showToast(this, "蓝牙权限被拒绝");
                    MySharedPreferences.keep(this, "variable", "BLUETOOTH", "false");

                }
                break;
            case 2:
                // 定位权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //定位权限允许
                    MySharedPreferences.keep(this, "variable", "BLUETOOTH", "true");

                } else {
                    // 定位权限被拒绝
                    MyToast.showToast(this, "定位权限被拒绝");
                    MySharedPreferences.keep(this, "variable", "BLUETOOTH", "false");
                }
                break;
            case 5:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 允许读取权限
                    Log.i(TAG, "Jurisdiction: 文件读取权限获得");
                } else {
                    // 拒绝读取权限
                    Log.i(TAG, "Jurisdiction: 获得读取权限被拒绝");
                }
        }

    }

    /**
     * 设置右侧状态
     * @param state
     */
    public void rightMenu(DivceInformation divceInformation , String state) {
        // The drawer shows and selects the passed device. state must be one of the three row keys,
        // matched case-sensitively. Any other value leaves row visibility as it is, and the drawer
        // opens in every case.
        right_Prompt.setText("当前设备:" + divceInformation.getLockname());
        // Selects the spinner row whose device id matches. With duplicate ids the last match wins,
        // and no match leaves the selection as it was. DivceInfo must already be set by the
        // MyDeviceDivceInfo report. A changed selection fires the spinner listener, which reloads
        // mac, address and devicetype.
        for (int i = 0; i < DivceInfo.size(); i++)
            if (DivceInfo.get(i).getDeviceid().equals(divceInformation.getDeviceid())) right_spinner.setSelection(i);
        /**
         * 设置sp选中状态
         */
        switch (state) {
            case "LinCommonpassword":
                //常用密码选中
                right_Commonpassword.setVisibility(View.VISIBLE);
                right_RemotePassword.setVisibility(View.GONE);
                right_TemporaryPassword.setVisibility(View.GONE);
                break;
            case "linRemotePassword":
                //远程密码
                right_Commonpassword.setVisibility(View.GONE);
                right_RemotePassword.setVisibility(View.VISIBLE);
                right_TemporaryPassword.setVisibility(View.GONE);
                break;
            case "LinTemporaryPassword":
                //临时密码选中
                right_Commonpassword.setVisibility(View.GONE);
                right_RemotePassword.setVisibility(View.GONE);
                right_TemporaryPassword.setVisibility(View.VISIBLE);
                break;
        }
        /**
         * 打开右侧侧边栏
         */
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Runs each time MyDevice delivers its device list: it rebuilds the spinner adapter from
     * DivceInfo and rewires the three tab listeners. A tab click replaces the two action rows in
     * list with that tab's own rows, and the spinner and row callbacks later read row 0 to tell
     * which tab is active.
     */
    public void rightMenuInitialization(){
        SpinnerAdapter adapter = new SpinnerAdapter(this, DivceInfo);
        right_spinner.setAdapter(adapter);
        right_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * 监听selected更新mac地址
                 */
                right_Prompt.setText("当前设备:"+DivceInfo.get(position).getLockname());
                /**
                 * mac地址转为mac格式
                 */
                String Tmac = DivceInfo.get(position).getMac();
                Log.i(TAG, "onItemSelected: 输出的mac  "+Tmac);
                // A MAC stored without colons is split into pairs. For "A1B2C3D4E5F6" (12 chars),
                // i = 0..5 append "A1:" through "F6:". At i = 6, 14 > 12, so the empty tail is
                // appended and the loop ends, and the final substring drops the trailing colon to
                // give "A1:B2:C3:D4:E5:F6". Values that already contain a colon are used
                // unchanged.
                if (!Tmac.contains(":")){
                    String newmac = "";
                    for (int i = 0; i <Tmac.length() ; i++) {
                        if (i*2+2>Tmac.length()){
                            newmac+=Tmac.substring(i*2,Tmac.length());
                            break;
                        }
                        newmac += Tmac.substring(i*2,i*2+2)+":";
                    }
                    Tmac = newmac.substring(0,newmac.length()-1);
                }
                // UpDataPassword, passwordCallBack and the row callbacks all read these three
                // fields, and they stay null until a spinner selection happens.
                mac = Tmac;
                address = DivceInfo.get(position).getDeviceid();
                devicetype = DivceInfo.get(position).getDevicetype();

                /**
                 * 根据当前类型重新读取密码
                 */
                String list0 = list.get(0);
                switch (list0) {
                    case "获取已经添加的密码":
                        readConPassword();
                        rightMeunAdapter.notifyDataSetChanged();
                        break;
                    case "点击生成密码":
                        readTemporaryPassword();
                        rightMeunAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //常用密码选中
        right_Commonpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 修改控件之间的影响
                 */
                right_Commonpassword.setTextColor(getResources().getColor(R.color.red));
                right_RemotePassword.setTextColor(getResources().getColor(R.color.white));
                right_TemporaryPassword.setTextColor(getResources().getColor(R.color.white));
                // These are the two action rows of the common tab; readConPassword then appends
                // the saved common passwords for the current mac.
                list.clear();
                list.add("获取已经添加的密码");
                list.add("添加常用密码");
                readConPassword();
                // Refresh is enabled only around the notify and then disabled again, so this tab
                // ends with pull-to-refresh off.
                right_SwipeRefreshLayout.setEnabled(true);
                rightMeunAdapter.notifyDataSetChanged();
                right_SwipeRefreshLayout.setEnabled(false);
            }
        });
        //远程密码,暂时使用固定数据
        right_RemotePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //远程密码选中
                right_Commonpassword.setTextColor(getResources().getColor(R.color.white));
                right_RemotePassword.setTextColor(getResources().getColor(R.color.red));
                right_TemporaryPassword.setTextColor(getResources().getColor(R.color.white));
                // The remote tab makes no device or preference reads; its rows are the fixed
                // values below, and pull-to-refresh is left enabled.
                list.clear();
                list.add("点击添加");
                list.add("2336");
                list.add("5555");
                right_SwipeRefreshLayout.setEnabled(true);
                rightMeunAdapter.notifyDataSetChanged();
            }
        });
        //临时密码
        right_TemporaryPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //临时密码选中
                right_Commonpassword.setTextColor(getResources().getColor(R.color.white));
                right_RemotePassword.setTextColor(getResources().getColor(R.color.white));
                right_TemporaryPassword.setTextColor(getResources().getColor(R.color.red));
                list.clear();
                list.add("点击生成密码");
                list.add("点击同步密码");
                // The temporary tab shows the "tp" cache for the current mac; the device is
                // contacted only when one of its action rows is tapped.
                right_SwipeRefreshLayout.setEnabled(false);
                //读取临时密码
                readTemporaryPassword();
                rightMeunAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 默认将tp选中，然后recyclerview设置add
     */
    public void rightListener() {
        // Sets the right drawer to the temporary-password tab. readTemporaryPassword changes
        // nothing yet, because mac is still null this early in initView.
        right_TemporaryPassword.setTextColor(getResources().getColor(R.color.red));
        list = new ArrayList<>();
        list.add("点击生成密码");
        list.add("点击同步密码");
        right_SwipeRefreshLayout.setEnabled(false);
        readTemporaryPassword();
        // Each row tap arrives with the tapped TextView. Action rows are matched by their text,
        // any other text is treated as a password row, and row 0 of list decides whether that tab
        // allows deleting.
        rightMeunAdapter = new RightMeunAdapter(this, list, new RightMeunAdapter.RightMeunAdaterCallBack() {
            @Override
            public void RightMeunAdaterCallBackData(TextView itemView, int postion) {
                //item监听
                String toString = itemView.getText().toString();
                switch (toString) {
                    case "添加常用密码":
                        //跳出dialog添加常用密码
                        if (devicetype == null || devicetype.equals("0201")) {
                            MyToast.showToast(context, "请选择门锁设备，门禁没有密码");
                        } else {
                            myDialog();
                        }
                        break;
                    case "点击同步密码":
                        //更新密码
                        UpDataPassword(mac, "Sys");
                        break;
                    case "点击生成密码":
                        //生成密码
                        UpDataPassword(mac, "generate");
                        break;
                    case "获取已经添加的密码":
                        // SysC reads the common passwords stored on the device, replacing the
                        // cached rows shown for this tab.
                        UpDataPassword(mac,"SysC");
                        break;
                    case "add":

                        break;
                    default:
                        // Of the row sets built in this class, only the common tab's, whose row 0
                        // is "获取已经添加的密码", leads to deletion. The tapped text is passed on because
                        // deletePassword reads the number before its first "-".
                        String valu = list.get(0);
                        if (valu.equals("点击生成密码") || valu.equals("点击同步密码")) {
                            Log.i(TAG, "RightMeunAdaterCallBackData: 临时密码" + postion);
                        }else if (valu.equals("获取已经添加的密码")||valu.equals("点击添加常用密码")){
                            //删除功能
                            Log.i(TAG, "RightMeunAdaterCallBackData: 常用密码" + postion);
                            deletePassword(postion, toString);
                        } else {
                            Log.i(TAG, "RightMeunAdaterCallBackData: 远程密码" + postion);
                        }
                        break;
                }
            }
        });
        right_recyclerView_password.setAdapter(rightMeunAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        right_recyclerView_password.setLayoutManager(layoutManager);
    }

    /**
     * 连接设备并执行密码操作
     */
    public void UpDataPassword(String mac, String passwodTag) {
        // Devices of type "0201", and taps before the spinner has picked a device, only get the
        // toast; no connection is made for them. devicetype comes from the spinner selection.
        if (devicetype == null || devicetype.equals("0201")) {
            MyToast.showToast(context, "请选择门锁设备，门禁没有密码");
        } else {
            // "addc" and "Delete" keep the rows already shown. Every other operation clears rows
            // from index 2 on and shows the refresh indicator, and callBackTemporaryPassword
            // appends the results as they come.
            if (!passwodTag.equals("addc") && !passwodTag.equals("Delete")) {
                //只要不是add密码都需要清除列表中的密码
                int size = list.size();
                //当前数据大小，然后删除；
                for (int i = 2; i < size; i++) {
                    // i only counts passes. Each pass removes index 2, so a list of 5 loses 3 rows
                    // and keeps the two action rows.
                    list.remove(2);
                    rightMeunAdapter.notifyDataSetChanged();
                }
                //启用刷新
                right_SwipeRefreshLayout.setEnabled(true);
                //开始刷新
                right_SwipeRefreshLayout.setRefreshing(true);
            }

            // The status check and disconnect use the mac parameter, while getPasswordConnect uses
            // the field set by the spinner; myDialog passes "" as the parameter for addc. Any
            // existing link is dropped before PasswordMananger connects again.
            int status = mClient.getConnectStatus(mac);
            Log.i(TAG, "onResponse: 返回状态" + "mac:" + mac);
            if (status != BluetoothProfile.STATE_DISCONNECTED) {
                mClient.disconnect(mac);
            }
            passwordMananger.getPasswordConnect(this.mac, passwodTag);
        }

    }

    /**
     * 初始化密码管理器及其回调
     */
    public void passwordCallBack() {
        final DbMethod dbMethod = DbMethod.getIstance(this, "sqlitedata", 1);
        // The steps run in this order: connect, then getToken and the device-row lookup, then
        // SetUpWrite with the row's key, then callBackSetUpWrite dispatching on passwodTag.
        // generate continues in callBackGenerateTemporaryPassword, addc and Delete finish in their
        // own result callbacks, and callBackTemporaryPassword handles password results tagged
        // generate, Sys, SysC or addc.
        passwordMananger = new PasswordMananger(new PasswordCallBack() {
            @Override
            public void callBackPasswordConnect(boolean connectState, String mac) {
                // A failed connect is not reported here, and the chain stops.
                if (connectState) {
                    passwordMananger.getToken(mac);
                    //获取设备在sqlite中的信息
                    divceInformation = dbMethod.selectData(address);
                }
            }

            @Override
            public void callBackToken(String mac, byte[] token) {
                // A null token ends the chain here.
                if (token != null) {
                    Log.i(TAG, "callBackToken: 获得token" + token + "mac : " + mac);
                    //写入
                    passwordMananger.SetUpWrite(mac, token, divceInformation.getKey());

                }
            }

            //拿到临时密码回调
            @Override
            public void callBackTemporaryPassword(String mac, String pw, int mobilestate, String passwodTag) {
                if (pw != null) {
                    /**
                     *当前接到的密码转换成string保存到sp中
                     */
                    list.add(pw);
                    rightMeunAdapter.notifyDataSetChanged();
                    // A failure text ("同步失败", "读取失败", "没有密码") in pw is shown but neither
                    // saved nor added to temporaryPassword. With mobilestate 1 the password is
                    // shown and accumulated, but saving is skipped and the refresh indicator keeps
                    // running.
                    if (!pw.contains("失败") && !pw.equals("没有密码")) {
                        //状态为1时不保存
                        if (mobilestate != 1) {
                            // Each save replaces the stored string with temporaryPassword plus the
                            // new password. After a reset to "", a first "1234" stores ",1234"
                            // (readers skip the empty piece) and temporaryPassword becomes "1234".
                            // A second "5678" then stores "1234,5678". The key is removed and
                            // committed before keep writes the new value.
                            if (passwodTag.equals("generate") || passwodTag.equals("Sys")) {
                                //tp密码保存
                                getSharedPreferences("tp", MODE_PRIVATE).edit().remove(mac).commit();
                                MySharedPreferences.keep(MainActivity.this, "tp", mac, temporaryPassword + "," + pw);
                                //刷新消息关闭
                                right_SwipeRefreshLayout.setRefreshing(false);
                                //关闭刷新
                                right_SwipeRefreshLayout.setEnabled(false);
                            }else if (passwodTag.equals("addc")||passwodTag.equals("SysC")){
                                //cp密码保存
                                getSharedPreferences("cp", MODE_PRIVATE).edit().remove(mac).commit();
                                // callBackSetUpWrite does not reset temporaryPassword for addc, so
                                // an added password is saved after whatever the previous operation
                                // accumulated.
                                MySharedPreferences.keep(MainActivity.this, "cp", mac, temporaryPassword + "," + pw);
                                //刷新消息关闭
                                right_SwipeRefreshLayout.setRefreshing(false);
                                //关闭刷新
                                right_SwipeRefreshLayout.setEnabled(false);
                            }
                        }
                        // Empty and single-space values count as nothing accumulated, so the first
                        // password starts the string without a leading comma.
                        if (temporaryPassword != null && !temporaryPassword.equals("") && !temporaryPassword.equals(" ")) {
                            temporaryPassword = temporaryPassword + "," + pw;
                        } else {
                            temporaryPassword = pw;
                        }
                    } else {
                        // A failure text stops and disables the refresh at once.
                        right_SwipeRefreshLayout.setRefreshing(false);
                        right_SwipeRefreshLayout.setEnabled(false);
                    }
                }
            }

            @Override
            public void callBackSetUpWrite(String mac, boolean setUpState, String passwodTag) {
                Log.i(TAG, "callBackSetUpWrite: 进入设置" + setUpState + "::" + mac);
                if (setUpState) {
                    // Operations that rebuild the list reset temporaryPassword when they make
                    // their request, so the saved string starts fresh for this run.
                    switch (passwodTag) {
                        case "generate":
                            //生成新的密码
                            passwordMananger.generateTpasswod(mac);
                            temporaryPassword = "";
                            Log.i(TAG, "callBackSetUpWrite: 生成临密码");
                            break;
                        case "Sys":
                            //同步新密码
                            passwordMananger.getTemporaryPassword(mac);
                            temporaryPassword = "";
                            Log.i(TAG, "callBackSetUpWrite: 同步临时密码");
                            break;
                        case "addc":
                            //添加密码
                            passwordMananger.addLockWrite(mac, passwordname, passwordc);
                            passwordc = null;
                            passwordname = null;
                            Log.i(TAG, "callBackSetUpWrite: 添加常用密码");
                            break;
                        case "SysC":
                            //获取已经存储到门锁或者门禁当中的常用密码列表
                            passwordMananger.getCommonPassword(mac);
                            temporaryPassword = "";
                            Log.i(TAG, "callBackSetUpWrite: 同步常用密码");
                            break;
                        case "Delete":
                            // divceposition is the zero-based index that deletePassword works out
                            // from the row text.
                            passwordMananger.deletePassWord(mac, divceposition);
                            passwordc = null;
                            passwordname = null;
                            Log.i(TAG, "callBackSetUpWrite: 删除常用密码"+divceposition);
                            break;
                    }
                }
            }

            @Override
            public void callBackGenerateTemporaryPassword(String mac, boolean tpasswordState, String passwodTag) {
                //生成临时密码回调
                if (tpasswordState) {
                    //生成临时密码，同步到密码列表当中
                    passwordMananger.getTemporaryPassword(mac);
                } else {
                    //提示请靠近门锁
                    MyToast.showToast(MainActivity.this, "生成失败,请靠近设备");
                }
            }

            @Override
            public void callBackAddTemporaryPassword(String mac, boolean addState, String passwodTag) {
                // The dialog closes on both outcomes, and a failure also drops the connection.
                if (addState) {
                    MyToast.showToast(context, "添加成功");
                } else {
                    MyToast.showToast(context, "添加失败,请靠近设备");
                    //断开链接
                    ClientManager.getClient().disconnect(mac);
                }
                if (myDialog != null) {
                    myDialog.dismiss();
                }
            }

            @Override
            public void callBackDeleteTemporaryPassword(String mac, boolean deleteState, String passwodTag) {
                // listposition, set by the confirm button, picks the row to drop. Both indexes go
                // back to -1 afterwards, and the list keeps its other rows.
                if (deleteState) {
                    MyToast.showToast(context,"刪除成功");
                    list.remove(listposition);
                    divceposition = -1;
                    listposition=-1;
                    rightMeunAdapter.notifyDataSetChanged();
                } else {
                    MyToast.showToast(context,"刪除失败");
                }
                // Dismissal is posted with runOnUiThread, so it runs on the main thread whichever
                // thread delivers this callback.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mdialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 读取本地密码
     */
    public void readTemporaryPassword() {
        // Does nothing unless list exists and a mac is selected. It trims list to the two action
        // rows, then appends each non-blank piece of the comma-joined "tp" value: ",1234,,5678"
        // yields rows "1234" and "5678".
        if (list != null && mac != null) {
            /**
             * 通过mac获取密码
             */
            String value = MySharedPreferences.getValue(this, "tp", mac);
            int i = 2;
            // i never changes, so the loop keeps removing index 2 until only two rows remain.
            while (i < list.size()) {
                //清空list集合，保留前两条
                list.remove(2);
                Log.i(TAG, "readConPassword: 移除" + list.size());
            }

            if (value != null && !value.equals("")) {
                //截取以“,”切割的字符串
                String[] strings = value.split(",");
                for (String string : strings) {
                    if (string != null && !string.equals("") && !string.equals(" ")&&string!=""){
                        list.add(string);
                    }
                }
            }
        }
    }


    /**
     * 读取本地常用密码
     */
    public void readConPassword() {
        // Trims and parses the same way as readTemporaryPassword, reading the "cp" preference file
        // instead.
        if (list != null && mac != null) {

            /**
             * 通过mac获取密码
             */
            String value = MySharedPreferences.getValue(this, "cp", mac);
            /**
             * 清空list集合，保留前两条
             */
            int i = 2;
            while (i < list.size()) {
                list.remove(2);
            }
            if (value != null && !value.equals("")) {
                //截取以“,”切割的字符串
                String[] strings = value.split(",");
                for (String string : strings) {
                    if (string != null && !string.equals("") && !string.equals(" ")) {
                        list.add(string);
                    }
                }
            }
        }
    }
    /**
     * 添加常用密码弹窗
     */
    public void myDialog(){
        // Built once. Every call then resets it to input mode, because a previous add left the
        // fields hidden and the progress prompt showing.
        if (myDialog==null){
            /**
             * 第一条弹窗
             */
            myDialog = new Dialog(this);
            myDialog.setTitle("添加常用密码");
            myDialog.setContentView(R.layout.mydialog);
            /**
             * 设置点击outview不能取消dialog
             */
            myDialog.setCanceledOnTouchOutside(false);
            /**
             * root控件
             */
            lin_password_name = (LinearLayout) myDialog.findViewById(R.id.lin_password_name);
            lin_password = (LinearLayout) myDialog.findViewById(R.id.lin_password);
            en_password_name = (EditText) myDialog.findViewById(R.id.en_password_name);
            en_password = (EditText) myDialog.findViewById(R.id.en_password);
            Prompt = (LinearLayout) myDialog.findViewById(R.id.Prompt);
            Prompt_progressBar = (ProgressBar) myDialog.findViewById(R.id.Prompt_progressBar);
            Prompt_count = (TextView) myDialog.findViewById(R.id.Prompt_count);
            add_password = (Button) myDialog.findViewById(R.id.add_password);
            add_password_q = (Button) myDialog.findViewById(R.id.add_password_q);
        }
        Prompt.setVisibility(View.GONE);
        lin_password_name.setVisibility(View.VISIBLE);
        lin_password.setVisibility(View.VISIBLE);
        add_password.setVisibility(View.VISIBLE);
        add_password_q.setVisibility(View.VISIBLE);
        myDialog.show();
        add_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 判断输入是否为空
                 */
                passwordname = en_password_name.getText().toString();
                passwordc = en_password.getText().toString();
                // Both fields must be non-empty before the dialog switches to its progress view.
                if (passwordname==null||passwordname.equals("")||passwordc==null||passwordc.equals("")){
                    MyToast.showToast(context,"密码或者名字不能空");
                }else {
                    /**
                     * 开启添加常用密码模式
                     */
                    lin_password_name.setVisibility(View.GONE);
                    lin_password.setVisibility(View.GONE);
                    Prompt.setVisibility(View.VISIBLE);
                    add_password.setVisibility(View.GONE);
                    add_password_q.setVisibility(View.GONE);
                    // addc keeps the current password rows; callBackAddTemporaryPassword closes
                    // this dialog when the result comes back.
                    UpDataPassword("","addc");
                }

            }
        });
        // Cancel only closes the dialog. The entered text stays in the EditTexts for the next
        // opening, because the dialog is reused.
        add_password_q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 消失自定义Dialog
                 */
                myDialog.dismiss();
            }
        });
    }

    /**
     * 删除密码
     */
    public void deletePassword(int postion, final String data) {
        // The dialog is built once, and its listeners are attached again on each call so that
        // confirm captures this row's position and text.
        if (mdialog==null){
            mdialog = new Dialog(context);
            mdialog.setCanceledOnTouchOutside(false);
            messagedialog = LayoutInflater.from(context).inflate(R.layout.messagedialog, null);
            mdialog.setContentView(messagedialog);
            progressBar = (ProgressBar) mdialog.findViewById(R.id.progressBar2);
            undelete = (Button) mdialog.findViewById(R.id.undelete);
            confirmdelete = (Button) mdialog.findViewById(R.id.confirmdelete);
        }
        mdialog.show();
        undelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
        confirmdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row text is expected to start with a 1-based number before "-": "3-name"
                // gives index 2 on the device. Text without a number there makes parseInt throw
                // NumberFormatException.
                String[] split = data.split("-");
                /**
                 * 删除index
                 */
                divceposition = Integer.parseInt(split[0])-1;
                /**
                 * 记录列表中的位置
                 */
                listposition = postion;
                // The dialog stays open until callBackDeleteTemporaryPassword dismisses it.
                UpDataPassword(mac, "Delete");
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any device search on the shared client when the activity is destroyed.
        ClientManager.getClient().stopSearch();
    }
}
