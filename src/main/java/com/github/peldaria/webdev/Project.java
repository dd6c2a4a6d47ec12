package com.github.peldaria.webdev;

import com.github.peldaria.webdev.parsing.Parser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Project
 * The driver class for a given master XML file that specifies a webdev project
 */
public class Project {

	/**
	 * Public OPTION tags with default values
	 */
	public static boolean NO_FORMATTING = false;
	/**
	 * These options are static, so every Project shares them; putOption during parsing changes
	 * them for all later exports.
	 */
	public static boolean STRIP_COMMENTS = false;
	public static boolean EMBED_CSS = false;
	
	/**
	 * The master XML source for this project
	 */
	private final File masterXML;
	
	/**
	 * The list of pages to be parsed and exported for this project
	 */
	private ArrayList<Page> pages = new ArrayList<Page>();
	
	/**
	 * The directory to where all pages specified in this project
	 * will be exported to; stored relative to the masterXML
	 */
	private String outDir = "";
	
	/**
	 * Constructs an instance of Project based on the given master XML
	 * 
	 * @param masterXML - the master XML that defines this project
	 */
	public Project(File masterXML) {
		this.masterXML = masterXML;
	}
	
	/**
	 * Uses the provided masterXML to construct all pages for this project
	 */
	public void parse() {
		Parser.parseProject(this);
	}
	
	/**
	 * Writes all the parsed pages to their corresponding html files
	 */
	public void export() {
		// outDir is resolved against the master XML's directory; an empty outDir writes beside the
		// master XML.
		File outputDir = new File(getMasterXML().getParentFile(), outDir);
		if (!outputDir.exists() || outputDir.isFile()) outputDir.mkdirs();
		
		for (Page page : pages) {
			long startTime = System.nanoTime();
			
			String fullPath = page.getPath();
			// Strips the master XML's directory from the page path, e.g. master /site/master.xml
			// and page /site/blog/post.page give blog/post.page. Pages are expected under that
			// directory.
			String relativePath = fullPath.substring(getMasterXMLPath().length() - masterXML.getName().length());
			File outputFile = new File(outputDir, relativePath);
			// Replacing within the file name only leaves directory names untouched.
			outputFile = new File(outputFile.getParentFile(), outputFile.getName().replace(".page", ".html"));
			if (!outputFile.getParentFile().exists()) outputFile.getParentFile().mkdirs();
			
			System.out.printf("    %30s  |  ", relativePath.replace(".page", ""));
			
			// IOExceptions here come from opening or writing the output; read errors are handled
			// inside readFile.
			try (BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile))) {
				String output = page.export(this);
				if (NO_FORMATTING) {
					// Runs after Page.export has already removed newlines; runs of spaces collapse
					// to one.
					output = output.replaceAll("(\t|\r|\n)", "");
					output = output.replaceAll(" +", " ");
				}
				
				bw.write(output);
				printElapsedTime(startTime);
				System.out.println("SUCCESS");
			} catch (IOException e) {
				printElapsedTime(startTime);
				System.out.println("FAILURE");
				e.printStackTrace();
			}
		}
	}
	
	private void printElapsedTime(long startTime) {
		// Nanoseconds to seconds, e.g. 1500000 ns prints 0.001500.
		System.out.printf("%6f  |  ", (System.nanoTime() - startTime) / 1e9);	
	}
	
	/**
	 * Processes a given option with its corresponding value
	 */
	public void putOption(String name, String value) {
		// Option names are case-insensitive and unknown names are ignored. Boolean.parseBoolean
		// gives true only for "true" in any case; anything else, including null, gives false.
		switch (name.toLowerCase()) {
		case "outdir":
			this.outDir = value;
			break;
		case "noformatting":
			Project.NO_FORMATTING = Boolean.parseBoolean(value);
			break;
		case "stripcomments":
			Project.STRIP_COMMENTS = Boolean.parseBoolean(value);
			break;
		case "embedcss":
			Project.EMBED_CSS = Boolean.parseBoolean(value);
			break;
		}
	}
	
	/**
	 * Adds provided page to list of pages
	 * 
	 * @param page - the page to be added to this project
	 */
	public void addPage(Page page) {
		this.pages.add(page);
	}
	
	/**
	 * Getter for a relative file given by a String
	 * @param path - the path relative to the masterXML directory
	 * @return a File object representing the located file
	 */
	public File getFile(String path) {
		return new File(getMasterXML().getParentFile(), path);
	}
	
	/**
	 * Getter for the pages in this project
	 * 
	 * @return the list of pages for this project
	 */
	public ArrayList<Page> getPages() {
		return this.pages;
	}
	
	/**
	 * Getter for the masterXML for this project
	 * 
	 * @return the file representing this project's master XML
	 */
	public File getMasterXML() {
		return this.masterXML;
	}
	
	public String getMasterXMLPath() {
		try {
			return masterXML.getCanonicalPath();
		} catch (IOException ex) {
			return masterXML.getAbsolutePath();
		}
	}
	
	/**
	 * Getter for the output directory relative to the masterXML's directory
	 */
	public String getOutDir() {
		return outDir;
	}
}
