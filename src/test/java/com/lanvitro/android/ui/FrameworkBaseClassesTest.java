/*
 * Tests the framework activity, fragment and FragmentUIManager base classes through small
 * subclasses defined here. The activities set their ActivityMode in onCreate, the fragments are
 * added to a Host activity, and Manager records each update hook as a letter in mCalls (R for
 * request, C for cancel, U for complete), so that a whole sequence of calls is checked with one
 * string.
 */
package com.lanvitro.android.ui;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanvitro.android.ui.activity.ActivityMode;
import com.lanvitro.android.ui.activity.FrameworkFragmentActivity;
import com.lanvitro.android.ui.activity.FrameworkSimpleActivity;
import com.lanvitro.android.ui.fragment.FragmentUIManager;
import com.lanvitro.android.ui.fragment.FrameworkListFragment;
import com.lanvitro.android.ui.fragment.FrameworkSimpleFragment;
import com.lanvitro.borbik.BorbikTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FrameworkBaseClassesTest {

    public static class SimpleActivity extends FrameworkSimpleActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The mode comes only from the intent extra; leaving it out makes setup throw, which
            // the first test relies on.
            if (getIntent().hasExtra("mode")) {
                setActivityMode(ActivityMode.valueOf(getIntent().getStringExtra("mode")));
            }
        }
    }

    public static class Host extends FrameworkFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Host always sets MULTI_PANEL, so fragments added to it report a multi-panel
            // activity.
            setActivityMode(ActivityMode.MULTI_PANEL);
        }
    }

    public static class ListFragment extends FrameworkListFragment {
    }

    public static class DataFragment extends FrameworkSimpleFragment
            implements FragmentUIManager.ManagedDataFragment<String> {
        FragmentUIManager<?, ?> mManager;
        String mData;

        public FragmentUIManager<?, ?> getFragmentUIManager() {
            return mManager;
        }

        public void setFragmentUIManager(FragmentUIManager<?, ?> manager) {
            mManager = manager;
        }

        public void onManagerDataChanged(String data) {
            mData = data;
        }
    }

    static class Manager extends FragmentUIManager<DataFragment, String> {
        final StringBuilder mCalls = new StringBuilder();

        Manager(Context context) {
            super(context);
        }

        public void onRequestUpdate() {
            mCalls.append('R');
        }

        public void onCancelUpdate() {
            mCalls.append('C');
        }

        public void onUpdateComplete() {
            mCalls.append('U');
        }

        public void onActivityAttachFragment(Fragment fragment) {
        }
    }

    private static <F extends Fragment> F add(SherlockFragmentActivity host, F fragment) {
        // executePendingTransactions attaches the fragment before returning, so its activity is
        // available at once.
        host.getSupportFragmentManager().beginTransaction().add(fragment, null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static void assertThrowsRuntime(Runnable code) {
        assertThrows(RuntimeException.class, code::run);
    }

    @Test
    public void simpleActivityNeedsItsModeAndKnowsWhenRestored() {
        // Without the mode extra no mode is set, and setup ends in a RuntimeException.
        assertThrowsRuntime(() -> Robolectric.buildActivity(SimpleActivity.class).setup());

        Intent intent = new Intent(BorbikTestSupport.app(), SimpleActivity.class).putExtra("mode", "MULTI_PANEL");
        ActivityController<SimpleActivity> controller = Robolectric.buildActivity(SimpleActivity.class, intent).setup();
        SimpleActivity activity = controller.get();
        assertTrue(activity.isMultiPanelActivity());
        assertFalse(activity.isSinglePanelActivity());
        assertSame(BorbikTestSupport.app(), activity.getFrameworkApplication());
        // isActivityResumed is false on a first start and true only after recreate, when the
        // activity is rebuilt from saved state.
        assertFalse(activity.isActivityResumed());
        assertTrue(controller.recreate().get().isActivityResumed());
    }

    @Test
    public void fragmentsAndManagersNeedAFrameworkActivityHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ListFragment list = add(host, new ListFragment());
        DataFragment simple = add(host, new DataFragment());
        assertSame(host, list.getFrameworkActivity());
        assertSame(host, simple.getFrameworkActivity());
        assertTrue(list.isMultiPanelActivity() && simple.isMultiPanelActivity());
        assertSame(BorbikTestSupport.app(), simple.getFrameworkApplication());
        // A fragment that was never added has no activity; fragments under a plain
        // SherlockFragmentActivity, and a Manager built on one, throw because that host is not a
        // framework activity.
        assertThrowsRuntime(() -> new ListFragment().getFrameworkActivity());
        assertThrowsRuntime(() -> new DataFragment().getFrameworkApplication());

        SherlockFragmentActivity plain = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        assertThrowsRuntime(add(plain, new ListFragment())::getFrameworkActivity);
        assertThrowsRuntime(add(plain, new DataFragment())::getFrameworkApplication);
        assertThrowsRuntime(() -> new Manager(plain));
    }

    @Test
    public void managerRunsOneUpdateAtATimeAndDispatchesDataToAddedFragments() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Manager manager = new Manager(host);
        DataFragment added = add(host, new DataFragment());
        DataFragment detached = new DataFragment();
        manager.registerManagedFragment(added);
        // detached is registered but never added to an activity, so data dispatch must skip it.
        manager.registerManagedFragment(detached);
        assertSame(manager, added.getFragmentUIManager());

        manager.requestUpdate();
        // Trace: the first request gives R and the second is ignored while one runs; cancel gives
        // C; the completion and the second cancel after it do nothing, which leaves RC.
        manager.requestUpdate();
        manager.cancelUpdate();
        manager.notifyUpdateComplete();
        manager.cancelUpdate();
        assertEquals("RC", manager.mCalls.toString());

        manager.requestUpdate();
        manager.setManagedData("a");
        // Cleared so that only the completion below can set it again.
        added.mData = null;
        // Completing a live update gives U and hands the data a to the added fragment only.
        manager.notifyUpdateComplete();
        assertEquals("RCRU", manager.mCalls.toString());
        assertEquals("a", added.mData);
        assertNull(detached.mData);

        added.mData = null;
        // With data already held, a plain request only dispatches a again without calling
        // onRequestUpdate; requestUpdate(true) forces a new R.
        manager.requestUpdate();
        assertEquals("a", added.mData);
        manager.requestUpdate(true);
        assertEquals("RCRUR", manager.mCalls.toString());

        Bundle state = new Bundle();
        // The managed data survives through the Bundle; restoring from an empty Bundle sets it
        // back to null.
        manager.onActivitySaveInstanceState(state);
        Manager restored = new Manager(host);
        restored.onActivityRestoreInstanceState(state);
        assertEquals("a", restored.getManagedData());
        restored.onActivityRestoreInstanceState(new Bundle());
        assertNull(restored.getManagedData());
    }
}
