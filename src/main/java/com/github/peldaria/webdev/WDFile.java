package com.github.peldaria.webdev;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * WDFile
 * An object to store a File, its contents, and the logic relating to file
 * manipulation needed throughout the parsing code
 */
public abstract class WDFile {
	
	/**
	 * The file being encapsulated
	 */
	protected final File file;
	
	/**
	 * The contents of the file stored in a string
	 */
	protected String content;
	
	/**
	 * Constructs an instance of this class using a provided File
	 * 
	 * @param file - the file to be stored into this object
	 */
	public WDFile(File file) {
		this.file = file;
	}
	
	/**
	 * Reads the file and stores contents in a string
	 */
	public final void readFile() {
		// Line terminators become "\n" and every line, the last included, ends with one. On read
		// failure content is the empty string, not null.
		StringBuilder sb = new StringBuilder();
		
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException ex) {
			sb = new StringBuilder();
			ex.printStackTrace();
		}
		content = sb.toString();
	}
	
	/**
	 * Finds the relative path from this to the given file
	 */
	public String getRelativePathTo(WDFile file) {
		return getRelativePathTo(file.getFile());
	}
	
	/**
	 * Finds the relative path from this to the given file
	 */
	public String getRelativePathTo(File file) {
		// Builds a path from this file's directory to the target, e.g. from /r/blog/post.page to
		// /r/css/a.css gives ../css/a.css. Segments compare case-insensitively.
		String separator = File.separator;
		String regexSeparator = separator;
		// A backslash separator must be escaped for the regex split.
		if (separator.equals("\\")) regexSeparator += "\\";
		// Both paths are compared in canonical form.
		String first = this.getFile().getAbsolutePath();
		String second;
		try {
			second = file.getCanonicalPath();
		} catch (IOException ex) {
			second = file.getAbsolutePath();
		}
		
		String[] splitFirst = first.split(regexSeparator);
		String[] splitSecond = second.split(regexSeparator);
		for (int i = 0; i < Math.min(splitFirst.length, splitSecond.length); i++) {
			if (!splitFirst[i].equalsIgnoreCase(splitSecond[i]) || i == Math.min(splitFirst.length, splitSecond.length) - 1) {
				// From the first differing segment on, or the last one both paths have, keep only the
				// unshared tails of both paths.
				first = second = "";
				for (int j = i; j < Math.max(splitFirst.length, splitSecond.length); j++) {
					if (j < splitFirst.length) first += splitFirst[j] + separator;
					if (j < splitSecond.length) second += splitSecond[j] + separator;
				}
				
				first = first.substring(0, first.length() - 1);
				second = second.substring(0, second.length() - 1);
				break;
			}
		}
		
		splitFirst = first.split(regexSeparator);
		// One ../ per directory left in this file's tail; its last segment is the file itself.
		for (int i = 0; i < splitFirst.length - 1; i++) {
			second = "../" + second;
		}
		
		return second;
	}
	
	/**
	 * Getter for the File object of this WDFile
	 * 
	 * @return the File associated with this WDFile
	 */
	public File getFile() {
		try {
			// The canonical form resolves .. and links; the absolute form is the fallback when
			// that lookup fails.
			return file.getCanonicalFile();
		} catch (IOException ex) {
			return file.getAbsoluteFile();
		}
	}
	
	/**
	 * Getter for the canonical path of the file, or the absolute
	 * path if that fails
	 * 
	 * @return the path of the file
	 */
	public String getPath() {
		try {
			return file.getCanonicalPath();
		} catch (IOException ex) {
			return file.getAbsolutePath();
		}
	}
	
	/**
	 * Getter for the content of the WDFile
	 * 
	 * @return the content of the WDFile
	 */
	public String getContent() {
		// null until readFile has run.
		return content;
	}
	
	public abstract String export(Project project);
}
