package com.github.peldaria.webdev.yahr;

import com.github.peldaria.webdev.FileUtils;
import com.github.peldaria.webdev.StringUtils;
import com.github.peldaria.webdev.entity.MasterDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Elements in YAHR. A YAHR Document contains one or more YAHR Elements. An element has a name, may have attributes, and may contain
 * other elements. A data element is output as its name only and is skipped when selecting.
 *
 * The tags themselves are not hard-specified, and the information received is not validated, so this should not be considered a
 * general-purpose XML parser.
 */
public class YAHRElement {
    /**
     * The name of this YAHRElement.
     */
    public final String name;

    /**
     * Whether this element is a data element.
     */
    public final boolean data;

    private YAHRElement parent;
    private final HashMap<String, String> attributes = new HashMap<>();
    private final ArrayList<YAHRElement> children = new ArrayList<>();

    /**
     * Creates a new YAHRElement for use in a document, with a specified name.
     * @param name The name of the element.
     */
    public YAHRElement(String name) {
        this(name, false);
    }

    /**
     * Creates a new YAHRElement for use in a document, with a specified name, and it could be a data flag.
     * @param name The name of the element.
     * @param data Whether or not the element is a data element.
     */
    public YAHRElement(String name, boolean data) {
        // The name must not be null; surrounding whitespace is removed.
        this.name = name.trim();
        this.data = data;
    }

    /**
     * Searches this element, with the selector to receive the proper data. This is a helper method for the select(String) method, and it
     * can do recursive actions too.
     * @param elements The list of elements that match. Matches are added by this method.
     * @param selector The selector to check.
     * @param rootOnly Whether to check only root elements (as this is a recursive function).
     */
    public void select(ArrayList<YAHRElement> elements, String selector, boolean rootOnly) {
        if(data) return; // Data elements are neither selected nor searched.
        // The contains check keeps an element from being listed twice when one list passes through
        // several searches.
        if(!elements.contains(this) && StringUtils.isSelected(name, selector))
            elements.add(this);
        if(!rootOnly)
            children.forEach(ye -> ye.select(elements, selector, false));
    }

    /**
     * Selects the immediate child elements that match a selector.
     * @param selector The selector string to match.
     * @return An ArrayList of all elements this selector matches in this element.
     */
    public ArrayList<YAHRElement> select(String selector) {
        ArrayList<YAHRElement> list = new ArrayList<>();
        // Children are checked with rootOnly true, so grandchildren are never matched and data
        // children are skipped.
        children.forEach(ye -> ye.select(list, selector, true));
        return list;
    }

    /**
     * Selects a single element that matches this selector. If there are more than one that match, returns the first.
     * @param selector The selector to check. @see #select(String)
     * @return The first match, if any. Null if no matches found.
     */
    public YAHRElement selectFirst(String selector) {
        ArrayList<YAHRElement> list = select(selector);
        if(list.size() == 0)
            return null;
        return list.get(0);
    }

    public YAHRElement get(int index) {
        return children.get(index);
    }

    /**
     * @return The number of child elements immediately contained in this element.
     */
    public int getElementCount() {
        return children.size();
    }

    /**
     * Adds a single child element to this element, in the last position. It does not copy or interpret the element at all; it stores this 
     * exact reference.
     * @param element The element to append to this element.
     */
    public void addChild(YAHRElement element) {
        addChild(children.size(), element);
    }

    /**
     * Adds a single child element to this element, at a specified position. It does not copy or interpret the element, it stores this exact
     * reference.
     * @param index The position to add the element at. Calling getElementCount() is a valid index (at the end), too low or high a position
     * throws a IndexOutOfBoundsException
     * @param element The element to insert in this element.
     */
    public void addChild(int index, YAHRElement element) {
        children.add(index, element);
        // The parent is set only after the insert succeeds, so a bad index leaves the element's
        // parent as it was.
        element.parent = this;
    }

    /**
     * Puts a single attribute. This sets the value for the attribute; it does not allow for multiple attributes of the same name.
     *
     * @param data An argument-list of data. The first element in the list is the attribute name, and the second is its value; only two
     *             arguments are needed, but it can be provided in an array-like form for ease of use.
     * @throws IllegalArgumentException When the size of the data array is not 2, the data array is an invalid format for an attribute.
     */
    public void putAttribute(String... data) throws IllegalArgumentException {
        if(data.length != 2) throw new IllegalArgumentException("data.length != 2, not a valid attribute format!");
        attributes.put(data[0], data[1]);
    }

    /**
     * Simple query to pull attribute for a specified name. Note that an element that has that attribute as blank (no values), does not
     * distinguish from elements where it is not set.
     * @param attributeName The name of the attribute to query, valid or invalid.
     * @return The value of the attribute when it is present, otherwise an empty string.
     */
    public String getAttribute(String attributeName) {
        String value = attributes.get(attributeName);
        return (value == null)? "" : value;
    }

    /**
     * Returning false makes the parser give the element all remaining lines as raw text.
     */
    boolean isContentParseable() {
        return true;
    }

    /**
     * Gets the parent element of this element.
     * @return The parent YAHRElement. If this element has no parent, it is null.
     */
    public YAHRElement getParent() {
        return parent;
    }

    /**
     * Replaces this element in its parent with a set of specified elements, put at this element's position. This element is removed
     * from the parent.
     * @param replacements A list of elements to replace this with (will be added in order of the List provided).
     * @return A reference to this element, removed from the parent.
     */
    public YAHRElement replaceWith(List<YAHRElement> replacements) {
        YAHRElement exparent = parent;
        // The parent must be set, or this throws a NullPointerException. The index is taken before
        // removal so replacements fill the vacated slot; e.g. at index 2, two replacements land at
        // 2 and 3.
        int index = exparent.children.indexOf(this);
        exparent.remove(this);
        for(YAHRElement replacement : replacements)
            exparent.addChild(index++, replacement);
        return this;
    }

