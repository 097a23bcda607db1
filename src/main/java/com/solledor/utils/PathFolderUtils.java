package com.solledor.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.List;

public class PathFolderUtils {

	public PathFolderUtils() {

	}

	public String getExternalStorageFromPhone() {
		String pathFolderSD = "";

		try {
			pathFolderSD = Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Exception ex3) {
			Log.e("miApp", "Error al buscar getExternalStorageDirectory " + ex3.getMessage());

		}
		return pathFolderSD;
	}

	/**
	 * Tries the app cache, then the download cache, then external storage. Returns "" if all three
	 * fail.
	 */
	public String getPathApp(Context context) {

		// Usa la cache de la app y, si falla, otras carpetas del sistema
		String pathFolderSolledor = "";
		try {
			pathFolderSolledor = context.getCacheDir().getAbsolutePath();
		} catch (Exception ex) {

			try {
				pathFolderSolledor = Environment.getDownloadCacheDirectory().getAbsolutePath();
			} catch (Exception ex2) {
				Log.e("miApp", "Error al buscar getDownloadCacheDirectory " + ex2.getMessage());
				try {
					pathFolderSolledor = Environment.getExternalStorageDirectory().getAbsolutePath();
				} catch (Exception ex3) {
					Log.e("miApp", "Error al buscar getExternalStorageDirectory " + ex3.getMessage());

				}
			}
		}
		return pathFolderSolledor;

	}

	// ****************************************
	// Borra de la cache las fotos de quien no es amigo
	// ****************************************
	public void clearPhotosOfNoFriendsFromCache(List<String> friendsList, Context context) {

		String pathApp = getPathApp(context);
		File mydir = new File(pathApp);
		File[] files = mydir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!friendsList.contains(getUserIdFromPhotoName(file.getName()))) {
					try {
						Log.w("miApp", "Borro archivo no amigo " + file.getName());
						file.delete();
					} catch (Exception ex) {
						Log.e("miApp", "Error borrando archivos de la cache " + ex.getMessage());
					}
				}
			}
		}
		
		clearOldCuaqsFromCache(context);
	}

	// ****************************************
	// Funcion que borra los CUAQ viejos
	// ****************************************
	public void clearOldCuaqsFromCache(Context context) {

		long currentTime = System.currentTimeMillis();
		String pathApp = getPathApp(context);
		File mydir = new File(pathApp);
		File[] files = mydir.listFiles();
		if (files != null) {
			for (File file : files) {
				long creationFileTime = file.lastModified();
				// Sound files (.3gp) are kept 1 day, everything else 5 days.
				int maxDays = 5;
				if (isCuaqSoundFile(file.getName())) {
					maxDays = 1;
				}
				if (isFileOld(currentTime, creationFileTime, maxDays)) {
					try {
						file.delete();
					} catch (Exception ex) {
						Log.e("miApp", "Error borrando archivos de la cache " + ex.getMessage());
					}
				}
			}
		}

	}

	// La parte del nombre del archivo antes de ".jpg" es el userId
	public String getUserIdFromPhotoName(String fileName) {
		String userName = "";
		// split takes a regex, so each "." matches any character. "42.jpg" gives "42", and a
		// name that is exactly ".jpg" gives an empty array and so "".
		String[] filenameArray = fileName.split(".jpg");
		if (filenameArray.length <= 0) {
			// devuelve vacio
		} else {
			userName = filenameArray[0];
		}
		return userName;
	}

	private Boolean isCuaqSoundFile(String filename) {
		// Los archivos de sonido tienen la extension .3gp
		Boolean isSoundFile = false;
		// A name with no dot is returned whole as its own "extension".
		String[] filenameArray = filename.split("\\.");
		if (filenameArray.length <= 0) {
			// devuelve vacio
		} else {
			String extension = filenameArray[filenameArray.length - 1];
			if (extension.equals("3gp"))
				isSoundFile = true;
			else{
				Log.i("miApp", "Nombre de archivo es "+filename);
			}
		}
		return isSoundFile;
	}

	private Boolean isFileOld(long currentTime, long lastCreationTime, int Days) {
		Boolean isOldFile = false;

		// Whole days, truncated: 1.9 days counts as 1, so a 5-day limit needs 5 full days.
		final long temp = (currentTime - lastCreationTime) / 86400000;
		int numDays = (int) temp;
		// 86400000 = Milisegundos de 1 dia
		if (numDays >= Days) {
			isOldFile = true;
		}

		return isOldFile;
	}
}
