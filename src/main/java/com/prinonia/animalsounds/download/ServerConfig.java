package com.prinonia.animalsounds.download;

/**
 * Configuración para realizar peticiones al servidor
 *
 */

public class ServerConfig {
	
	 /**
	  * Public and mutable, so any class can change these at runtime.
	  */
	 public static String baseUrl = "http://animal-sounds.example/";
	 public static String listingScript = "ListadoDirectoriosJson.php";

}
