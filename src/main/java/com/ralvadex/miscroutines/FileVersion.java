package com.ralvadex.miscroutines;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * This class uses the File class to find a file and 
 * return its modifed time and date.
 * <br>
 */
public class FileVersion {

	String fileName;
	boolean showFullPath;


	/**
	 * Constructor sets the filename
	 *
	 */
	public FileVersion(String fname) {
		
		fileName = fname;	
		// The full path is shown unless setshowFullPath(false) is called.
		showFullPath = true;
	}
	
	public FileVersion() {
		
		fileName = null;	
		showFullPath = true;
	}

	/**
	* set display mode of the file name:
	* true = full path 
	* false = filename only
	*
	*/
	public void setshowFullPath(boolean b) {
		showFullPath = b;
	}
	
	// does the work of getting the data from the File file
	private String getTheString(File f) {
		
		// Only called for files that exist.
		long t = f.lastModified();
		String version = new String();
		Date d = new Date(t);
		Calendar c = Calendar.getInstance();
		c.setTime(d);

		if (showFullPath) {
			version = f.getAbsolutePath();
		} else {
			version = f.getName();
		}
		
		// Calendar months start at 0, hence the +1; fields are not zero-padded, so a time of
		// 09:05:07 appears as "9.5.7".
		version =  version 
				   + ": " + c.get(Calendar.YEAR)
				   + "." + (c.get(Calendar.MONTH) + 1)
				   + "." + c.get(Calendar.DAY_OF_MONTH)
				   + "." + c.get(Calendar.HOUR_OF_DAY)
				   + "." + c.get(Calendar.MINUTE)
				   + "." + c.get(Calendar.SECOND);

		return version;
		
	}

	/**
	* Returns the date of the File. The version string is
	* of the from:
	* <br>
	* filename: year.month.day.hour.minute.second
	* <br>
	* A path will be attached to filename if it does not exist already.
	* It searches through each of the paths in the class path. If that
	* fails, it searches through each of the path is the library path.
	* If it doesn't find the file, it will report it is not found..
	*
	* @ return Returns the date of the File. 
	*/

	public String getVersionString() {

		// String concatenation turns a null name into "null: Not found", which is returned as is.
		String versionString = new String( fileName + ": Not found");
		if (fileName == null) {
			return versionString;
		}

		File f = new File(fileName);
		
		// Search order is the name as given, then each class path entry, then the library path,
		// which is tried only if no class path entry matched.
		if ( f.exists() ) {
			versionString = getTheString(f);
		 } 
		 else {
			boolean found = false;
			// try the classpath to find the file
			String classPath = System.getProperty("java.class.path");
			String pathSeparator = System.getProperty("path.separator");
			String fileSeparator = System.getProperty("file.separator");
			String[] strArr = classPath.split(pathSeparator);
			for (int i = 0; i < strArr.length; i++) {
				String classWithClassPath = new String(strArr[i] + fileSeparator + fileName );
				File f1 = new File(classWithClassPath);
				// The loop does not stop at a match, so the last matching entry is the one
				// reported.
				if (f1.exists()) {
					versionString = getTheString(f1);
					found = true;
				}
			}
			// try the librarypath to find the file
			if (!found) {
				String libraryPath = System.getProperty("java.library.path");
				strArr = libraryPath.split(pathSeparator);
				for (int i = 0; i < strArr.length; i++) {
					String classWithClassPath = new String(strArr[i] + fileSeparator + fileName );
					File f1 = new File(classWithClassPath);
					if (f1.exists()) {
						versionString = getTheString(f1);
						found = true;
					}
				}
			}	
		}
		return versionString;
	}
	
	public String getVersionString(String fName) {
		
		// Stores the name, so later no-argument calls look for this file.
		fileName = fName;

		return ( getVersionString() );
	}

}
