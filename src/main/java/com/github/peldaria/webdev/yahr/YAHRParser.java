package com.github.peldaria.webdev.yahr;

import com.github.peldaria.webdev.FileUtils;
import com.github.peldaria.webdev.Log;
import com.github.peldaria.webdev.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

// OVERVIEW:
/*
    Raw YAHR document will be a large string. It will be then split into lines for easier processing. For each element, the header is
    parsed into the element name, inline attributes and an inline child.

    Once the element is created, its children are parsed recursively from the lines indented below it. Elements that cannot parse their
    content (script, style) take the remaining lines as their text.

    If the header contains an unescaped '<', the rest of the header is parsed as a child element, so children can be chained on one line.
*/

public class YAHRParser {

    /**
     * Reads and parses a file as a YAHRDocument.
     * @param f The file to read.
     * @return The YAHRDocument, read from the input file.
     * @throws IOException If a file cannot be opened / read at all.
     */
    public static YAHRDocument parseDocument(File f) throws IOException {
        Log.i("Parsing YAHR file '" + f.getAbsolutePath() + "'");
        Log.indent();
        YAHRDocument value = parseDocument(FileUtils.readFile(f));
        Log.outdent();
        return value;
    }

    /**
     * Parses a string as a YAHR document.
     */
    public static YAHRDocument parseDocument(String input) {
        YAHRDocument document = new YAHRDocument();
        // With the input, we split by lines: that creates an array of all lines to process.
        // We then find all elements of "depth zero" (the equivalent of /body) - root elements. Each may have children.
        String[] lines = StringUtils.splitLines(input);
        int start, end;
        // Each pass consumes one root block, and the next pass starts where it ended.
        for(int i = 0; i < lines.length; i = end) {
            start = i;
            // Find the root element for this document set. Indentation is *relative* to only this element.
            while(start < lines.length) {
                String line = lines[start];
                if(!line.trim().isEmpty() && !StringUtils.isIndented(line))
                    break; // Found the range of the top line.
                start++;
            }
            // Blank lines do not end a block, so blank lines after a root element stay in its
            // block.
            end = start + 1;
            while(end < lines.length) {
                String line = lines[end];
                if(!line.trim().isEmpty()) {
                    if(line.endsWith("\n")) {
                        lines[end] = line + " < br";
                    }
                    // This test still uses the line as it was before the br was appended.
                    if(!StringUtils.isIndented(line))
                        break;
                }
                end++;
            }
            // start:(end-1) inclusive is all the indentation-relative lines to this root element are, including the element header. Let's parse that!
            YAHRElement element = parseFirstElement(Arrays.copyOfRange(lines, start, end));
            if (element != null) // Filters out elements that are punished with a :^) tag
                document.addElement(element);
        }
        return document;
    }

    /**
     * Parses a given set of lines, interpreting it as entirely one element. It does not parse lines after the end of the block of lines given.
     * Note that in all cases, the proper indentation for this element is zero.
     * @param input The lines to parse; the first line is the element header, and the indented lines that follow are its data.
     * @return The first element contained in the array, or null if it is removed.
     */
    protected static YAHRElement parseFirstElement(String[] input) {
        String[] data = findElementData(input);
        String name = getElementName(input[0]);
        YAHRElement element = YAHRFactory.createElement(name);
        // A removed element drops its whole block, children included.
        if(element == null) return null;

        for(int i = 0; i < data.length; i++) {
            String line = data[i];
            if(line.trim().isEmpty()) continue;

            // Indented lines were already consumed by the child parsed above them, so only
            // unindented lines start an attribute, text or child.
            if(!StringUtils.isIndented(line)) {
                // Is a valid attribute space?
                if(StringUtils.isAttribute(line)) {
                    element.putAttribute(parseLineAttribute(line));
                } else if(line.startsWith("\""))  { // Quoted lines become text elements.
                    // The cast holds because the factory always maps names that begin with a quote
                    // to a text element.
                    YAHRTextElement text = (YAHRTextElement) YAHRFactory.createElement(line);
                    // Text lies between the opening quote and the last quote on the line; without a
                    // closing quote it runs to the end of the line.
                    int closingQuote = line.lastIndexOf('"');
                    text.setText(line.substring(1, closingQuote > 0 ? closingQuote : line.length()));
                    element.addChild(text);
                } else {
                    // Everything from this line on, even lines that look like elements, becomes
                    // the element's raw text, and parsing stops here.
                    if(!element.isContentParseable()) { // Elements that contain script or style-type markups.
                        // It is not parseable, and we are not putting this as an attribute or as a text element. So, this all belongs to it. All of it.
                        ((YAHRUnparseableElement) element).setText(StringUtils.combineLines(data, i, data.length));
                        return element;
                    }

                    // The child gets every remaining line but keeps only its own indented block;
                    // later unindented lines are handled by later passes of this loop.
                    YAHRElement child = parseFirstElement(Arrays.copyOfRange(data, i, data.length));
                    if (child != null)
                        element.addChild(child);
                }
            }
        }

        return element;
    }

