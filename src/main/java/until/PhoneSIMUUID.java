/*
 * Returns ANDROID_ID when it is non-null and non-empty. Otherwise it returns a random UUID that is
 * created on the first call and kept in the "phoneuuid" preferences under "uuid". The static
 * synchronized method stops two threads from both creating and storing a UUID at once.
 */
package until;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 手机唯一标识，每次调用返回同一个值
 */
public class PhoneSIMUUID {

	public static synchronized String GetSIMUUID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && !id.equals(""))
			return id;
		SharedPreferences sp = context.getSharedPreferences("phoneuuid", Context.MODE_PRIVATE);
		id = sp.getString("uuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString("uuid", id).commit();
		}
		return id;
	}
}
