/*
 * Hosts a React Native screen whose root component is RNWuyeShequ, passing it the username and
 * password saved in the "user1" preferences as launch options. On creation it also registers
 * itself with the shared FinishActivaty instance.
 */
package activitypackage;

import allinterface.FinishActivaty;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import javax.annotation.Nullable;

public class HelloReactActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, and ReactActivity's
        // onCreate sets one, so this has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        
        super.onCreate(savedInstanceState);
        FinishActivaty.getFinishActivaty().newColse(this);
    }

    @Override
    protected String getMainComponentName() {
        return "RNWuyeShequ";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {

        return new ReactActivityDelegate(this, getMainComponentName()) {

            @Nullable
            @Override
            protected Bundle getLaunchOptions() {
                // The bundle is rebuilt from preferences when the delegate asks for it. Keys that
                // are missing become empty strings, so the React side gets "" rather than null,
                // together with a fixed wuyeId of "2".
                Bundle bundle = new Bundle();
                SharedPreferences sharedPreferences = getSharedPreferences("user1", MODE_PRIVATE);

                String userName = sharedPreferences.getString("username", "");
                String passWord = sharedPreferences.getString("password", "");

                bundle.putString("username", userName);
                bundle.putString("password", passWord);

                bundle.putString("wuyeId", "2");

                return bundle;
            }
        };
    }
    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // After the framework call this also finishes the activity itself, so finishing a child by
        // request code closes this screen too.
        finish();
    }
}
