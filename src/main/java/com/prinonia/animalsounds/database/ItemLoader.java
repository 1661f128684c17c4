/*
 * Turns database rows into FolderItem lists. Both methods scan a whole table with no filter or
 * ordering, pair a drawable bitmap with a name column for each row, and close their cursor before
 * returning, while the caller keeps ownership of the database.
 */
package com.prinonia.animalsounds.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class ItemLoader {

	public static ArrayList<FolderItem> loadFolders(SQLiteDatabase database, Context context) {
		ArrayList<FolderItem> list = new ArrayList<FolderItem>();

		// Every column and row of "folders" is read, and the list keeps the order the query
		// yields.
		Cursor cursor = database.query("folders", null, null,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String iconName = cursor.getString(cursor.getColumnIndex("imagen"));
				// The "imagen" text is looked up as a drawable name in this app's package;
				// getIdentifier yields 0 when no drawable has that name.
				int resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
				Bitmap im = BitmapFactory.decodeResource(context.getResources(),
						resId);
				String name = cursor.getString(cursor.getColumnIndex("nombre"));
				list.add(new FolderItem(im, name));
			}
			cursor.close();
		}
		return list;
	}

	public static ArrayList<FolderItem> loadTable(SQLiteDatabase database,
			String table, Context context) {
		ArrayList<FolderItem> list = new ArrayList<FolderItem>();
		Cursor cursor = database.query(table, null, null,
				null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Every row gets the same "icon" drawable, decoded again for each row; only the
				// "FileName" column varies.
				int resId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
				Bitmap im = BitmapFactory.decodeResource(context.getResources(),
						resId);
				String name = cursor.getString(cursor
						.getColumnIndex("FileName"));
				list.add(new FolderItem(im, name));
			}
			cursor.close();
		}
		return list;
	}
}