    /**
     * Attempts to remove the specified child.
     * @param child A possible child to remove. If it is a child, it is removed; in any case its parent is cleared.
     */
    public void remove(YAHRElement child) {
        // The parent is cleared even when the element was not a child here.
        children.remove(child);
        child.parent = null;
    }

    /**
     * Internal method for converting the header of this element into an HTML header -- that is, a single HTML element with all the necessary
     * attributes to function properly.
     * @return The HTML header, as such: <p id="thisThing" class="classes"> -- the closing > is also put.
     */
    protected final String getHTMLHeader() {
        StringBuilder sb = new StringBuilder();
        String element = StringUtils.getElement(name);
        List<String> classes = StringUtils.getClasses(name);
        String id = StringUtils.getID(name);

        sb.append('<').append(element);
        if(classes.size() != 0) {
            StringBuilder classNames = new StringBuilder();
            sb.append(" class=\"");
            // Each class string loses its first character and the classes are joined by spaces,
            // with the trailing space cut; e.g. ".a" and ".b" give class="a b".
            classes.forEach(s -> classNames.append(s.substring(1)).append(' '));
            sb.append(classNames.subSequence(0, classNames.length() - 1)).append('"');
        }
        if(!id.isEmpty()) {
            sb.append(" id=\"").append(id).append("\"");
        }

        // Attributes come out in HashMap iteration order, not the order they were put.
        for(Map.Entry<String, String> attribute : attributes.entrySet()) {
            sb.append(' ');
            String key = attribute.getKey();
            sb.append(key).append('=');

            // Double quotes become single quotes; root-relative href/src values are made relative to the current page unless the
            // web root is used, and double slashes are collapsed.
            String value = attribute.getValue().replace("\"", "'");
            // href and src match in any case.
            if((key.equalsIgnoreCase("href") || key.equalsIgnoreCase("src")) && value.startsWith("/")) {
                if(!MasterDocument.getInstance().useWebRoot()) {
                    File file = new File(value.substring(1));
                    File relativeRoot = MasterDocument.getCurrentPage().file;
                    // The page's ".page" name is swapped for ".html" so the relative path starts
                    // from the generated file.
                    relativeRoot = new File(relativeRoot.getParentFile(), relativeRoot.getName().replace(".page", ".html"));
                    String prefix = FileUtils.getRelativePathBetweenParents(relativeRoot, file);
                    if (prefix.startsWith("/")) prefix = prefix.substring(1);
                    value = (prefix + file.getName()).replaceAll("^/", "");
                }
                // Runs whether or not the web root is used.
                value = value.replace("//", "/");
            }

            sb.append('"').append(value.trim()).append('"');
        }
        sb.append(">");
        return sb.toString();
    }

    /**
     * Internal method for creating HTML -- creates a header-specific HTML tail.
     * @return The footer for this element.
     */
    protected final String getHTMLFooter() {
        return "</" + StringUtils.getElement(name) + ">";
    }

    public String toHTML() {
        // Top-level rendering starts at indentation level 1.
        return toHTML(1, false);
    }

    /**
     * Internal method to turn this entire element into HTML, with all necessary elements and their headers and footers.
     * @param indentationLevel The indentation level this element is put at.
     * @param noIndent If this element should not be pretty-printed.
     * @return An HTML document, pretty-printed if enabled.
     */
    protected String toHTML(int indentationLevel, boolean noIndent) {
        String tagName = StringUtils.getElement(name);
        // br and hr render as the header alone, e.g. "<br>", and any children are dropped.
        if(tagName.matches("(?i)(br|hr)")) {
            return getHTMLHeader();
        } else if(data) {
            return name;
        } else {
            List<String> instructors = StringUtils.getInstructors(name);
            // A no-indent block comes from the &noIndent instructor or from a pre tag.
            boolean thisIsNoIndent = instructors.contains("&noIndent") || tagName.equalsIgnoreCase("pre");
            StringBuilder sb = new StringBuilder();

            if(thisIsNoIndent) sb.append("<!-- START NO INDENT -->");
            sb.append(getHTMLHeader());
            if(!noIndent && !thisIsNoIndent) sb.append("\n");
            if(!noIndent && !thisIsNoIndent) {
                // Children render one level deeper, and the footer is indented to this element's
                // level.
                children.forEach(child -> sb.append(child.toHTML(indentationLevel + 1, false)));
                sb.append(StringUtils.indentLines(getHTMLFooter(), indentationLevel));
            } else {
                // Inside a no-indent block every descendant renders at level 0 with noIndent set,
                // so nothing below is re-indented or split by newlines.
                children.forEach(child -> sb.append(child.toHTML(0, true)));
                sb.append(getHTMLFooter());
            }
            if(thisIsNoIndent) sb.append("<!-- END NO INDENT -->");
            if(!noIndent && !thisIsNoIndent) sb.append("\n");
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append('\n');
        for(Map.Entry<String, String> attribute : attributes.entrySet()) {
            sb.append(StringUtils.INDENT).append(attribute.getKey()).append(": ");
            sb.append('"').append(attribute.getValue()).append("\"\n");
        }
        for(YAHRElement child : children)
            sb.append(StringUtils.indentLines(child.toString()));
        return sb.toString();
    }
}
