/*
 * Turns CSS text into a CSSSheet. parseStyle strips comments and #define lines, then parseFile
 * cuts the text at closing braces. Plain blocks go to parseRule, while @keyframes and @media
 * blocks are cut out whole by brace matching and passed to the sheet, which parses their bodies
 * again through parseStyle.
 */
package com.github.peldaria.webdev.parsing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class CSSParser {
	public static CSSSheet parseStyle(String text) {
		text = text.replaceAll("(/\\*)[\\s\\S]*?(\\*/)", "");
		text = text.replaceAll(" +", " "); 
		text = text.replaceAll("(?m)^#define .*", "");
		
		CSSParser parser = new CSSParser();
		return parser.parseFile(text);
	}
	
	private static String getFileText(File f) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}
	
	private final CSSSheet sheet = new CSSSheet();
	
	private void parseRule(String block) {
		block = block.trim();
		String affected = block.substring(0, block.indexOf('{')).trim();
		block = block.substring(block.indexOf('{'));
		
		String[] selectors;
		if (affected.contains(",")) {
			selectors = affected.split("\\s*,\\s*");
		} else {
			selectors = new String[] {affected};
		}
		
		block = block.replaceAll("(\\{|\\})", "");
		block = block.replaceAll("([ ]{2,}|\t)", "");
		String[] lines = block.split("(\r|\n|;)");
		
		for (String line : lines) {
			line = line.trim();
			if (!line.isEmpty()) {
				try {
					String[] split = line.split(":", 2);
					String rule = split[0].trim();
					String value = split[1].trim();
					
					sheet.addRule(rule, value, selectors);
				} catch (ArrayIndexOutOfBoundsException ex) {
					System.out.println("Malformed CSS line: " + line);
				}
			}
		}
	}
	
	private int parseKeyFrame(String text) {
		int skippedChars = text.indexOf('{') + 1;
		// Skips each nested {...} while a '{' comes before the next '}'. For "@keyframes x { from
		// {a:1} to {a:2} }" it passes both inner blocks and stops at the outer closing brace.
		while (text.indexOf('}', skippedChars) > text.indexOf('{', skippedChars)
				&& text.indexOf('{', skippedChars) != -1) {
			skippedChars = text.indexOf('}', skippedChars) + 1;
		}
		
		sheet.addKeyframe(text.substring(0, text.indexOf('}', skippedChars)));
		return text.indexOf('}', skippedChars);
	}
	
	private int parseMediaQuery(String text) {
		int skippedChars = text.indexOf('{') + 1;
		while (text.indexOf('}', skippedChars) > text.indexOf('{', skippedChars)
				&& text.indexOf('{', skippedChars) != -1) {
			skippedChars = text.indexOf('}', skippedChars) + 1;
		}
		
		sheet.addMediaQuery(text.substring(0, text.indexOf('}', skippedChars)));
		return text.indexOf('}', skippedChars);
	}
	
	private CSSSheet parseFile(String text) {
		while (text.contains("}")) {
			if (text.trim().startsWith("@keyframes")) {
				int skipTo = parseKeyFrame(text);
				text = text.substring(skipTo + 1);
			} else if (text.trim().startsWith("@media")) {
				int skipTo = parseMediaQuery(text);
				text = text.substring(skipTo + 1);
			} else {
				String block = text.substring(0, text.indexOf('}'));
				text = text.substring(block.length() + 1);
				try {
					parseRule(block);
				} catch (StringIndexOutOfBoundsException ex) {
					System.out.println("Failed to find tags for ruleset:\n\"" + text + "\"");
				}
			}
		}
		
		return sheet;
	}
}
