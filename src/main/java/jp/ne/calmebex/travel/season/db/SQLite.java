/*
 * Stores favourite spots in a single table, keyed in practice by service ID plus spot ID. Writes
 * go through insertOrUpdate, which tries an update on that pair and inserts only when no row
 * matched; no unique constraint backs this, so the pair stays unique only while every write uses
 * this method. Reads return one Favorite through toFavorite, or a cursor over a service's
 * favourites ordered by rank and then by row ID.
 */
package jp.ne.calmebex.travel.season.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLite extends SQLiteOpenHelper{

	private static final int DB_VERSION = 1;

	public static final String _ID = "_id";
	public static final String _SPID = "_spid";
	public static final String _SID = "_sid";
	public static final String _SLID = "_slid";
	public static final String _AREA = "_area";
	public static final String _NAME = "_name";
	public static final String _PATH = "_path";
	public static final String _RANK = "_rank";

	public static final String TBL_FAV = "favorite";
	
	public SQLite(Context context){
		super(context, "SeasonApp.db", null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		final String sql_fav = "create table "+TBL_FAV + " ("+
								_ID + " integer primary key autoincrement,"+
								_SPID +" text,"+
								_SID + " text,"+
								_SLID + " text,"+
								_AREA + " text,"+
								_NAME + " text,"+
								_PATH +" text,"+
								_RANK + " integer"+
								")";
		db.execSQL(sql_fav);
		// Serves getFavoriteWithService, which filters on _sid alone.
		db.execSQL(String.format("create index idx_sid on %s(%s)", TBL_FAV, _SID));
		// Column order (_sid, _spid) matches the "_sid=? and _spid=?" filter used by update,
		// delete and lookup.
		db.execSQL(String.format("create index idx_spid_sid on %s(%s,%s)", TBL_FAV, _SID,_SPID));
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Opens and closes the database around one write; the overload below lets a caller that
	 * already holds an open database do several writes without reopening it.
	 */
	public void insertOrUpdate(Favorite fav){
		SQLiteDatabase db = null;
		try{
			db = getWritableDatabase();
			insertOrUpdate(db, fav);
		}finally{
			if( db!= null ){
				db.close();
			}
		}
	}

	public void insertOrUpdate(SQLiteDatabase db, Favorite fav){
		Integer rank = fav.getRank();
		// Example: if the service's existing ranks are 3 and 5, min(_rank)-1 gives 2, so the new
		// favourite sorts ahead of the others.
		if( rank == null ){
			// 並べ順の指定がなければ、同じサービス内の最小値より前に置く
			Cursor c = null;
			try{
				c = db.query(TBL_FAV, new String[]{"min(_rank)-1"}, "_sid=?", new String[]{fav.getServiceId()}, null, null, null);
				if( c.moveToNext() ){
					rank = c.getInt(0);
				}
			}finally{
				if( c != null){
					c.close();
				}
			}
		}
		ContentValues values = new ContentValues();
		values.put(_SPID, fav.getSpotId());
		values.put(_SID, fav.getServiceId());
		values.put(_SLID, fav.getSliderId());
		values.put(_AREA, fav.getArea());
		values.put(_NAME, fav.getName());
		values.put(_PATH, fav.getSpotPath());
		values.put(_RANK, rank);
		// Update first; a count of zero means the service and spot pair is new, so the same values
		// are inserted.
		int count = db.update(TBL_FAV, values, "_sid=? and _spid=?", new String[]{fav.getServiceId(),fav.getSpotId()});
		if( count <= 0 ){
			db.insert(TBL_FAV, null, values);
		}
	}
	
	public void removeFavorite(String serviceId, String spotId){ 
		SQLiteDatabase db = null;
		try{
			db = getWritableDatabase();
			db.delete(TBL_FAV, "_sid=? and _spid=?", new String[]{serviceId, spotId});
		}finally{
			if( db != null ){
				db.close();
			}
		}
	}

	public Favorite getFavorite(String serviceId, String spotId){ 
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = getReadableDatabase();
			c = db.query(TBL_FAV, null, "_sid=? and _spid=?", new String[]{serviceId, spotId},null,null,null);
			if( c.moveToNext() ){
				return toFavorite(c);
			}
		}finally{
			if( c != null ) c.close();
			if( db != null ) db.close();
		}
		return null;
	}
	
	/**
	 * Reads columns by name, so the cursor must include all eight columns, as a query with a null
	 * column list does.
	 */
	public static Favorite toFavorite(final Cursor c){
		Favorite f = new Favorite();
		// Assigned directly because id has no setter and is visible within this package.
		f.id = c.getString(c.getColumnIndex(_ID));
		f.setServiceId(c.getString(c.getColumnIndex(_SID)));
		f.setSpotId(c.getString(c.getColumnIndex(_SPID)));
		f.setSliderId(c.getString(c.getColumnIndex(_SLID)));
		f.setArea(c.getString(c.getColumnIndex(_AREA)));
		f.setName(c.getString(c.getColumnIndex(_NAME)));
		f.setSpotPath(c.getString(c.getColumnIndex(_PATH)));
		f.setRank(c.getInt(c.getColumnIndex(_RANK)));
		return f;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getFavoriteWithService(String serviceId){
		return getReadableDatabase().query(TBL_FAV, null, "_sid=?", new String[]{serviceId},null,null,_RANK+","+_ID);
	}
}