    private static String getElementName(String header) {
        String newHeader = reformatHeader(header);
        // The name is the first line of the reformatted header, i.e. the text before any inline
        // attribute or child.
        int newLine = newHeader.indexOf('\n');
        if(newLine == -1)
            return newHeader.trim();
        return newHeader.substring(0, newLine).trim();
    }

    private static String[] parseLineAttribute(String line) {
        // The name is the text before the first colon, untrimmed; the value is what lies between
        // the first and last double quote after it, so colons inside the quotes are kept.
        String[] split = line.split(":");
        String value = StringUtils.combineIndices(split, ":", 1, split.length).trim();
        value = value.substring(value.indexOf('"') + 1, value.lastIndexOf('"'));
        return new String[] { split[0], value };
    }

    /**
     * Reformats a header that might contain inline commands into separated lines.
     *
     * The part after the first '<' that is not escaped with a backslash is pulled out as an indented child line, and the part between
     * the first '(' and the last ')' is pulled out as an indented attribute line (only one inline attribute is supported).
     *
     * @param header A header to be reformatted as such.
     * @return The header that has sub elements pulled out of it; child inline elements may still exist in the returned string.
     */
    private static String reformatHeader(String header) {
        if(header.trim().isEmpty()) return "";

        String subTag = "";
        String subAttr = "";
        // Separates an inline sub-tag as a child YAHR element.
        String[] chevrons = header.split("<");
        // Only runs when the header has a '<'; pieces ending in a backslash are escaped and
        // skipped, and the last piece has no '<' after it.
        for(int i = 0; (chevrons.length != 1 && i < chevrons.length - 1); i++) {
            if(chevrons[i].endsWith("\\")) continue;
            int index = 0;
            for(int j = 0; j <= i; j++) {
                index += chevrons[j].length() + 1;
            }
            // For "p < span", the pieces are "p " and " span" and index is 3, giving subTag " span"
            // (trimmed below) and header "p".
            subTag = header.substring(index, header.length());
            header = header.substring(0, index - 1).trim();
            break;
        }
        // Parenthesis attribute API. Same rules apply as regular attribute declarations.
        int firstParen = header.indexOf('(');
        if(firstParen != -1) {
            // Takes everything between the first '(' and the last ')', so only one inline
            // attribute fits.
            subAttr = header.substring(firstParen + 1, header.lastIndexOf(')'));
            header = header.substring(0, firstParen);
        }

        // The attribute line goes before the child line; findElementData relies on that order when
        // it counts header lines.
        if(!subAttr.isEmpty()) {
            header += "\n" + StringUtils.INDENT + subAttr.trim();
        }
        if(!subTag.isEmpty()) {
            header += "\n" + StringUtils.INDENT + subTag.trim();
        }
        return header;
    }

    /**
     * Looks at a string array and processes lines until it hits a parent. With these lines, it creates a new string, of all lines underneath
     * this line relative to it, in pretty-print format. This is like creating an HTML document and calling the body element.
     * This allows the array to be parsed independently for the next element, and to attach those children to the correct parent element.
     * @param in The lines to split between elements, and where the first element principly is the tag of the element, and the rest is data.
     * @return The data lines this declaration claims, or an empty array if there are none.
     */
    protected static String[] findElementData(String[] in) {
        if(in == null) return new String[0];
        // The header slot is overwritten below, so the copy keeps the caller's array as given.
        String[] lines = Arrays.copyOfRange(in, 0, in.length); // We copy it to not modify the original. 
        lines[0] = reformatHeader(lines[0]);
        String[] headerLines = StringUtils.splitLines(lines[0]);
        // True when the header yielded an inline child line: three lines means attribute plus
        // child, and two lines means a child unless that second line is an attribute.
        final boolean indentChildren = (headerLines.length == 3 || (headerLines.length == 2 && !StringUtils.isAttribute(headerLines[1])));
        // Joining and re-splitting turns the lines pulled out of the header into separate lines.
        lines = StringUtils.splitLines(StringUtils.combineLines(lines));
        if(lines.length == 1) return new String[0]; // Only the header, no data.
        
        if(!StringUtils.isIndented(lines[1])) return new String[0]; // If the first line after the header is not indented, header was a one-liner and no children.
        int nextParent;
        for(nextParent = 1; nextParent < lines.length; nextParent++) {
            if(!lines[nextParent].trim().isEmpty() && !StringUtils.isIndented(lines[nextParent]))
                break; // Found the range of the top line.
        }
        // Outdented so the child block starts at indentation zero, which parseFirstElement
        // expects.
        String[] output = StringUtils.outdentLines(Arrays.copyOfRange(lines, 1, nextParent));
        // Body lines after the inline header lines are pushed one level deeper so they nest under
        // the inline child; e.g. "p < span" gives "span" at index 0, and the body from index 1
        // becomes span's children.
        if(indentChildren)
            StringUtils.indentLines(output, headerLines.length - 1, output.length);
        return output;
    }

}
