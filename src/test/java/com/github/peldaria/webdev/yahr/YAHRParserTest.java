/*
 * Checks the HTML that YAHRParser.parseDocument and toHTML produce from YAHR text: nesting by
 * indentation, classes and ids, attributes, inline markup in quoted text, pre blocks, void
 * elements and script bodies kept as raw text.
 */
package com.github.peldaria.webdev.yahr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class YAHRParserTest {

    /**
     * Joins the lines with newlines, so each test can write YAHR one line per argument.
     */
    private static String toHTML(String... lines) {
        return YAHRParser.parseDocument(String.join("\n", lines)).toHTML();
    }

    @Test
    void convertsYAHRToHTML() {
        String html = toHTML(
                "div.box#top",
                "    p < \"x\"",
                "    p <em < \"y\"",
                "    a(title: \"1 \\< 2\")",
                "    a(href: \"http://example.com/\") < \"site\"",
                "    p",
                "        \"_bold_ *italic* `code` [t](http://u.org/my_file_name) 1 < 2 \\<b\\>\"",
                "        \"E = mc^2 is known\"",
                "    :^)",
                "        p < \"gone\"",
                "    pre",
                "        \"  keep   this\"",
                "    hr.rule");

        assertTrue(html.startsWith("<!DOCTYPE html>\n<html>\n<div class=\"box\" id=\"top\">\n"), html);
        assertTrue(html.contains("<p>\n            x\n        </p>"), html);
        assertTrue(html.contains("<p>\n<em>\n                y\n            </em>"), html);
        // In attribute values an escaped < is written unchanged, while in text 1 < 2 becomes &lt;
        // and \<b\> becomes a raw <b> tag.
        assertTrue(html.contains("<a title=\"1 \\< 2\">"), html);
        assertTrue(html.contains("<a href=\"http://example.com/\">\n            site\n        </a>"), html);
        assertTrue(html.contains("<span class='wdmu bold'>bold</span> <span class='wdmu italics'>italic</span> "
                + "<span class='wdmu code'>code</span> <a class='wdmu link' href='http://u.org/my_file_name'>t</a> 1 &lt; 2 <b>"), html);
        assertTrue(html.contains("E = mc<sup class='wdmu sup'>2</sup> is known"), html);
        assertFalse(html.contains("gone"), html);
        // pre content keeps its spaces and is wrapped in NO INDENT comment markers.
        assertTrue(html.contains("<!-- START NO INDENT --><pre>  keep   this\n</pre><!-- END NO INDENT -->"), html);
        assertTrue(html.contains("<hr class=\"rule\">"), html);
        // hr gets no closing tag.
        assertFalse(html.contains("</hr>"), html);
        assertTrue(html.endsWith("</div>\n\n</html>\n"), html);
    }

    @Test
    void keepsScriptLinesAsRawText() {
        YAHRDocument document = YAHRParser.parseDocument("script\n    if (a < b)\n        run(\"_x_\")");
        YAHRUnparseableElement script = (YAHRUnparseableElement) document.getChildren().get(0);

        // Script lines keep their text without inline markup, minus the script's own indent, and
        // the body parses into no child elements.
        assertEquals("if (a < b)\n    run(\"_x_\")", script.getText());
        assertEquals(0, script.getElementCount());
        assertTrue(document.toHTML().contains("if (a < b)\n            run(\"_x_\")\n    </script>"));
    }
}
