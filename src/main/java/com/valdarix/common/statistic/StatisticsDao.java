/*
 * Maps StatisticsBean to the STATISTICS_BEAN SQLite table: it creates and drops the table,
 * flattens a bean into an array of column values, and rebuilds beans from cursor rows. Columns are
 * addressed by position, and the property list, the CREATE statement, bindValues and both
 * readEntity methods all use the same order: uuid, event, label, times, du, date, tstamp, status,
 * upid, ver. A column change must therefore be made in all of them together. The text UUID column,
 * not the SQLite rowid, is the row key.
 */
package com.valdarix.common.statistic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class StatisticsDao {

    public static final String TABLENAME = "STATISTICS_BEAN";

    /**
     * Each entry gives the index, Java type, field name and column name in table order; the
     * boolean is true only for uuid, the primary-key column.
     */
    private ArrayList<StatisticProperty> propertis;

    public StatisticsDao() {
        propertis = new ArrayList<>();
        propertis.add(new StatisticProperty(0, String.class, "uuid", true, "UUID"));
        propertis.add(new StatisticProperty(1, String.class, "event", false, "EVENT"));
        propertis.add(new StatisticProperty(2, String.class, "label", false, "LABEL"));
        propertis.add(new StatisticProperty(3, Integer.class, "times", false, "TIMES"));
        propertis.add(new StatisticProperty(4, Long.class, "du", false, "DU"));
        propertis.add(new StatisticProperty(5, String.class, "date", false, "DATE"));
        propertis.add(new StatisticProperty(6, Long.class, "tstamp", false, "TSTAMP"));
        propertis.add(new StatisticProperty(7, Integer.class, "status", false, "STATUS"));
        propertis.add(new StatisticProperty(8, String.class, "upid", false, "UPID"));
        propertis.add(new StatisticProperty(9, String.class, "ver", false, "VER"));

        // Sized from the property list, giving ten slots that match the indices written in
        // bindValues.
        beanValues = new Object[propertis.size()];
    }

    private Object[] beanValues;

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement becomes CREATE TABLE IF NOT EXISTS, so running it again does
        // nothing; with false it fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\"" +
                " (" +
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"EVENT\" TEXT," + // 1: event
                "\"LABEL\" TEXT," + // 2: label
                "\"TIMES\" INTEGER," + // 3: times
                "\"DU\" INTEGER," + // 4: du
                "\"DATE\" TEXT," + // 5: date
                "\"TSTAMP\" INTEGER," + // 6: tstamp
                "\"STATUS\" INTEGER," + // 7: status
                "\"UPID\" TEXT," + // 8: upid
                "\"VER\" TEXT" + // 9: ver
                ");");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With false, dropping a missing table fails instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    /**
     * Returns the shared beanValues array, not a new one, so the next call overwrites it; use or
     * copy the values before binding another bean. Null bean fields stay null in the array.
     */
    protected Object[] bindValues(final StatisticsBean entity) {
        beanValues[0] = entity.getUuid();
        beanValues[1] = entity.getEvent();
        beanValues[2] = entity.getLabel();
        beanValues[3] = entity.getTimes();
        beanValues[4] = entity.getDu();
        beanValues[5] = entity.getDate();
        beanValues[6] = entity.getTstamp();
        beanValues[7] = entity.getStatus();
        beanValues[8] = entity.getUpid();
        beanValues[9] = entity.getVer();
        return beanValues;
    }

    /**
     * offset is the cursor index of the UUID column; with offset 0 the row must start with the
     * columns in table order, as getAllColumns gives them.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    // 读取实体
    public StatisticsBean readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a null field instead of 0
        // or an empty string.
        return new StatisticsBean(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // event
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // label
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // times
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // du
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // date
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // tstamp
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // upid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // ver
        );
    }

    // 读取实体
    public void readEntity(Cursor cursor, StatisticsBean entity, int offset) {
        // Fills an existing bean instead of creating one, and overwrites every field, with null
        // where the column is NULL.
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEvent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimes(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDu(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTstamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUpid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVer(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    protected final String updateKeyAfterInsert(final StatisticsBean entity, final long rowId) {
        // rowId is ignored because the key is the text UUID, which is already on the bean.
        return entity.getUuid();
    }

    public String getKeyCloumName() {
        return "UUID";
    }

    public String getKey(StatisticsBean entity) {
        if (entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    public boolean hasKey(StatisticsBean entity) {
        // entity must be non-null; getKey, by contrast, returns null for a null entity.
        return entity.getUuid() != null;
    }

    protected final boolean isEntityUpdateable() {
        return true;
    }

    public String[] getAllColumns() {
        // For example, result[0] is "UUID" and result[9] is "VER"; passed as a query projection,
        // this lines the columns up with readEntity at offset 0.
        String[] result = new String[propertis.size()];
        for (int i = 0; i < propertis.size(); i++) {
            result[i] = propertis.get(i).columnName;
        }
        return result;
    }

    public ArrayList<StatisticProperty> getPropertis() {
        return propertis;
    }
}
