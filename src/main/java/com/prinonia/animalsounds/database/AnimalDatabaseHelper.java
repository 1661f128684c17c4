package com.prinonia.animalsounds.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a prebuilt "animales.sqlite" from assets. The file is copied over the database when it is
 * created fresh or its version is older than 2.
 */
public class AnimalDatabaseHelper extends SQLiteOpenHelper {

    private static AnimalDatabaseHelper instance;

    /**
     * The application context is stored, so the singleton never holds an Activity.
     */
    public static synchronized AnimalDatabaseHelper getInstance(Context ctx) {

        if (instance == null) {
            instance = new AnimalDatabaseHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    private static File databaseFile;
    private boolean needsCopy = false;
    private boolean needsUpgrade = false;

    private AnimalDatabaseHelper(Context context) {
        // Version 2 must equal the value written in setUserVersion. Otherwise every open sees an
        // old version and copies the asset again.
        super(context, "animales.sqlite", null, 2);
        this.context = context;
        SQLiteDatabase tmp = null;
        try {
            // The open only triggers onCreate or onUpgrade, which set flags. The copy runs after
            // this handle is closed, so the file is not replaced while open.
            tmp = getReadableDatabase(); // we force open here, so we can copy
            // before anyone actually uses the database
            if (tmp != null) {
                close(); // through the helper, so the count taken in onOpen returns to zero
            }
            // This must be set before copyFromAssets, which writes to it.
            databaseFile = context.getDatabasePath("animales.sqlite");
            if (needsCopy) {
                copyFromAssets(); // we need to copy over the database from the
                // assets folder.
            }
            if (needsUpgrade) {
                prepareUpgrade();
            }
        } catch (SQLiteException e) {} finally {
            if (tmp != null && tmp.isOpen()) {
                tmp.close();
            }
        }
    }

    private void prepareUpgrade() {
    }

    /**
     * No tables are built here, because the asset copy replaces the empty file right after.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ONLY copy if a completely fresh install.
        needsCopy = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade recopies the asset, replacing every row in the existing file.
        needsCopy = true;
        needsUpgrade = true;
    }

    private void copyFromAssets() {

        AssetManager assetManager = context.getResources().getAssets();
        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open("animales.sqlite");
            out = new FileOutputStream(databaseFile);
            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return; // a failed copy is not stamped, so a later open sees the old version
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {}
            }
        }
        // The copied file keeps the asset's own user_version. Stamping 2 after a complete copy stops
        // the next open from calling onCreate or onUpgrade again.
        setUserVersion(); // sets the database version in the database metadata
        needsCopy = false;
    }

    private void setUserVersion() {

        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(
                    databaseFile.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("PRAGMA user_version = 2");
        } catch (SQLiteException e) {
            // ignore and do nothing
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }

    private Context context;

    private int openCount = 0;

    /**
     * Pairs with the increment in onOpen. super.close runs only when the count reaches zero.
     */
    @Override
    public synchronized void close() {

        // Reference counting: only the last close actually closes the
        // database, so nested operations can close it safely.

        openCount--;
        if (openCount == 0) {
            super.close();
        }

    }

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        openCount++;
        if (!db.isReadOnly()) {
            // Foreign-key enforcement is per connection, so it is turned on at every writable
            // open.
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
