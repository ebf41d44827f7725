/*
 * Hosts the tabs through SimpleTabActivity. The tracker is started before the superclass onCreate
 * runs and stopped after the superclass onDestroy. dispatchKeyEvent routes keys by the current
 * tab's stack. When the stack is empty, releasing the back key leads to a double-press exit, and
 * other keys go to the default dispatch. When the stack has entries, every key goes to the
 * activity on top of it, looked up through LocalActivityManager by its id.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import jp.ne.calmebex.travel.season.app.GATool;

/**
 * 各タブの画面表示を行います.
 */
public class MainActivity extends SimpleTabActivity {
    /**
     * Holds the event time of the last back-key release that showed the exit toast, and 0 means
     * there has been none yet.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracking is started and the start is recorded before super.onCreate runs.
        GATool.start(this);
        GATool.trackStarted();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GATool.stop(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The result defaults to true, so a back-key press on the top screen is consumed without
        // being passed on.
        boolean result = true;
        SimpleTabActivity.TabItem tabItem = getCurrentTabItem();

        // 現在の画面がトップタブ画面であれば、2回の戻るボタン操作で終了します.
        if (tabItem.stack.isEmpty()) {
            boolean isBackKey = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
            boolean isActionUp = event.getAction() == KeyEvent.ACTION_UP;
            if (isBackKey && isActionUp) {
                // For example, with releases at 10000 ms and 11500 ms the gap is 1500, under 2000,
                // so the activity finishes. With a release at 12500 ms instead, the gap is 2500,
                // so the window restarts and the toast appears again.
                if (event.getEventTime() - lastBackTime < 2000) {
                    finish();
                }
                else {
                    lastBackTime = event.getEventTime();
                    Toast.makeText(this, R.string.app_exit_message, Toast.LENGTH_SHORT).show();
                }
            }
            else if (!isBackKey) {
                // Other keys go on to the tab's content and the system.
                result = super.dispatchKeyEvent(event);
            }
        }
        else {
            LocalActivityManager mgr = getLocalActivityManager();
            Activity activity = mgr.getActivity(tabItem.stack.peek().id);
            // The key goes only to the top activity, and that activity's result is returned.
            result = activity.dispatchKeyEvent(event);
        }

        return result;
    }
}
