package com.github.peldaria.webdev.parsing;

/**
 * ParsingStatus
 * An enum to denote what block the Parser is currently in
 */
public enum ParsingStatus {
	/**
	 * Selects which Page receives style, fragment and alias tags, and whether options are
	 * accepted.
	 */
	NONE, DEFAULTS, PAGE
}
