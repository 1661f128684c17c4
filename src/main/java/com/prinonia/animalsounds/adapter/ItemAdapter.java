/*
 * Shows a list of folders as rows holding each folder's localized name and image. getView inflates
 * a row only when no recycled view is given, caches its two views in a holder stored as the row's
 * tag, and then binds the folder at that position.
 */
package com.prinonia.animalsounds.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonia.animalsounds.R;
import com.prinonia.animalsounds.download.AnimalUtils;
import com.prinonia.animalsounds.database.FolderItem;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<FolderItem> {

 List<FolderItem> items = new ArrayList<FolderItem>();
 Context context;
 int layoutId;

 public ItemAdapter(Context context, int textViewResourceId,
   List<FolderItem> objects) {
  super(context, textViewResourceId, objects);
  this.layoutId = textViewResourceId;
  this.context = context;
  items = objects;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  ItemAdapterHolder holder;

  if (convertView == null) {
   // The context passed in must be an Activity, because the inflater is taken from it through this
   // cast.
   LayoutInflater inflater = ((Activity) context)
     .getLayoutInflater();
   convertView = inflater.inflate(layoutId, parent, false);

   holder = new ItemAdapterHolder();

   holder.title = convertView.findViewById(R.id.item_text);
   holder.image = convertView.findViewById(R.id.item_image);

   convertView.setTag(holder);
  } else {
   holder = (ItemAdapterHolder) convertView.getTag();
  }

  // Folders are read from the list handed to the constructor, the same list the base adapter was
  // given.
  FolderItem folder = items.get(position);
  String folderName = folder.getName();
  holder.title.setText(AnimalUtils.getLocalizedName(folderName, context));
  holder.image.setImageBitmap(folder.getImage());
  
  return convertView;

 }

 static class ItemAdapterHolder {
  TextView title;
  ImageView image;
 }
}
