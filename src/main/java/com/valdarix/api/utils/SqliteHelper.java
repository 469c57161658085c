/*
 * Singleton SQLiteOpenHelper for api.db with two tables. api_data holds ad payloads keyed by
 * api_id and ad_type, and each read deletes the row it returns. track_data keeps a per-day counter
 * for each api_id, ad_type and track_type. The instance methods open the database through the
 * static instence field, so getInstance must have run first. releaseInstance closes the helper and
 * clears the field, so the next getInstance opens a new one. Days are stored as yyyy-MM-dd text
 * from the device clock, and query and insert failures are logged and swallowed.
 */
package com.valdarix.api.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import com.valdarix.common.DBTLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Ad request record keeping
 *
 */
public class SqliteHelper extends SQLiteOpenHelper{
	/**
	 * Shared by every instance method. It is null before getInstance and after releaseInstance.
	 */
	private static  SqliteHelper instence = null;
	private static final String DB_NAME = "api.db"; //数据库名称
	private static final String LOCAL_TRACK_DATA = "track_data";
	private static final int DB_VERSION = 1; //数据库版本
	
	//保存广告数据的表
	private static final String TABLE_API = "api_data";
	//广告数据表字段
	private static final String []api_table_field = {"_id","api_id","ad_type","ad_data" };
	
	/**
	 * _id autoincrements. ad_type is limited to 40 characters in the declaration only, since
	 * SQLite does not enforce VARCHAR lengths. ad_data may be null.
	 */
	private static final String sql_create_table_api = "create table "+TABLE_API+"("+
	api_table_field[0]+" INTEGER PRIMARY KEY autoincrement,"+
	api_table_field[1]+" INTEGER not null, "+
	api_table_field[2]+" VARCHAR(40) not null, "+
	api_table_field[3]+" TEXT);";
	
	
	
	//保存每天上报次数的表
	private static final String []track_table_field = {"_id","api_id","ad_type","track_type","count","day" };
	
		/**
		 * count defaults to 1. day holds the yyyy-MM-dd string produced by getDay.
		 */
		private static final String sql_create_table_track = "create table "+LOCAL_TRACK_DATA+"("+
	track_table_field[0]+" INTEGER PRIMARY KEY autoincrement,"+ track_table_field[1]+" INTEGER not null, "+
		track_table_field[2]+" VARCHAR(40) not null, "+track_table_field[3]+" VARCHAR(40) not null,"+
				track_table_field[4]+" INTEGER DEFAULT 1, "+ track_table_field[5]+" VARCHAR(40) "+");";

	//单例模式  创建数据库版本
	public synchronized static SqliteHelper getInstance(Context ctx){
		// Only the first caller's Context creates the helper. Later contexts are ignored until
		// releaseInstance.
		if(instence == null){
			synchronized(SqliteHelper.class) {
				if(instence == null) {
					instence = new SqliteHelper(ctx);
				}
			}
		}
		return instence;
	}
	
	//释放实例
	public static void releaseInstance(){
		try {
			if(instence != null){
				// After this, instance methods on an old reference hit a null instence inside
				// their try blocks. They log the error and return null, nothing, or an empty list.
				instence.close();
				instence = null;
			}
		} catch (Exception e) {
		}
	}

	public SqliteHelper(Context context) {
		this(context,DB_NAME,null,DB_VERSION);

	}

