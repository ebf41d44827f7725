/*
 * Tests the favorites tab under Robolectric. Each test seeds favorites straight into the SQLite
 * store, launches the app through Robot and opens the tab. It then checks the list order, tap
 * navigation, long-tap deletion and drag sorting in sort mode. Rows are read back through their
 * tagged name views after the main looper has been idled, and drags are simulated with hand-built
 * MotionEvents.
 */
package jp.ne.calmebex.travel.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.ne.calmebex.travel.season.db.Favorite;
import jp.ne.calmebex.travel.season.db.SQLite;
import jp.ne.calmebex.travel.season.widget.SortableListView;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
	/** Saves the spots as favorites, the first given ending up first. */
	private static void save(String... ids) {
		final SQLite db = new SQLite(RuntimeEnvironment.getApplication());
		// Going by the expected order in the first test, each new favorite lands above those
		// already saved, so inserting from last to first leaves ids[0] on top.
		for (int i = ids.length - 1; i >= 0; i--) {
			final Favorite f = new Favorite();
			f.setServiceId("11");
			f.setSpotId(ids[i]);
			// The slider id follows the prefix: s101 gets 11101 and s201 gets 11102.
			f.setSliderId(ids[i].startsWith("s1") ? "11101" : "11102");
			f.setName("name " + ids[i]);
			f.setArea("area " + ids[i]);
			f.setSpotPath("11/spot/" + ids[i] + ".json");
			db.insertOrUpdate(f);
		}
	}

	private static List<String> names(SortableListView list) {
		// Idling lets the adapter lay out its rows first; only rows that are present as children
		// are read.
		Robot.idle(10);
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewWithTag("name")).getText().toString());
		}
		return names;
	}

	private static FavoriteActivity open(MainActivity main) {
		return (FavoriteActivity) Robot.tapTab(main, FavoriteActivity.class);
	}

	private static void touch(View view, int action, float y) {
		final long t = SystemClock.uptimeMillis();
		// Down time and event time are the same, at x 10 and meta state 0, and the event is sent
		// straight to the given view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void favoritesListByRankAndATapOpensTheSpot() throws Exception {
		// s201 sits between two s1 ids, so the expected order shows that ranks, not slider ids,
		// order the list.
		save("s103", "s201", "s101");
		final MainActivity main = Robot.launch();
		final SortableListView list = (SortableListView) open(main).findViewById(R.id.favorite_list);
		assertEquals(List.of("name s103", "name s201", "name s101"), names(list));
		assertEquals("area s201", ((TextView) list.getChildAt(1).findViewWithTag("area")).getText().toString());

		// s201 is opened; the spot screen shows the name from the served spot file, not the stored
		// "name s201".
		list.performItemClick(list.getChildAt(1), 1, 1);
		final SpotActivity spot = Robot.waitForTop(main, SpotActivity.class);
		assertEquals("松風堂 本店", ((TextView) spot.findViewById(R.id.spot_name)).getText().toString());
	}

	@Test
	public void longTapDeleteRemovesItAndTheSortButtonLeavesWithSortMode() throws Exception {
		save("s101", "s102");
		final FavoriteActivity favorite = open(Robot.launch());
		final SortableListView list = (SortableListView) favorite.findViewById(R.id.favorite_list);
		// The title bar's right button toggles sort mode.
		final View sort = favorite.findViewById(R.id.title_bar).findViewWithTag("rightButton");
		names(list);
		// With two favorites the button shows; the test expects it hidden once a single row
		// remains.
		assertEquals(View.VISIBLE, sort.getVisibility());
		sort.performClick();
		assertTrue(list.getEnableSort());

		// The listener is called directly, which is enough to bring up the choice dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// The first item of the dialog's list is taken as the delete choice.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// Removal may finish later, so the test waits on the adapter count rather than asserting
		// at once.
		Robot.idleUntil("row removed", () -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("name s102"), names(list));
		// Deleting down to one row also hides the button and leaves sort mode.
		assertEquals(View.GONE, sort.getVisibility());
		assertFalse(list.getEnableSort());
	}

	@Test
	public void dragInSortModeShowsTheMoveAndWritesTheRanks() throws Exception {
		save("s101", "s102", "s103", "s104");
		final FavoriteActivity favorite = open(Robot.launch());
		final SortableListView list = (SortableListView) favorite.findViewById(R.id.favorite_list);
		names(list);
		favorite.findViewById(R.id.title_bar).findViewWithTag("rightButton").performClick();
		// After this idle each row's tag holds its drag handle; the down at y 5, in handle
		// coordinates, picks the row up, and the following moves are sent to the list itself.
		Robot.idle(10);

		// drag the first row onto the third
		touch((View) list.getChildAt(0).getTag(), MotionEvent.ACTION_DOWN, 5);
		final View third = list.getChildAt(2);
		// Two pixels below the third row's top puts the finger inside that row.
		touch(list, MotionEvent.ACTION_MOVE, third.getTop() + 2);
		// The list already shows the move while the finger is down: s101 drops to third place and
		// s102 and s103 shift up.
		assertEquals(List.of("name s102", "name s103", "name s101", "name s104"), names(list));
		// The dragged row is drawn in a window of its own, which is taken to be the last view
		// added through the window manager.
		final List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(favorite.getSystemService(Context.WINDOW_SERVICE))).getViews();
		final WindowManager.LayoutParams floating = (WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams();
		// The floating row's y is the list's top plus the finger's y within the list.
		assertEquals("the floating row follows the finger", list.getTop() + third.getTop() + 2, floating.y);
		// The row at the drop slot stays invisible while the floating copy is shown.
		assertEquals(View.INVISIBLE, list.getChildAt(2).getVisibility());
		// Releasing keeps the order and writes it to the database.
		touch(list, MotionEvent.ACTION_UP, third.getTop() + 2);
		assertEquals(List.of("name s102", "name s103", "name s101", "name s104"), names(list));
		final SQLite db = new SQLite(favorite);
		// Ranks count from 0 at the top: s102 is 0, s103 is 1 and s101 is 2.
		assertEquals(Integer.valueOf(2), db.getFavorite("11", "s101").getRank());
		assertEquals(Integer.valueOf(0), db.getFavorite("11", "s102").getRank());

		// and the last row back up to the second
		touch((View) list.getChildAt(3).getTag(), MotionEvent.ACTION_DOWN, 5);
		// Pressing s104's handle (index 3) and moving onto index 1 gives s102, s104, s103, s101.
		// No up event follows, so only the shown order is checked.
		touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(1).getTop() + 2);
		assertEquals(List.of("name s102", "name s104", "name s103", "name s101"), names(list));
	}
}
