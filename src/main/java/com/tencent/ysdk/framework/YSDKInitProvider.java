/*
 * When the system creates this provider, it records a stage note with a timestamp. The note stays
 * in a static list until reportStatList sends it through ErrorReporter as a YSDK_Init_Stat event.
 * The provider serves no data: query, getType and insert return null, and delete and update return
 * 0.
 */
package com.tencent.ysdk.framework;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.report.ErrorReporter;

/**
 * Created by the system before the Application, it notes when the process started; the notes
 * are sent with the cold launch report (reportStatList).
 */
public class YSDKInitProvider extends ContentProvider {
    /**
     * Both onCreate and reportStatList use this list, so every access locks on the list itself.
     */
    private static final List<Map<String, String>> statList = new ArrayList<Map<String, String>>();

    @Override
    public boolean onCreate() {
        Map<String, String> stat = new HashMap<String, String>();
        stat.put("stage", "provider_create");
        stat.put("time", String.valueOf(System.currentTimeMillis()));
        synchronized (statList) {
            statList.add(stat);
        }
        return true;
    }

    /** Sends the notes taken so far, once each. */
    public static void reportStatList() {
        List<Map<String, String>> stats;
        synchronized (statList) {
            // The copy and the clear happen under one lock. A note added while reporting runs
            // waits for the next call, and no note is sent twice.
            stats = new ArrayList<Map<String, String>>(statList);
            statList.clear();
        }
        for (Map<String, String> stat : stats) {
            // onCreate wrote the time string from currentTimeMillis, so parseLong succeeds on it.
            ErrorReporter.reportEvent("YSDK_Init_Stat", 0, stat.get("stage"), stat,
                    Long.parseLong(stat.get("time")), true);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
