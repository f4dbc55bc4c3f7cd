/*
 * Reports true only for a path that CommonUtils.isBlank does not reject and that names an existing
 * regular file; directories give false.
 */
package com.misavan.jiebuy.util;

import java.io.File;

public class FileUtils {

	public static boolean fileExists(String path){
		boolean result = false;
		if(!CommonUtils.isBlank(path)){
			 File file = new File(path);
			 if( file.exists() && file.isFile()){
				 result = true;
			 }
		}		
		return result;
	}

}
