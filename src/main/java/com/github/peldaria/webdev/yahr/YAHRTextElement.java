package com.github.peldaria.webdev.yahr;

import com.github.peldaria.webdev.StringUtils;
import com.sun.istack.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YAHRTextElement extends YAHRUnparseableElement {

    public YAHRTextElement() {
        super("text");
    }

    @Override
    protected String toHTML(int indentLevel, boolean noIndent) {
        // The noIndent flag is ignored; text is always indented to indentLevel.
        return StringUtils.indentLines(doReplacements(getText()), indentLevel);
    }

    private String doReplacements(String text) {
        // Map order matters: bare < and > become entities before escaped ones are restored, and
        // the markup tags are inserted after that so their own brackets are not escaped.
        for (Map.Entry<Pattern, String> entry : markupReplacements.entrySet()) {
            Matcher m = entry.getKey().matcher(text);
            // The find check only skips the rewrite when nothing matches.
            if (m.find())
                text = m.replaceAll(entry.getValue());
        }
        return text;
    }

    /**
     * Replacements for markup text. Compile patterns ahead of time to not recompile the patterns every time markup elements are used.
     * Note that the map must be ordered, otherwise stuff is not guaranteed to get replaced fully and properly.
     */
    private static final Map<Pattern, String> markupReplacements = new LinkedHashMap<>();
    static {
        // Appends a newline after the last character of the text.
        addPattern("(.)$", "$1\n");

        // Goes to a newline on a literal \n
        addPattern("\\\\n", "\n");

        // Does sanitizing on all non-escaped <>
        addPattern("(?<!\\\\)<", "&lt;");
        addPattern("(?<!\\\\)>", "&gt;");

        // Turns all escaped <> into the plain characters
        addPattern("\\\\<", "<");
        addPattern("\\\\>", ">");

        // Escapes _ and * in link URLs, so the bold and italics rules below leave the href alone.
        addPattern("(?<=\\]\\([^)]{0,1000})(?<!\\\\)([_*])", "\\\\$1");

        // Creates links from [text](url)
        addPattern("(?<!\\\\)\\[(.+?)\\]\\((.+?)\\)", "<a class='wdmu link' href='$2'>$1</a>");

        // Runs after link creation so escaped brackets never form a link.
        addPattern("\\\\(\\[|\\]|\\(|\\))", "$1"); // Escaped brackets and parentheses become the plain characters.

        // _text_ becomes bold, and \_ turns into _.
        addPattern("(?<!\\\\)_(.+?[^\\\\])_", "<span class='wdmu bold'>$1</span>");
        addPattern("\\\\_", "_");
        // *text* becomes italics, and \* turns into *.
        addPattern("(?<!\\\\)\\*(.+?)\\*", "<span class='wdmu italics'>$1</span>");
        addPattern("\\\\\\*", "*");
        // `text` becomes code, and \` turns into `.
        addPattern("(?<!\\\\)`(.+?)`", "<span class='wdmu code'>$1</span>");
        addPattern("\\\\`", "`");
        // word^text becomes a superscript, the text running to the next whitespace, which is kept.
        addPattern("(^|\\s)(.+?[^\\\\])\\^([^\\{\\s]\\S*)(?=\\s|$)", "$1$2<sup class='wdmu sup'>$3</sup>");
        // word^{text} becomes a superscript as well.
        addPattern("(^|\\s)(.+?[^\\\\])\\^\\{(.+?)\\}(?=\\s|$)", "$1$2<sup class='wdmu sup'>$3</sup>");
        // \^ turns into ^ after both superscript rules. In the replacement string a backslash
        // escapes the caret, so the output is a plain "^".
        addPattern("\\\\\\^", "\\^");
    }
    private static void addPattern(@NotNull String regex, @NotNull String replacement) {
        markupReplacements.put(Pattern.compile(regex), replacement);
    }
}
