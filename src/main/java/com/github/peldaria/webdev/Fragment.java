package com.github.peldaria.webdev;

import java.io.File;

/**
 * Fragment
 * An extension of WDFile holding a piece of html to be embedded into pages
 */
public class Fragment extends WDFile {

	/**
	 * Constructs an instance of this class using a provided File
	 * 
	 * @param file - the file to be stored into this fragment object
	 */
	public Fragment(File file) {
		super(file);
	}
	
	/**
	 * Fragments have no additional formatting and so export directly
	 * the contents from WDFile
	 */
	@Override
	public String export(Project project) {
		// Rereads the file on every export and returns the raw html; the page embedding it handles
		// aliases and links.
		readFile();
		return content;
	}
}
