/*
 * Reads the saved login fields from the "user1" preferences and turns empty values into null. The
 * constructor sets the static Preferences, so GetLandTime works only after an instance has been
 * created.
 */
package until;

import android.content.Context;
import android.content.SharedPreferences;

public class GetUserNamePassword {
	private Context context;
	private static SharedPreferences Preferences ;
	public GetUserNamePassword(Context context){
		this.context = context ;
		Preferences = context.getSharedPreferences("user1", context.MODE_PRIVATE);
	}
	public String getUserName(){
		String username = Preferences.getString("username", "");

		
		
		if(username == null || username.equals("")){
			
			username = null;
		}
		
		return username;
	}
	public String getPassWord() {
		
		String password = Preferences.getString("password", "");
		
		if(password == null || password.equals("")){
			
			password = null ;
		}
		
		return password;
	}
	
	public String GetNamePassword() {
		String username = Preferences.getString("username", "");
		String password = Preferences.getString("password", "");
		
		// Both become null only when both are empty, giving "null,null"; with username "u1" and no
		// password the result is "u1,".
		if((password == null || password.equals("")) && (username == null || username.equals(""))){
			
			password = null ;
			
			username = null;
		}
		
		return username+","+password;
	}
	public static String GetLandTime() {
		
		// A missing time comes back as "", not null.
		String landtime = Preferences.getString("landtime", "");
		
		if(landtime == null){
			
			landtime = null ;
		}
		
		return landtime;
	}

}
