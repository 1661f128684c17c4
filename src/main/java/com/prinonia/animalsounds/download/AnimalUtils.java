/*
 * Fetches animal sound files from the server into external storage, measures their playback length
 * and maps folder names to localized strings. downloadFile builds its URL from
 * ServerConfig.baseUrl, passes it through encodeSpaces, and returns a File that can be handed to
 * getDuration. The static defaultBitmap and folders fields are process-wide mutable state that
 * nothing in this class assigns.
 */
package com.prinonia.animalsounds.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import com.prinonia.animalsounds.R;
import com.prinonia.animalsounds.database.FolderItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class AnimalUtils {

	/**
	 * Stays null until other code assigns it.
	 */
	public static Bitmap defaultBitmap;
	public static ArrayList<FolderItem> folders;

	/**
	 * For folder "osos" and file "oso 1.mp3" the URL becomes baseUrl +
	 * "animales/osos/oso%201.mp3", and the bytes go to 800animals/oso 1.mp3 under external
	 * storage. Null comes back only when an IOException, such as a malformed URL, happens before
	 * the output File is built; a later failure still returns that File.
	 */
	public static File downloadFile(String fileName, String folder, Context context) {
		String ruta = ServerConfig.baseUrl + "animales/"+folder+"/"+fileName;
		ruta = encodeSpaces(ruta);

		URL url;
		File file = null;
		try{
			url = new URL(ruta);

			File sd = Environment.getExternalStorageDirectory();

			File dir = new File(sd.toString() + "/800animals/");
			// mkdir creates only this last directory level, does nothing if it already exists, and
			// its result is not checked.
			dir.mkdir();
			// create a File object for the output file
			file = new File(dir.toString(), fileName);
			long startTime = System.currentTimeMillis();
			Log.d("DownloadManager", "empezando descarga");
			Log.d("DownloadManager", "descarga de url:" + url);
			Log.d("DownloadManager", "descargado el archivo:" + fileName);

			URLConnection ucon = url.openConnection();

			//se conecta
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// The whole response is held in memory before anything is written, so a read that
			// fails midway leaves the target file untouched; 50 is only the starting capacity and
			// the buffer grows as bytes are appended.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			try {
				// Reads one byte per call, and the BufferedInputStream keeps this from becoming
				// one stream read per byte.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			//escribe el archivo
			FileOutputStream fos = new FileOutputStream(file);
			// The output stream has already truncated any earlier file of this name before this
			// single write.
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			// Integer division gives whole seconds, so a 900 ms download logs 0 sec.
			Log.d("DownloadManager", "descarga lista en"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");

		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * Opens the file by descriptor, prepares a throwaway MediaPlayer synchronously and returns its
	 * length in milliseconds; any IOException, a missing file included, yields 0.
	 */
	public static int getDuration(File file){
		MediaPlayer mp = new MediaPlayer();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			mp.setDataSource(in.getFD());
			mp.prepare();
			return mp.getDuration();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after the return value is computed, so the player and the file handle are
			// released on success and on failure alike.
			mp.release();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		return 0;
	}

	/**
	 * Only spaces become %20 and every other character passes through unchanged, so "a b/c d"
	 * becomes "a%20b/c%20d".
	 */
	public static String encodeSpaces(String r){
		return r.replace(" ", "%20");

	}

	/**
	 * Copies each item's name in list order; an empty list gives an empty list.
	 */
	public static List<String> getNames(List<FolderItem> list){

		List<String> names = new ArrayList<String>();
		for(FolderItem folder : list){
			names.add(folder.getName());
		}
		return names;
	}

	/**
	 * Matches the name against a fixed set of literals ignoring case, so "OSOS" and "osos" both
	 * give R.string.Osos, and a name outside the set returns null. Every test runs even after a
	 * match, but no two literals are equal ignoring case, so at most one branch assigns.
	 */
	public static String getLocalizedName(String englishName, Context context){

		String localizedName=null;
		// englishName must not be null, since equalsIgnoreCase is called on it directly.
		Resources resources = context.getResources();
		if(englishName.equalsIgnoreCase("Abejas"))
			localizedName = resources.getString(R.string.abejas);
		if(englishName.equalsIgnoreCase("Ardillas"))
			localizedName = resources.getString(R.string.ardillas);
		if (englishName.equalsIgnoreCase("avestruces"))
			localizedName = resources.getString(R.string.avestruces);
		if (englishName.equalsIgnoreCase("ballenas"))
			localizedName = resources.getString(R.string.ballenas);
		if (englishName.equalsIgnoreCase("Burros"))
			localizedName = resources.getString(R.string.burros);
		if (englishName.equalsIgnoreCase("caballos"))
			localizedName = resources.getString(R.string.caballos);
		if (englishName.equalsIgnoreCase("cabras"))
			localizedName = resources.getString(R.string.Cabras);
		// Some literals differ from their resource names, as here, where "camello" maps to
		// R.string.Camellos; only that exact literal, in any case, matches.
		if (englishName.equalsIgnoreCase("camello"))
			localizedName = resources.getString(R.string.Camellos);
		if (englishName.equalsIgnoreCase("Cerdos"))
			localizedName = resources.getString(R.string.cerdos);
		if (englishName.equalsIgnoreCase("chimpances"))
			localizedName = resources.getString(R.string.Chimpances);
		if (englishName.equalsIgnoreCase("Ciervos"))
			localizedName = resources.getString(R.string.Ciervos);
		if (englishName.equalsIgnoreCase("cigarras"))
			localizedName = resources.getString(R.string.Cigarras);
		if (englishName.equalsIgnoreCase("conejo"))
			localizedName = resources.getString(R.string.Conejos);
		if (englishName.equalsIgnoreCase("coyote"))
			localizedName = resources.getString(R.string.Coyotes);
		if (englishName.equalsIgnoreCase("delfin"))
			localizedName = resources.getString(R.string.Delfines);

		if (englishName.equalsIgnoreCase("elefantes"))
			localizedName = resources.getString(R.string.Elefantes);
		if (englishName.equalsIgnoreCase("focas"))
			localizedName = resources.getString(R.string.Focas);
		if (englishName.equalsIgnoreCase("gallineros"))
			localizedName = resources.getString(R.string.Gallineros);
		if (englishName.equalsIgnoreCase("gansos"))
			localizedName = resources.getString(R.string.Gansos);
		if (englishName.equalsIgnoreCase("gatos"))
			localizedName = resources.getString(R.string.Gatos);
		if (englishName.equalsIgnoreCase("gorilas"))
			localizedName = resources.getString(R.string.Gorilas);
		if (englishName.equalsIgnoreCase("grillos"))
			localizedName = resources.getString(R.string.Grillos);
		if (englishName.equalsIgnoreCase("hienas"))
			localizedName = resources.getString(R.string.Hienas);
		if (englishName.equalsIgnoreCase("leones"))
			localizedName = resources.getString(R.string.Leones);
		if (englishName.equalsIgnoreCase("lobos"))
			localizedName = resources.getString(R.string.Lobos);
		if (englishName.equalsIgnoreCase("mapaches"))
			localizedName = resources.getString(R.string.Mapaches);
		if (englishName.equalsIgnoreCase("monos"))
			localizedName = resources.getString(R.string.Monos);
		if (englishName.equalsIgnoreCase("moscas"))
			localizedName = resources.getString(R.string.Moscas);
		if (englishName.equalsIgnoreCase("mosquito"))
			localizedName = resources.getString(R.string.Mosquitos);
		if (englishName.equalsIgnoreCase("murcielagos"))
			localizedName = resources.getString(R.string.Murcielagos);
		if (englishName.equalsIgnoreCase("osos"))
			localizedName = resources.getString(R.string.Osos);
		if (englishName.equalsIgnoreCase("ovejas"))
			localizedName = resources.getString(R.string.Ovejas);
		if (englishName.equalsIgnoreCase("pajaros"))
			localizedName = resources.getString(R.string.pajaros);
		if (englishName.equalsIgnoreCase("panteras_tigres"))
			localizedName = resources.getString(R.string.Panteras_tigres);
		if (englishName.equalsIgnoreCase("patos"))
			localizedName = resources.getString(R.string.Patos);
		if (englishName.equalsIgnoreCase("pavos"))
			localizedName = resources.getString(R.string.Pavos);
		if (englishName.equalsIgnoreCase("perritospradera"))
			localizedName = resources.getString(R.string.Perritospradera);
		if (englishName.equalsIgnoreCase("perros"))
			localizedName = resources.getString(R.string.perros);
		if (englishName.equalsIgnoreCase("ranas"))
			localizedName = resources.getString(R.string.Ranas);
		if (englishName.equalsIgnoreCase("ratas"))
			localizedName = resources.getString(R.string.Ratas);
		if (englishName.equalsIgnoreCase("rinocerontes"))
			localizedName = resources.getString(R.string.Rinocerontes);
		if (englishName.equalsIgnoreCase("serpientes"))
			localizedName = resources.getString(R.string.Serpientes);
		if (englishName.equalsIgnoreCase("vacas"))
			localizedName = resources.getString(R.string.Vacas);
		if (englishName.equalsIgnoreCase("zebras"))
			localizedName = resources.getString(R.string.Zebras);
		if (englishName.equalsIgnoreCase("zorros"))
			localizedName = resources.getString(R.string.Zorros);
		// Null here means no branch matched, and callers get no fallback string.
		return localizedName;
	}

}
