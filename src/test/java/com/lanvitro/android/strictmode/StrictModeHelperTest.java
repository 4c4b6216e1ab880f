/*
 * Checks that enableStrictMode installs non-lax thread and VM policies; tearDown restores LAX so
 * these policies do not leak into later tests in the same process.
 */
package com.lanvitro.android.strictmode;

import static org.junit.Assert.assertNotEquals;

import android.os.StrictMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrictModeHelperTest {

    @After
    public void tearDown() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    @Test
    public void enableStrictModeSetsThreadAndVmPolicies() {
        StrictModeHelper.enableStrictMode();
        // Compared through toString, so this shows only that some non-LAX policy is set, not which
        // enabler set it.
        assertNotEquals(StrictMode.ThreadPolicy.LAX.toString(), StrictMode.getThreadPolicy().toString());
        assertNotEquals(StrictMode.VmPolicy.LAX.toString(), StrictMode.getVmPolicy().toString());
    }
}
