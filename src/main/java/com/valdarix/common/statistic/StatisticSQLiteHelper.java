/*
 * SQLite store for statistics rows. StatisticsDao creates the table, and inserts, queries and
 * deletes run on the db and dao passed to init, which must be called before any of them. Queries
 * split rows by STATUS and by whether UPID, the batch id, is set. They serve to retry failed
 * uploads, to move rows from an older VER, and to pick new rows to sync.
 */
package com.valdarix.common.statistic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 统计数据的数据库操作类。The scheduler thread and the insert task call it concurrently, and
 * StatisticsDao.bindValues reuses one array, so every data method is synchronized.
 */
public class StatisticSQLiteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dbt_statistics.db"; //数据库名称
	/**
	 * Raising this drops and recreates the table through onUpgrade, which loses the stored rows.
	 */
	private static final int DB_VERSION = 1; //数据库版本

	private SQLiteDatabase db;
	private StatisticsDao statisticsDao;

	public StatisticSQLiteHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StatisticsDao.createTable(db, false);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop then recreate: existing statistics are discarded, not migrated.
		StatisticsDao.dropTable(db, true);
		onCreate(db);
	}

	/**
	 * Works on the database passed in, not on getWritableDatabase; the table is created here with
	 * the flag true on every init.
	 */
	public synchronized void init(SQLiteDatabase db, StatisticsDao statisticsDao) {
		this.db = db;
		this.statisticsDao = statisticsDao;
		StatisticsDao.createTable(db, true);
	}

	public synchronized void insertOrReplaceInTx(Collection<StatisticsBean> beans) {
		// Builds INSERT OR REPLACE INTO "TABLE" ("c1","c2") VALUES (?,?) from the dao's columns,
		// two columns in this example; a row whose primary key already exists is replaced.
		String[] columns = statisticsDao.getAllColumns();
		StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO \"" + StatisticsDao.TABLENAME + "\" (");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			sql.append(i == 0 ? "\"" : ",\"").append(columns[i]).append("\"");
			values.append(i == 0 ? "?" : ",?");
		}
		sql.append(") VALUES (").append(values).append(")");
		// One transaction for the whole batch: if any insert throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every row.
		db.beginTransaction();
		try {
			for (StatisticsBean bean : beans) {
				db.execSQL(sql.toString(), statisticsDao.bindValues(bean));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 上传失败的数据：已有批次号但未删除
	public synchronized List<StatisticsBean> queryBuilderUpFail(int status) {
		// Rows with the given status and a nonempty UPID, with no limit.
		return query("STATUS=? AND UPID IS NOT NULL AND UPID<>''", new String[]{String.valueOf(status)}, null);
	}

	// 上一版本未分批的数据
	public synchronized List<StatisticsBean> queryBuilderLastVer(int status, int limit, String curVer) {
		// VER<>? excludes the current version, and the checks before it exclude rows whose VER is
		// NULL or empty.
		return query("STATUS=? AND (UPID IS NULL OR UPID='') AND VER IS NOT NULL AND VER<>'' AND VER<>?",
				new String[]{String.valueOf(status), curVer}, String.valueOf(limit));
	}

	// 待同步的数据
	public synchronized List<StatisticsBean> queryBuilder(int status, int limit) {
		// Rows with the given status that have no batch id yet, at most limit of them.
		return query("STATUS=? AND (UPID IS NULL OR UPID='')", new String[]{String.valueOf(status)}, String.valueOf(limit));
	}

	public synchronized void deleteInTx(Collection<StatisticsBean> beans) {
		db.beginTransaction();
		try {
			for (StatisticsBean bean : beans) {
				// Deletes by UUID; a bean with no matching row deletes nothing and raises no
				// error.
				db.delete(StatisticsDao.TABLENAME, "UUID=?", new String[]{bean.getUuid()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private List<StatisticsBean> query(String selection, String[] args, String limit) {
		List<StatisticsBean> list = new ArrayList<StatisticsBean>();
		// A null limit means no LIMIT clause, so every matching row is returned.
		Cursor cursor = db.query(StatisticsDao.TABLENAME, statisticsDao.getAllColumns(), selection, args, null, null, null, limit);
		try {
			while (cursor.moveToNext()) {
				// Offset 0 because the cursor's columns are exactly getAllColumns, in that order.
				list.add(statisticsDao.readEntity(cursor, 0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