	public SqliteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		 
	}

	/**
	 * Runs only when api.db does not yet exist, creating both tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//api表
		db.execSQL(sql_create_table_api);		
		db.execSQL(sql_create_table_track);
	}

	/**
	 * Raising DB_VERSION would run this empty body, leaving existing tables with their old schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		
	}
	
	 /**
	 * 根据广告id和广告类型，获取广告表广告数据
	*/
	public String getAdData(int api_id,String ad_type){
		String whereLeft = api_table_field[1]+"=?"+" and "+api_table_field[2]+"=?";
		String[] whereRight = new String[]{Integer.toString(api_id),ad_type};
		String ad_data = null;
		int id;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = instence.getReadableDatabase();
			cursor = db.query(TABLE_API,api_table_field, whereLeft, whereRight, null, null, null);
			// Only the first matching row is returned. It is then deleted by _id, so each stored
			// payload is handed out once.
			if(cursor.moveToFirst()){
				// The projection is api_table_field, so index length-1 = 3 is ad_data and index 0
				// is _id.
				ad_data =  cursor.getString(api_table_field.length-1) ;
				id = cursor.getInt(0);
				cursor.close();
				//广告数据读取成功后，需要立即删除该记录
				db.delete(TABLE_API, api_table_field[0]+"=?", new String[]{Integer.toString(id)});
			}
			else{
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			DBTLogger.LogD("API", "getAdData e:"+e.getMessage());
		}
		return ad_data;
	}
	
	
	
	/**
	 * 把广告数据写入数据表中
	*/	
	public void insertAdData(int api_id,String ad_type,String ad_data){
		SQLiteDatabase database = null;
		try {
			// getReadableDatabase normally returns a writable database, which insert requires.
			database = instence.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(api_table_field[1], api_id);
			cv.put(api_table_field[2], ad_type);
			cv.put(api_table_field[3], ad_data);
			// No uniqueness check is made, so each call adds another row for the same api_id and
			// ad_type.
			database.insert(TABLE_API, null, cv);

		} catch (Exception e) {
			e.printStackTrace();
			DBTLogger.LogD("API", "insertAdData e:"+e.getMessage());
		}
	}

	/**
	 * 把上报信息存入数据表中
	*/	
	public void insertTrackData(int api_id,String ad_type,String track_type){
		SQLiteDatabase database = null;
		try {
			database = instence.getReadableDatabase();
			// Three calls on one day leave a single row with count 3. The first call on the next
			// day misses that row, because queryAll filters by today, and inserts a new row with
			// count 1.
			List<Track> lists = queryAll(api_id,ad_type,track_type);
			Track track = null;
			//如果查到存在的广告，则增加count数量 ，否则 插入新的内容
			if(lists.size()>0){
				track = lists.get(0);

				database.beginTransaction();
				ContentValues values = new ContentValues();
				// The pre-increment updates the in-memory Track first, so the stored value is the
				// old count plus 1.
				values.put(track_table_field[4], ++track.count);
				database.update(LOCAL_TRACK_DATA, values, "_id=?",
						new String[]{Integer.toString(track._id)});
				database.setTransactionSuccessful();
				database.endTransaction();
			}
			else{
				database.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put(track_table_field[1], api_id);
				cv.put(track_table_field[2], ad_type);
				cv.put(track_table_field[3], track_type);
				cv.put(track_table_field[4], 1);
				cv.put(track_table_field[5], getDay(System.currentTimeMillis()));
				database.insert(LOCAL_TRACK_DATA, "", cv);
				database.setTransactionSuccessful();
				database.endTransaction();
				DBTLogger.LogD("API", "插入上报数据成功。");
			}

		} catch (Exception e) {
			e.printStackTrace();
			DBTLogger.LogD("API", "insertTrackData e:"+e.getMessage());
		}
	}
	
	/**
	 * 查询track_data表中指定广告、上报类型在当天的记录
	 * @return List<Track>
	*/
	public List<Track> queryAll(int api_id,String ad_type,String track_type) {
		// Empty when nothing matches today or when any step throws.
		List<Track> lists = new ArrayList<Track>();
		
		try {
			Track track = null;
			SQLiteDatabase database = instence.getReadableDatabase();
			database.beginTransaction();
			StringBuilder builder = new StringBuilder();
			builder.append("select * from track_data");
			builder.append(" where "+track_table_field[1]);
			builder.append(" = ");
			// api_id is an int and is appended directly. The two string filters are bound through
			// "?" placeholders.
			builder.append(api_id);//广告id 
			
			
		
			builder.append(" and "+track_table_field[2]);
			builder.append(" = ?");//广告类型id
			
			builder.append(" and "+track_table_field[3]);
			builder.append(" = ?");//上报类型
			
			
		
			// Today's date is embedded as a literal, so rows from earlier days are excluded.
			builder.append( " and "+track_table_field[5]+"= '"+ getDay(System.currentTimeMillis())+"'");
			
			String sql =builder.toString();
			// String.valueOf turns a null ad_type or track_type into the text "null" rather than
			// binding SQL NULL.
			Cursor cursor = database.rawQuery(sql,new String[]{String.valueOf(ad_type), String.valueOf(track_type)});
			cursor.moveToFirst();
			while( !cursor.isAfterLast()){
				track = new Track();
				// select * gives no fixed column order, so columns are located by name.
				track._id = cursor.getInt(cursor.getColumnIndex(track_table_field[0]));
				track.api_id = cursor.getInt(cursor.getColumnIndex(track_table_field[1]));
				track.ad_type = cursor.getString(cursor.getColumnIndex(track_table_field[2]));
				track.track_type = cursor.getString(cursor.getColumnIndex(track_table_field[3]));
				track.count = cursor.getInt(cursor.getColumnIndex(track_table_field[4]));
				track.day = cursor.getString(cursor.getColumnIndex(track_table_field[5]));
				lists.add(track);
				cursor.moveToNext();
			}
			database.setTransactionSuccessful();
			database.endTransaction();

			cursor.close();
			

		} catch (Exception e) {
			e.printStackTrace();
			DBTLogger.LogD("API", "queryAll e:"+e.getMessage());
		}
		return lists;
	}
	
	
	
	///export local database file
	public static void exportDB(Context ctx) {
		// Copies the raw api.db file into the app's external Downloads folder, overwriting any
		// earlier copy, and shows a Toast with the path. It returns without action when the
		// database file does not exist yet.
		if(ctx != null) {
			FileChannel source = null;
			FileChannel destination = null;
			File currentDB = ctx.getDatabasePath(DB_NAME);

			if(!currentDB.exists())
				return;

			File externalfileDir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			String backupDBPath = DB_NAME;
			File backupDB = new File(externalfileDir, backupDBPath);

			try {
				backupDB.createNewFile();
				source = new FileInputStream(currentDB).getChannel();
				destination = new FileOutputStream(backupDB).getChannel();
				// A single transferTo call copies from offset 0 for the source's full size.
				source.transferTo(0, source.size(), destination);
				SDKCommonFunc.showToast(ctx, String.format("广告数据库导出成功:%s", backupDB.getAbsoluteFile()));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(source != null)
						source.close();
					if(destination != null)
						destination.close();
				} catch (IOException e) {
                    e.printStackTrace();
				}
			}
		}
	}

	///change milliseconds to day
	private String getDay(long lt) {
		// A new formatter is built on each call, using the default time zone. The result has a
		// four-digit year, a two-digit month and a two-digit day joined by hyphens.
		SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(lt);
		return simpleDateFormat.format(date);
	}

}
