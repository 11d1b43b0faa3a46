/*
 * Stores or reads a single time,count pair in the "GetCount" preferences, chosen by the mode
 * string.
 */
package until;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesGather {
	
	@SuppressLint("CommitPrefEdits") @SuppressWarnings("static-access")
	public static  String GetCount(Long time,int count,String ReadAndWrite,Context context){
		SharedPreferences GetCount = context.getSharedPreferences("GetCount", context.MODE_PRIVATE);
		String IsTrue = null ;
		// Read returns, for example, "1000,3", or null if either value is missing; Write returns
		// "1" when it saves and null when it rejects; any other mode gives "2".
		if(ReadAndWrite.equals("Read")){
			String time1 = GetCount.getString("time", null);
			String count1 = GetCount.getString("count", null);
			if(time1 == null || count1 == null){
				return IsTrue;
			}
			return time1+","+count1;
		}else if(ReadAndWrite.equals("Write")){
			// time is unboxed here, so a null Long throws.
			if(time > 0 && count >= 0){
				SharedPreferences.Editor edit = GetCount.edit();
				edit.putString("time", ""+time);
				edit.putString("count", ""+count);
				edit.commit();
				IsTrue = "1";
				return IsTrue;
			}else {
				return IsTrue;
			}
		}else{
			IsTrue = "2";
			return IsTrue;
		}
	}

	
}
