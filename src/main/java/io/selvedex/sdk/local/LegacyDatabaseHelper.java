/*
 * Reads an existing SQLite file without creating or migrating its schema, because onCreate,
 * onUpgrade and onDowngrade are empty. The constructor opens the database once and keeps it in
 * database. If that open throws, database stays null and every query method returns its empty
 * result (null, false or an empty EventPackage) instead. loadEvents reads the events table in id
 * order and passes each row's JSON through convertJsonKeys, which recurses into nested objects and
 * item arrays and adds a type prefix to string values. hasLegacyTables and dropLegacyTables check
 * for and remove the two tables.
 */
package io.selvedex.sdk.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.event.EventPackage;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegacyDatabaseHelper extends SQLiteOpenHelper implements LegacyStore {
  /**
   * Null when the open in the constructor failed; each method checks it before use.
   */
  public SQLiteDatabase database;

  public  LegacyDatabaseHelper(Context context) {
    // A file at another version runs the empty onUpgrade or onDowngrade, so its tables are left as
    // they are.
    super(context, "abrix.v2.sql", null, 1);

    try {
      database = getReadableDatabase();
    } catch (Exception e) {
      database = null;
      AbxLog.e(e, true);
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) { }
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

  @Override
  public String getStringValue(String key) {
    if(database == null) return null;

    String value = null;

    try (Cursor c = database.query("string_store",
              new String[]{"key", "value"},
              "key = ?",
              new String[]{key}, null, null, null, null)) {

      if(c.moveToFirst()) {
        value = c.getString(1);
      }
    }
    catch (SQLiteException e) {
      AbxLog.w(String.format("getValue from %s failed: %s", "string_store", e.getMessage()), true);
    }
    catch (StackOverflowError e) {
      AbxLog.w(String.format("getValue from %s failed: %s", "string_store", e.getMessage()), true);
    }
    catch (RuntimeException e) {
      AbxLog.w(String.format("getValue from %s failed: %s", "string_store", e.getMessage()), true);
    }
    return value;
  }

  /**
   * Turns a two-character type suffix into a prefix: "price_d" becomes "double:price" and "name_s"
   * becomes "string:name". Strings shorter than two characters or with any other ending come back
   * unchanged, and a bare "_l" becomes "long:".
   */
  public final String addTypePrefixToKey(String key) {
    if(key.length() < 2) return key;

    String originalKey = key.substring(0, key.length()-2);

    if(key.endsWith("_s")) {
      key = "string:" + originalKey;
    }
    else if(key.endsWith("_l")) {
      key = "long:" + originalKey;
    }
    else if(key.endsWith("_d")) {
      key = "double:" + originalKey;
    }
    else if(key.endsWith("_b")) {
      key = "boolean:" + originalKey;
    }

    return key;
  }

  /**
   * Builds a new object with the same keys. Values under param, user_properties and location are
   * converted recursively, and a non-object value there becomes JSONObject.NULL. Each object in
   * abx:items is converted, and every other string value goes through addTypePrefixToKey. On a
   * JSONException, such as abx:items not being an array, the keys handled so far are returned.
   */
  public final JSONObject convertJsonKeys(JSONObject original) {
    JSONObject converted = new JSONObject();

    try {
      Iterator<String> iterator = original.keys();
      while(iterator.hasNext()) {
        String key = iterator.next();
        Object value = null;
        if(key.equals("param") || key.equals("user_properties")
                || key.equals("location")) {

          if(original.optJSONObject(key) !=  null) {
            JSONObject child = original.optJSONObject(key);
            value = convertJsonKeys(child);
          }
          else {
            value = JSONObject.NULL;
          }
        }
        else if(key.equals("abx:items")) {
          JSONArray itemsArray = original.getJSONArray(key);
          JSONArray convertedArray = new JSONArray();
          for(int i = 0; i < itemsArray.length(); i ++) {
            JSONObject item = itemsArray.getJSONObject(i);
            if(item != null) {
              convertedArray.put(convertJsonKeys(item));
            }
          }
          value = convertedArray;
        }
        else {
          value = original.get(key);
          if(value instanceof String) {
            value = addTypePrefixToKey((String)value);
          }
        }

        converted.put(key, value);
      }
    } catch (JSONException e) {
      AbxLog.e(e, true);
    }
    return converted;
  }
  @Override
  public boolean hasLegacyTables() {
    if(database == null) return false;

    boolean ret;

    try (Cursor c = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'string_store'", null);
         Cursor e = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'events'", null)) {
      if(c != null && e != null) {
        if ((c.getCount() <= 0) && (e.getCount() <= 0)) {
          ret = false;
        } else {
          ret = true;
        }
      }
      else ret = false;
    }

    return ret;
  }

  @Override
  public void dropLegacyTables() {
    if(database == null) return;

    database.execSQL("DROP TABLE IF EXISTS string_store");
    database.execSQL("DROP TABLE IF EXISTS events");
    if (!hasLegacyTables()) {
      AbxLog.d("V1 Database is deleted!", true);
    } else {
      AbxLog.e("V1 Database is not deleted!", true);
    }
  }

  @Override
  public EventPackage loadEvents() {
    ConcurrentLinkedQueue<EventModel> events = new ConcurrentLinkedQueue<>();
    if(database == null) return new EventPackage(events);

    try (Cursor c = database.query(
              "events",
              new String[]{"id", "data"},
              null, null, null, null, "id ASC", null)) {

      while(c.moveToNext()) {
        String data = c.getString(1);
        if(CommonUtils.isNullOrEmpty(data)) continue;

        JSONObject event = convertJsonKeys(new JSONObject(data));
        events.offer(EventModel.fromJson(event));
      }
    }
    catch (SQLiteException e) {
      AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
    }
    catch (StackOverflowError e) {
      AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
    }
    catch (RuntimeException e) {
      AbxLog.w(String.format("getValue from %s failed: %s", "events", e.getMessage()), true);
    }
    catch (JSONException e) {
      AbxLog.e(e, true);
    }
    return new EventPackage(events);
  }
}
