/*
 * Keeps action histories in a local SQLite database with two tables: ActionHistory rows keyed
 * uniquely by HistoryId, and a SyncTime table holding one server time. Writes replace on conflict,
 * so inserting an existing HistoryId overwrites that row and saving a server time overwrites row
 * 0. Every read goes through read, which orders rows newest first by TimeStamp and can filter by
 * group codes and page with a LIMIT.
 */
package io.selvedex.sdk.actionhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.domain.model.ActionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The ActionHistory table and the last server time it was synced at.
 */
public class ActionHistoryDbHelper extends SQLiteOpenHelper {
    /**
     * The UNIQUE constraint on HistoryId is what lets insertActionHistory replace a row instead of
     * duplicating it. IsServerSynced and IsRead hold 0 or 1.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS ActionHistory (HistoryId TEXT UNIQUE, ActionType TEXT ,TimeStamp INT, StepId TEXT, CycleTime TEXT, Contents TEXT, CampaignRevisionNO INT, CampaignId TEXT, GroupCode TEXT, IsServerSynced INT DEFAULT 0, IsRead INT DEFAULT 0)";

    public ActionHistoryDbHelper(Context context) {
        // This is schema version 1. onUpgrade is empty, so raising this number leaves the existing
        // tables exactly as they are.
        super(context, "selvedex_action_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE);
        db.execSQL("CREATE TABLE IF NOT EXISTS SyncTime (Id INT PRIMARY KEY, ServerTime INT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertActionHistory(String historyId, String actionType, String contents, long timestamp,
                                    String campaignId, int campaignRevisionNo, String stepId, String cycleTime,
                                    String groupCode, boolean isServerSynced, boolean isRead) {
        ContentValues v = new ContentValues();
        v.put("HistoryId", historyId);
        v.put("ActionType", actionType);
        v.put("Contents", contents);
        v.put("TimeStamp", timestamp);
        v.put("CampaignId", campaignId);
        v.put("CampaignRevisionNO", campaignRevisionNo);
        v.put("StepId", stepId);
        v.put("CycleTime", cycleTime);
        v.put("GroupCode", groupCode);
        v.put("IsServerSynced", isServerSynced ? 1 : 0);
        v.put("IsRead", isRead ? 1 : 0);
        // CONFLICT_REPLACE deletes any row holding the same HistoryId and inserts this one, so the
        // latest write of a history wins.
        getWritableDatabase().insertWithOnConflict("ActionHistory", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Maps each row to an ActionHistory from eight of its columns. A null where returns every row,
     * a null limit returns them unpaged, and no match gives an empty list.
     */
    List<ActionHistory> read(String where, String[] args, String limit) {
        ArrayList<ActionHistory> out = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("ActionHistory", null, where, args, null, null,
                "TimeStamp DESC", limit)) {
            while (c.moveToNext()) {
                out.add(new ActionHistory(c.getString(c.getColumnIndexOrThrow("HistoryId")),
                        c.getString(c.getColumnIndexOrThrow("ActionType")),
                        c.getLong(c.getColumnIndexOrThrow("TimeStamp")),
                        c.getString(c.getColumnIndexOrThrow("Contents")),
                        c.getString(c.getColumnIndexOrThrow("CampaignId")),
                        c.getString(c.getColumnIndexOrThrow("GroupCode")),
                        c.getInt(c.getColumnIndexOrThrow("IsServerSynced")) == 1,
                        c.getInt(c.getColumnIndexOrThrow("IsRead")) == 1));
            }
        }
        return out;
    }

    /**
     * The ids a caller reads by are the owners' group codes (the oid the facade names).
     */
    static String inClause(List<String> ids) {
        StringBuilder b = new StringBuilder("GroupCode IN (");
        // Appends one placeholder per id, so three ids give GroupCode IN (?,?,?). The ids are
        // bound as arguments rather than written into the SQL.
        for (int i = 0; i < ids.size(); i++) b.append(i == 0 ? "?" : ",?");
        return b.append(")").toString();
    }

    public List<ActionHistory> getActionHistoriesByIds(List<String> ids) {
        // A null or empty list means no filter, so every history is returned rather than none.
        if (ids == null || ids.isEmpty()) return read(null, null, null);
        return read(inClause(ids), ids.toArray(new String[0]), null);
    }

    /**
     * One page, newest first: pages count from 0, size rows each.
     */
    public List<ActionHistory> getActionHistories(int page, int size, List<String> ids) {
        // Page and size form SQLite's offset,count LIMIT; for example, page 2 with size 20 gives
        // 40,20, which is rows 41 to 60. The long cast keeps page times size from overflowing int
        // before it becomes text.
        String limit = (long) page * size + "," + size;
        if (ids == null || ids.isEmpty()) return read(null, null, limit);
        return read(inClause(ids), ids.toArray(new String[0]), limit);
    }

    public void deleteActionHistory(String historyId, long timestamp) {
        // Deletes the history only if its stored TimeStamp is at or before the given one, so a
        // newer write of the same id survives.
        getWritableDatabase().delete("ActionHistory", "HistoryId = ? AND TimeStamp <= ?",
                new String[]{historyId, String.valueOf(timestamp)});
    }

    public Long getLastServerTimeStamp() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT ServerTime FROM SyncTime WHERE Id = 0", null)) {
            // When no time has been saved yet, this returns 0 rather than null.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    public void saveLastServerTimeStamp(long time) {
        ContentValues v = new ContentValues();
        // The row Id is always 0, so the table holds at most one server time.
        v.put("Id", 0);
        v.put("ServerTime", time);
        getWritableDatabase().insertWithOnConflict("SyncTime", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
