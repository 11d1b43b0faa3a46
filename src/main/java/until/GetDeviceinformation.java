/*
 * Rebuilds the saved device list from the "value" preferences. Index keys 0, 1, 2 and so on hold
 * device ids; each id names a key whose value is "battery,typecode"; the name sits under the id
 * plus a number suffix. The list comes back with the highest index first.
 */
package until;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDeviceinformation {
	@SuppressWarnings("static-access")
	public static List<Map<String, String>> Device(Context context){//显示设备列表
		Log.i("xml", "diaoyong ");
		SharedPreferences value = context.getSharedPreferences("value", context.MODE_PRIVATE);
		
		int s = 0;	
		
		String Device_id = "";
		
		List<Map<String, String>> list = new ArrayList<Map<String,String>>();
		
		// Stops after the first index whose key is absent, since getString then returns the " "
		// default.
		while(!Device_id.equals(" ")){
			
			Map<String, String> map1 = new HashMap<String, String>();
			
			Device_id = value.getString(""+s, " ");
			
			String Key = value.getString(""+Device_id,  " ");//"Student_Key
			
			String battery = value.getString(Key, " ");// Student,100
			
			String battery1[] = battery.split(",");
			
			String Name = null;	
			
			if(!Device_id.equals(" ")&&!Device_id.equals("")){
				int i = 0;
				while(true){

					Name =  value.getString(Device_id+i, " ");	
					
					if(Name!=" "||!Name.equals(" ")){
						
						break;
						
					}
					// Caps the suffix search, so a device with no stored name ends with Name as "
					// ".
					if(i > 5000){
						
						break;
						
					}
					i++;
					
				}
				
			}
			
			map1.put("device_id", Device_id);
			
			map1.put("device_name", Name);
			
			// A value such as "80,X" gives battery "80" and typecode "X"; any other shape leaves
			// both keys out.
			if(battery1.length == 2){
				
				map1.put("device_battery", battery1[0]);
				
				map1.put("typecode", battery1[1]);
			}
			list.add(map1);
			
			s = s + 1 ;
			
		}
		
		// Drops the entry built for the absent index that ended the loop.
		list.remove(list.size()-1);
		
		List<Map<String, String>> list1 = new ArrayList<Map<String,String>>();
		
		for(int i = list.size(); i > 0; i--){
			
			list1.add(list.get(i-1));
			
		}
		
		return list1;
		
		}
	
}
