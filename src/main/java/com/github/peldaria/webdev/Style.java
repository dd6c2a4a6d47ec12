package com.github.peldaria.webdev;

import com.github.peldaria.webdev.parsing.CSSParser;
import com.github.peldaria.webdev.parsing.CSSSheet;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Style
 * An extension of WDFile that is matched to a .css or similar file
 */
public class Style extends WDFile {

	/**
	 * Constructs an instance of Style using the provided file
	 * 
	 * @param file - the given File to be stored into the Style object
	 */
	public Style(File file) {
		super(file);
	}
	
	/**
	 * Parses all constants into the css rules
	 */
	private void parseConstants() {
		// A line like "#define width as 100px" maps width to 100px and is dropped; other lines are
		// kept. Constants apply after all lines are read, so one may be used above its #define,
		// and a repeated name keeps its last value.
		HashMap<String, String> constants = new HashMap<String, String>();
		String[] lines = content.split("\n");
		content = "";
		for (String s : lines) {
			if (!s.trim().startsWith("#define")) {
				content += "\n" + s;
			} else {
				s = s.trim().substring("#define ".length());
				String[] args = s.split(" +as +", 2);
				constants.put(args[0], args[1]);
			}
		}
		
		// Replace things like %width% with their value
		for (Map.Entry<String, String> entry : constants.entrySet()) {
			content = content.replace("%" + entry.getKey() + "%", entry.getValue());
		}
	}
	
	/**
	 * Uses the CSSParser after parsing defined constants to export this
	 * Style file.
	 */
	@Override
	public String export(Project project) {
		readFile();
		// Constants are expanded first, because CSSParser discards lines that begin with "#define ".
		parseConstants();
		CSSSheet sheet = CSSParser.parseStyle(content);
		return sheet.export();
	}
}
