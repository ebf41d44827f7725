/*
 * Tests the ordering of favorites kept in SQLite through insertOrUpdate. It saves three favorites,
 * one of them with an explicit rank, saves the first one again, and checks the default rank and
 * the order in which the service's cursor lists them.
 */
package jp.ne.calmebex.travel.season.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTest {
	/**
	 * Every favorite uses service "11" and slider "11101", and its spot id doubles as its name.
	 */
	private static Favorite favorite(String spotId) {
		final Favorite f = new Favorite();
		f.setServiceId("11");
		f.setSpotId(spotId);
		f.setSliderId("11101");
		f.setName(spotId);
		return f;
	}

	@Test
	public void newFavoriteGoesBeforeTheOthersAndASavedOneKeepsItsRow() {
		final SQLite db = new SQLite(RuntimeEnvironment.getApplication());
		db.insertOrUpdate(favorite("a"));
		db.insertOrUpdate(favorite("b"));
		final Favorite c = favorite("c");
		c.setRank(5);
		db.insertOrUpdate(c);
		// b was saved with no rank set, and it reads back with rank -1.
		assertEquals(Integer.valueOf(-1), db.getFavorite("11", "b").getRank());

		// Saving a again updates its existing row; the cursor still lists three rows in the order
		// a, b, c.
		db.insertOrUpdate(favorite("a"));
		final Cursor cursor = db.getFavoriteWithService("11");
		final StringBuilder order = new StringBuilder();
		while (cursor.moveToNext()) {
			order.append(SQLite.toFavorite(cursor).getSpotId());
		}
		cursor.close();
		assertEquals("abc", order.toString());
	}
}
