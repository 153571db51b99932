/*
 * Checks that the manifest's launcher intent names MainActivity and that, with no user logged in,
 * MainActivity starts LoginActivity and finishes itself.
 */
package com.lorrilor.fareport;

import android.content.Intent;

import com.lorrilor.fareport.activity.LoginActivity;
import com.lorrilor.fareport.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherSendsUserWithoutLoginToLoginActivity() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lorrilor.fareport");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity main = launch(MainActivity.class, launcher);
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Finishing keeps the main screen from staying under the login screen in the back stack.
        assertTrue(main.isFinishing());
    }
}
