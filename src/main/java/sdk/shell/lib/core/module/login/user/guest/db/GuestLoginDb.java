package sdk.shell.lib.core.module.login.user.guest.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.ysdk.shell.framework.YsdkCore;

import sdk.base.lib.core.common.log.Logger2;
import user.guest.GuestUserLoginRet;

/**
 * The stored guest record: one row per guest open id; the last one saved is the one logged in
 * with next.
 */
public class GuestLoginDb extends SQLiteOpenHelper {
    private static final String TAG = "YSDK_USER_GUEST";
    private static final String TABLE = "guest_login";

    private GuestLoginDb() {
        // Version 1 with an empty onUpgrade: raising the version leaves the old table as it is.
        super(YsdkCore.getInstance().getContext(), "ysdk_guest.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // open_id is the key, so saving a known open id replaces its row instead of adding one.
        db.execSQL("CREATE TABLE " + TABLE + " (open_id TEXT PRIMARY KEY, guest_uid TEXT, reg_channel TEXT,"
                + " user_type INTEGER, pf TEXT, pf_key TEXT, create_timestamp INTEGER, update_timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The last saved guest, or an empty record when there is none. */
    public static GuestUserLoginRet readLast() {
        GuestUserLoginRet ret = new GuestUserLoginRet();
        // Newest update_timestamp wins; rowid breaks ties, so of two rows saved in the same
        // millisecond the later insert comes first. Each call opens and closes the helper.
        try (GuestLoginDb db = new GuestLoginDb(); Cursor c = db.getReadableDatabase().query(TABLE, null, null, null, null, null,
                "update_timestamp DESC, rowid DESC", "1")) {
            // No row leaves ret as the fresh, empty record.
            if (c.moveToFirst()) {
                ret.open_id = c.getString(c.getColumnIndexOrThrow("open_id"));
                ret.guestUid = c.getString(c.getColumnIndexOrThrow("guest_uid"));
                ret.pf = c.getString(c.getColumnIndexOrThrow("pf"));
                ret.pf_key = c.getString(c.getColumnIndexOrThrow("pf_key"));
                ret.create_timestamp = c.getLong(c.getColumnIndexOrThrow("create_timestamp"));
                ret.update_timestamp = c.getLong(c.getColumnIndexOrThrow("update_timestamp"));
                ret.restore(c.getString(c.getColumnIndexOrThrow("reg_channel")),
                        c.getInt(c.getColumnIndexOrThrow("user_type")));
            }
        } catch (RuntimeException e) {
            Logger2.error(TAG, "read guest record: " + e);
        }
        return ret;
    }

    public static boolean save(GuestUserLoginRet ret) {
        ContentValues values = new ContentValues();
        values.put("open_id", ret.open_id);
        values.put("guest_uid", ret.guestUid);
        values.put("reg_channel", ret.getRegChannel());
        values.put("user_type", ret.getUserType());
        values.put("pf", ret.pf);
        values.put("pf_key", ret.pf_key);
        values.put("create_timestamp", ret.create_timestamp);
        values.put("update_timestamp", ret.update_timestamp);
        try (GuestLoginDb db = new GuestLoginDb()) {
            // REPLACE deletes the old row and inserts a new one, so create_timestamp is whatever
            // ret carries, not the stored value. -1 means the insert failed.
            return db.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (RuntimeException e) {
            Logger2.error(TAG, "save guest record: " + e);
            return false;
        }
    }

    /** Deletes every stored guest; returns how many there were. */
    public static int deleteAll() {
        try (GuestLoginDb db = new GuestLoginDb()) {
            // The whereClause "1" makes SQLite report the deleted row count. Unlike readLast and
            // save, a RuntimeException here reaches the caller.
            return db.getWritableDatabase().delete(TABLE, "1", null);
        }
    }
}
