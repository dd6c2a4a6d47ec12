/*
 * An element that keeps its content as one raw text string instead of child elements; the parser
 * fills it with setText, and rendering wraps that text in the element's own tags.
 */
package com.github.peldaria.webdev.yahr;

import com.github.peldaria.webdev.StringUtils;

/**
 * A specialized element in YAHR that cannot have parsable children elements. This is used for things like the text, style or script
 * element.
 */
public class YAHRUnparseableElement extends YAHRElement {

    private String text = "";

    public YAHRUnparseableElement(String name) {
        super(name, false);
    }

    public String getText() {
        return text;
    }

    public void setText(String newText) {
        text = newText;
    }

    @Override
    public void addChild(int index, YAHRElement element) {
        // The one-argument addChild delegates to this index form, so every path for attaching a
        // child throws here.
        throw new UnsupportedOperationException("YAHRUnparseableElements are sterile!");
    }

    @Override
    boolean isContentParseable() {
        return false;
    }

    @Override
    protected String toHTML(int indentationLevel, boolean noIndent) {
        String output;
        // Blank text renders as the header directly followed by the footer, with no body line.
        if(getText().trim().isEmpty()) {
            output = getHTMLHeader().replace("\n", "")+ getHTMLFooter();
        } else {
            output = getHTMLHeader() +
                    StringUtils.indentLines(getText(), noIndent ? 0 : 1) + "\n" +
                    getHTMLFooter();
        }
        // With noIndent the text gets zero indentation and the whole block is returned unindented.
        if(noIndent) return output;
        return StringUtils.indentLines(output, indentationLevel);
    }

    @Override
    public String toString() {
        return super.toString() + StringUtils.indentLines(text) + "\n";
    }
}
