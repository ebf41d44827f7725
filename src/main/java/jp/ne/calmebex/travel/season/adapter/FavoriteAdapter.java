/*
 * Lists the favorites of one service from an SQLite cursor and saves a drag-and-drop reorder back
 * to the database. Rows are built once in newView with a Holder of their tagged views, and
 * bindView fills them from each cursor row. onCommitSort reads the whole cursor into a list, moves
 * one entry, rewrites every rank in one transaction and requeries the cursor.
 */
package jp.ne.calmebex.travel.season.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.ne.calmebex.travel.season.R;
import jp.ne.calmebex.travel.season.app.ServiceResourceManager;
import jp.ne.calmebex.travel.season.db.Favorite;
import jp.ne.calmebex.travel.season.db.SQLite;
import jp.ne.calmebex.travel.season.widget.SortableListView;

public class FavoriteAdapter extends CursorAdapter implements SortableListView.SortableAdapter {

	private final Context context;

	public FavoriteAdapter(final Context context, final String serviceId) {
		// The cursor is opened once here; false turns off automatic requery, so onCommitSort
		// requeries by hand.
		super(context, new SQLite(context).getFavoriteWithService(serviceId), false);

		// Only the application context is kept, for opening the database in onCommitSort.
		this.context = context.getApplicationContext();
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor c) {
		Favorite f = SQLite.toFavorite(c);

		Holder holder = (Holder)view.getTag();
		holder.icon.setImageResource(ServiceResourceManager.getSliderIcon(f.getSliderId()));
		holder.area.setText(f.getArea());
		holder.name.setText(f.getName());
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup root) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.favorite_row, null);

		Holder holder = new Holder();
		holder.icon = (ImageView)view.findViewWithTag("icon");
		holder.area = (TextView)view.findViewWithTag("area");
		holder.name = (TextView)view.findViewWithTag("name");
		view.setTag(holder);

		return view;
	}

	@Override
	public void onCommitSort(final int oldPos, final int newPos) {
		List<Favorite> list = new ArrayList<Favorite>();
		Cursor c = getCursor();
		// Rewinds before the first row so the loop reads every row starting at position 0.
		c.moveToPosition(-1);
		while(c.moveToNext()) {
			list.add(SQLite.toFavorite(c));
		}
		// Example: order A,B,C,D with oldPos 0 and newPos 2 removes A to give B,C,D, then inserts
		// it at index 2, giving B,C,A,D.
		list.add(newPos, list.remove(oldPos));

		SQLite db = new SQLite(this.context);
		SQLiteDatabase con = null;
		try {
			con = db.getWritableDatabase();
			con.beginTransaction();
			for(int i = 0; i < list.size(); i++) {
				Favorite f = list.get(i);
				// Each favorite's rank becomes its new index, so ranks run from 0 to size minus
				// one.
				f.setRank(i);
				db.insertOrUpdate(con, f);
			}
			con.setTransactionSuccessful();
		} finally {
			// If an exception stops the loop, endTransaction runs without setTransactionSuccessful
			// and the writes are rolled back.
			if (con != null) { con.endTransaction(); con.close(); }
		}
		c.requery();
	}

	/**
	 * お気に入り行ビューホルダー
	 *
	 */
	private static class Holder {
		ImageView icon;
		TextView area;
		TextView name;
	}
}
