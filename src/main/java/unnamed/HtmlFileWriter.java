/*
 * Writes strings to files as UTF-8 and reads whole files back as strings. I/O errors are printed
 * as stack traces and never reach the caller. writeFileToBase resolves names against the static
 * basePath, so setBasePath must run first or those writes are silently dropped.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class HtmlFileWriter {
	
	public static String basePath = null;
	
	public static void writeInstallFile(File directory, String string) {
		if (!directory.exists()) {
			directory.mkdirs();
		}
		
		// The file is always named install inside directory. The mkdirs call above creates any
		// missing parents so that opening the file can succeed.
		String path = directory.getAbsolutePath()+"/"+"install";
		write(string, path);
	}
	
	public static void setBasePath(String base) {
		basePath = base;
	}
	
	public static void write(String content, String fullPath) {
		if (fullPath == null || content == null) {
			return;
		}
		File file = new File(fullPath);
		try {
			// FileOutputStream truncates an existing file, so each call replaces its whole
			// content.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
			bw.write(content);
			bw.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void writeFileToBase(String content, String name, boolean touch) {
		if (basePath != null) {
			String fullPath = basePath + File.separator + name;
			write(content, fullPath);
		}
	}
	
	/**
	 * Returns null when the file does not exist or reading it throws.
	 */
	public static String readFile(String fullPath) {
		String jsString = null;
		
		File jsFile = new File(fullPath);
		if (jsFile.exists()) {
			try {
				FileInputStream is = new FileInputStream(jsFile);
				byte[] bytes = new byte[(int)jsFile.length()];
				is.read(bytes);
				is.close();
				
	
				// The bytes are decoded with the platform default charset.
				jsString = new String(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return jsString;
	}

}
