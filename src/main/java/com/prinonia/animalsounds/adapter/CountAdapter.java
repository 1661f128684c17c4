/*
 * Shows a list of folders, each row with its localized name, its image and how many entries that
 * folder's database table holds. The constructor counts the rows of every folder once, up front,
 * into a list kept parallel to the folder list. getView then fills each row view, new or recycled,
 * from both lists by position.
 */
package com.prinonia.animalsounds.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonia.animalsounds.R;
import com.prinonia.animalsounds.database.AnimalDatabaseHelper;
import com.prinonia.animalsounds.database.FolderItem;
import com.prinonia.animalsounds.database.ItemLoader;
import com.prinonia.animalsounds.download.AnimalUtils;

import java.util.ArrayList;
import java.util.List;

public class CountAdapter extends ArrayAdapter<FolderItem> {

 List<FolderItem> items = new ArrayList<FolderItem>();
 /**
  * Entry count per folder at the same index as items, filled once in the constructor and not
  * refreshed afterwards.
  */
 List<Integer> counts = new ArrayList<Integer>();
 Context context;
 int layoutId;

 public CountAdapter(Context context, int textViewResourceId,
   List<FolderItem> objects) {
  super(context, textViewResourceId, objects);
  this.layoutId = textViewResourceId;
  this.context = context;
  items = objects;
  
  AnimalDatabaseHelper helper = AnimalDatabaseHelper.getInstance(context);
  SQLiteDatabase db = helper.getWritableDatabase();

  // Each folder's whole table is loaded only to take its size, so construction cost grows with the
  // total number of entries.
  for(FolderItem item : items) {
	  List<?> tmpList = ItemLoader.loadTable(db, item.getName(), context);
	  counts.add(tmpList.size());
  }
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  CountAdapterHolder holder;

  if (convertView == null) {
   // The context must be an Activity, because the inflater is taken from it through this cast.
   LayoutInflater inflater = ((Activity) context)
     .getLayoutInflater();
   convertView = inflater.inflate(layoutId, parent, false);

   holder = new CountAdapterHolder();

   holder.count = convertView.findViewById(R.id.number_items);
   holder.title = convertView.findViewById(R.id.item_text);
   holder.image = convertView.findViewById(R.id.item_image);

   // The holder stored as the tag lets a recycled row skip the findViewById lookups.
   convertView.setTag(holder);
  } else {
   holder = (CountAdapterHolder) convertView.getTag();
  }

  FolderItem folder = items.get(position);
  String folderName = folder.getName();
 
  holder.title.setText(AnimalUtils.getLocalizedName(folderName, context));
  String values = context.getResources().getString(R.string.Values);
  // A folder with 12 entries shows "12 " followed by the localized Values string.
  holder.count.setText(String.valueOf(counts.get(position)) + " " + values);
  holder.image.setImageBitmap(folder.getImage());
    
  return convertView;

 }

 static class CountAdapterHolder {
  TextView count;
  TextView title;
  ImageView image;
 }
}
