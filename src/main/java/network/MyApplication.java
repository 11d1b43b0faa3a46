/*
 * Starts Bugly crash reporting with debug mode off once, when the application process is created.
 */
package network;

import android.app.Application;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application{
	public void onCreate() {
		super.onCreate();
		Log.i("xml", "执行application");
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//bugly 第二个参数填写您在Bugly申请的appId  
							//第三个参数填写true,代表开启debug模式，false是关闭debug模式
	}

}
