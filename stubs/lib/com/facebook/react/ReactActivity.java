// Stand-in for React Native's ReactActivity (com.facebook.react); not the real library. Shows the component name and launch options as text.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Real React Native creates the delegate once, in its constructor, and starts the React
        // app; this stub only builds text.
        Bundle options = createReactActivityDelegate().getLaunchOptions();
        StringBuilder text = new StringBuilder(String.valueOf(getMainComponentName()));
        if (options != null) {
            for (String key : new TreeSet<String>(options.keySet())) text.append('\n').append(key).append(": ").append(options.get(key));
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
