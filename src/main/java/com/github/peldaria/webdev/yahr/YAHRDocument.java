/*
 * Holds a parsed document's root elements in order and offers selection, HTML rendering and a text
 * dump over them. Selection passes one shared result list to each root's recursive select, which
 * skips data elements and any element already in the list.
 */
package com.github.peldaria.webdev.yahr;

import java.util.ArrayList;

public class YAHRDocument {

    private ArrayList<YAHRElement> elements = new ArrayList<>();

    public ArrayList<YAHRElement> select(String selector, boolean rootOnly) {
        ArrayList<YAHRElement> selected = new ArrayList<>();
        // With rootOnly true only the roots themselves are tested; otherwise each root searches
        // its whole subtree.
        elements.forEach(ye -> ye.select(selected, selector, rootOnly));
        return selected;
    }

    public ArrayList<YAHRElement> selectAll(String selector) {
        return select(selector, false);
    }

    public ArrayList<YAHRElement> getChildren() {
        return elements;
    }

    public void addElement(YAHRElement element) {
        elements.add(element);
    }

    public void copyTo(YAHRDocument out) {
        // Assigns this document's list itself, so both documents then read and add to the same
        // elements.
        out.elements = elements;
    }

    public String toHTML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n");
        sb.append("<html>\n");
        for(YAHRElement element : elements) {
            sb.append(element.toHTML()).append("\n");
        }
        sb.append("</html>\n");
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(YAHRElement element : elements) {
            sb.append(element.toString());
        }
        return sb.toString();
    }
}
