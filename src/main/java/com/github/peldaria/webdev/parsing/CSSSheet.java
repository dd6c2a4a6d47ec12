/*
 * Holds parsed CSS as plain rules grouped by selector, plus @keyframes and @media blocks whose
 * bodies are nested sheets, and writes it all back out as text. CSSParser fills it through
 * addRule, addKeyframe and addMediaQuery. export then prints the plain rules first, indented
 * unless Project.NO_FORMATTING is set.
 */
package com.github.peldaria.webdev.parsing;

import com.github.peldaria.webdev.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CSSSheet {
	/**
	 * Keyed by selector in first-seen order. A selector used in several blocks collects all its
	 * declarations in one entry, and a repeated property is appended, not replaced.
	 */
	private LinkedHashMap<String, ArrayList<CSSElement>> rules = new LinkedHashMap<String, ArrayList<CSSElement>>();
	private ArrayList<CSSKeyFrame> keyFrames = new ArrayList<CSSKeyFrame>();
	private ArrayList<CSSMediaQuery> mediaQueries = new ArrayList<CSSMediaQuery>();
	
	public void addRule(String rule, String value, String... selectors) {
		for (String selector : selectors) {
			if (!rules.containsKey(selector)) {
				rules.put(selector, new ArrayList<CSSElement>());
			}
			
			rules.get(selector).add(new CSSElement(rule, value));
		}
		
		// Transition and animation properties are also stored with -moz-, -o- and -webkit-
		// prefixes. The prefixed names no longer start with the base word, so the recursion stops
		// after one level. For example, "transition" on two selectors adds four entries to each.
		if (rule.matches("^(transition|animation).*")) {
			addRule("-moz-" + rule, value, selectors);
			addRule("-o-" + rule, value, selectors);
			addRule("-webkit-" + rule, value, selectors);
		}
	}
	
	public void addKeyframe(String block) {
		// The name is everything before the first '{', so it keeps the "@keyframes" keyword.
		// Unlike the media header below, it is not trimmed, and export prints it as it is.
		String name = block.substring(0, block.indexOf('{'));
		block = block.substring(block.indexOf('{') + 1);
		// Strips leading spaces or a tab from each line of the body before it is parsed again as a
		// nested sheet.
		block = block.replaceAll("(?m)^( +|\t)", "");
		
		keyFrames.add(new CSSKeyFrame(name, CSSParser.parseStyle(block)));
	}
	
	public void addMediaQuery(String block) {
		String header = block.substring(0, block.indexOf('{')).trim();
		block = block.substring(block.indexOf('{') + 1);
		block = block.replaceAll("(?m)^( +|\t)", "");
		
		mediaQueries.add(new CSSMediaQuery(header, CSSParser.parseStyle(block)));
	}
	
	/**
	 * NO_FORMATTING is read at export time. Keyframes and media queries follow all plain rules, in
	 * reverse of source order; the stored lists keep their order, so every export is the same.
	 */
	public String export() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ArrayList<CSSElement>> entry : rules.entrySet()) {
			sb.append(entry.getKey());
			sb.append(Project.NO_FORMATTING ? "" : '\n').append('{');
			sb.append(Project.NO_FORMATTING ? "" : '\n');
			for (CSSElement element : entry.getValue()) {
				sb.append(Project.NO_FORMATTING ? "" : "    ");
				// With formatting on, a rule prints as "a\n{\n    color: red;\n}\n"; with
				// NO_FORMATTING it is "a{color: red;}".
				sb.append(element.getName()).append(": ").append(element.getValue()).append(';');
				sb.append(Project.NO_FORMATTING ? "" : '\n');
			}
			sb.append('}');
			sb.append(Project.NO_FORMATTING ? "" : '\n');
		}
		
		ArrayList<CSSKeyFrame> keyFrames = new ArrayList<CSSKeyFrame>(this.keyFrames);
		ArrayList<CSSMediaQuery> mediaQueries = new ArrayList<CSSMediaQuery>(this.mediaQueries);
		Collections.reverse(keyFrames);
		Collections.reverse(mediaQueries);
		
		for (CSSKeyFrame keyFrame : keyFrames) {
			sb.append(keyFrame.getName());
			sb.append(Project.NO_FORMATTING ? "" : '\n').append('{');
			sb.append(Project.NO_FORMATTING ? "" : '\n');
			sb.append(keyFrame.getContent().export());
			sb.append(Project.NO_FORMATTING ? "" : '\n').append('}');
			sb.append(Project.NO_FORMATTING ? "" : '\n');
		}
		
		for (CSSMediaQuery query : mediaQueries) {
			sb.append(query.getHeader());
			sb.append(Project.NO_FORMATTING ? "" : '\n').append('{');
			sb.append(Project.NO_FORMATTING ? "" : '\n');
			sb.append(query.getContent().export());
			sb.append(Project.NO_FORMATTING ? "" : '\n').append('}');
			sb.append(Project.NO_FORMATTING ? "" : '\n');
		}
		return sb.toString();
	}
}
