/*
 * Checks with Robolectric that, once Backend is started, building LandActivity through setup
 * yields the login screen with an empty user field.
 */
package example.guomen;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import activitypackage.LandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Backend.start();
        LandActivity land = Robolectric.buildActivity(LandActivity.class).setup().get();
        assertEquals("", ((EditText) land.findViewById(R.id.user)).getText().toString());
    }
}
