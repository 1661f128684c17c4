package com.prinonia.animalsounds.database;

import android.graphics.Bitmap;

/**
 * Representa un elemento (carpeta o grabación) y su respectivo ícono
 *
 */
public class FolderItem {

	private String name;
	private Bitmap image;
	
	/**
	 * The image comes first and the name second. Both are stored as given, null included.
	 */
	public FolderItem(Bitmap image, String name){
		this.name = name;
		this.image = image;
	}
	
	public Bitmap getImage(){
		return image;
	}
	
	public String getName(){
		return name;
	}
}
