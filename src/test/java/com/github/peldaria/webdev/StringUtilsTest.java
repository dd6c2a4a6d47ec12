/*
 * Pins down how StringUtils.isSelected matches an element descriptor against a selector: by name,
 * classes, id and &-part, through comma lists, and with the * wildcard.
 */
package com.github.peldaria.webdev;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void selectsByElementClassIdAndInstructor() {
        // Element names compare without regard to case.
        assertTrue(StringUtils.isSelected("div.a.b#main", "DIV"));
        assertFalse(StringUtils.isSelected("div", "span"));

        assertTrue(StringUtils.isSelected("div.a.b#main", ".b"));
        assertTrue(StringUtils.isSelected("div.a.b#main", "div.a.b"));
        // Every class in the selector must be on the element, so one missing class fails the
        // match.
        assertFalse(StringUtils.isSelected("div.a", "div.a.c"));

        assertTrue(StringUtils.isSelected("div.a#main", "#main"));
        assertFalse(StringUtils.isSelected("div#main", "div#side"));
        // Ids match whole, not by prefix: mainbar does not match main.
        assertFalse(StringUtils.isSelected("div#mainbar", "#main"));
        assertTrue(StringUtils.isSelected("#[frag nav]", "#[frag nav]"));
        assertFalse(StringUtils.isSelected("#[frag nav]", "#[content]"));

        // The selector's &-part must appear in the element for it to match.
        assertTrue(StringUtils.isSelected("p&noIndent.a", "p&noIndent"));
        assertFalse(StringUtils.isSelected("p.a", "p&noIndent"));
    }

    @Test
    void selectsByListsAndWildcard() {
        assertTrue(StringUtils.isSelected("span.x", "div, span"));
        assertFalse(StringUtils.isSelected("p", "div,span"));
        assertTrue(StringUtils.isSelected("p.a", "*"));
        assertTrue(StringUtils.isSelected("p.a", "*.a"));
        assertFalse(StringUtils.isSelected("p.a", "*.b"));
        // An empty descriptor or an empty selector never matches, even with the wildcard.
        assertFalse(StringUtils.isSelected("", "*"));
        assertFalse(StringUtils.isSelected("p", ""));
    }
}
