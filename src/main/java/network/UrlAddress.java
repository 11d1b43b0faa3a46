/*
 * Holds the server endpoints, plus the secret used for remote-password requests, as public
 * compile-time constants read across the app. Most take their parameters as a POST form, as
 * push_record does in the record upload classes; a few end in an open query parameter and the
 * caller appends its value. Static final strings are inlined into the classes that use them, so
 * changing one means rebuilding those classes.
 */
package network;

/**
 * 服务器地址
 */

public class UrlAddress {
	/**
	 * 封装服务器地址
	 */
	
	//版本更新
	public static final String shengji="http://lockservice.example/android_source_file?typecode=android_guard";
		
	//登陆检测
	public static final String landUrl ="http://www.lockservice.example/user_exist";
	
	//验证码
	public static final String verify = "http://www.lockservice.example/verify_account";
	
	
	public static final String zhaohuipwd ="http://www.lockservice.example/submit_account_reset_pw";
	
	//注册
	public static final String register = "http://www.lockservice.example/api/user/sbaandroid";

	//最终注册
	public static final String  Lastregister = "http://www.lockservice.example/user_register";
	
	//修改密码
	public static final String update_password="http://www.lockservice.example/update_password";
	
	//忘记密码
	public static final String  reset_password="http://www.lockservice.example/reset_password";
	
	//同步设备
	public static final String syncUrl="http://www.lockservice.example/sync_device";
	
	
	//添加设备
	public static final String AddLock = "http://www.lockservice.example/setup_device";
	
	//获取设备关键信息，如电量
	public static final String getdeviceInfo="http://www.lockservice.example/get_deviceInfo";
	public static final String battery="http://www.lockservice.example/update_device_battery";
	
	//获取全部开锁记录
	public static final String getallrecords="http://www.lockservice.example/api/getallrecords";
	
	//推送记录，后台制造开锁记录表
	public static final String push_record="http://www.lockservice.example/push_record";

	//更新网关号
	public static final String updatedevicebridgenum="http://www.lockservice.example/update_device_bridgenum";
	
	//共享钥匙
	public static final String send_key = "http://www.lockservice.example/send_key";
	
	//获取遥控密码，用于密码锁开锁时，需要和硬件通信制造密码时使用
	public static final String appsecret = "YOUR_APP_SECRET";	//appsecret（用于请求遥控密码url）
	public static final String yuanchengmima="http://203.0.113.10/app/gongyu/device/";//[appsecret,device_id]（获取遥控密码url）
	public static final String addpwd = "http://www.lockservice.example/api/add_pwd";	//保存密码的接口
	
	//修改设备名
	public static final String update_devicename = "http://www.lockservice.example/update_devicename";
	
	//删除钥匙/解绑
	public static final String DeviceDelete = "http://www.lockservice.example/delete_self_key";
	
	//问题反馈
	public static final String feedback="http://lockservice.example/feedback";

	//问题反馈列表
	public static final String question ="http://lockservice.example/question/all?app=guard";

	//生成订单接口
	public static final String GenerateOrder= "http://lockservice.example/api/wechatapppay/ekeyorder/create_ekey_order";
	
	public static final String getmessage="http://lockservice.example/message/get_message" ;
	
	/**
	 * Sits under the same order path as GenerateOrder.
	 */
	public static final String product_uuid="http://lockservice.example/api/wechatapppay/ekeyorder/get_available_services";
	//检测是否有更新
	public static final String  app_version = "http://lockservice.example/app_version";
	
	//删除共享钥匙
	public static final String delete_key = "http://lockservice.example/delete_key";
	
	//获取默认小区通讯地址
	public static final String community ="http://lockservice.example/api/user/get_wuyeinfo_for_user?user_id=";
	//身份授权登陆
	public static final String authentication_login ="http://lockservice.example/authentication_login";
	
	public static final String updatanickname = "http://lockservice.example/update_nickname";

	/**
	 * Differs from send_key only by its plural path, so callers must choose between the two.
	 */
	public static final String send_keys = "http://www.lockservice.example/send_keys";

	public static final String sync_information= "http://lockservice.example/sync_information";

	/**
	 * Ends in username=, so the caller appends the username; any further parameters need a leading
	 * &.
	 */
	public static final String unlockaction ="http://lockservice.example/api/user/unlock_finish_action?username=";
	/**
	 * A separate endpoint from feedback above, with its own path.
	 */
	public static final String guardfeedback = "http://lockservice.example/guard_feedback";
}
