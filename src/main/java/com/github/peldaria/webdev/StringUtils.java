/*
 * Holds string helpers for selector matching, attribute lines, joining and splitting lines,
 * indentation and timestamps. A tag or selector string is read as an optional leading element name
 * followed by markers: '.' for classes, '#' for one ID and '&' for instructors. getElement, getID,
 * getClasses and getInstructors cut tokens at the next marker found by endOfType, and isSelected
 * compares those pieces. The indentation helpers share the four-space INDENT unit, and Log uses
 * indentLines and splitLines to format each message.
 */
package com.github.peldaria.webdev;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class StringUtils {

    public static final String INDENT = "    ";
    private static final String ATTRIBUTE_REGEX = "^[a-zA-Z]*: +\".*\"$"; // blah: "blingh" (limits until end of line)

    /**
     * The line is trimmed first, so `  color: "red"  ` matches while `color:"red"`, with no space
     * after the colon, does not.
     */
    public static boolean isAttribute(String in) {
        return in.trim().matches(ATTRIBUTE_REGEX);
    }

    // ?: Element if exists.
    // Classes if exist.
    // ID if exists - only one ID.
    // Instructors if exist.
    public static boolean isSelected(String tag, String selector) {
        if(tag == null || tag.isEmpty())
            return false;
        if(selector == null || selector.isEmpty())
            return false;
        tag = tag.trim(); // trim whitespaces so no weird errors are thrown when we look for specific indices
        selector = selector.trim();

        // Comma-separated selectors match when any part matches; each part is trimmed again in the
        // recursive call.
        if(selector.contains(",")) {
            String[] selectors = selector.split(",");
            for(String s : selectors)
                if(isSelected(tag, s))
                    return true;
            return false;
        }

        String tagElement = StringUtils.getElement(tag);
        String selectorElement = StringUtils.getElement(selector);
        // Element names compare case-insensitively, so tag DIV matches selector div.
        if(!selectorElement.equals("*") && !selectorElement.isEmpty()) // * and 'emptys' match any item
            if(!tagElement.equalsIgnoreCase(selectorElement))
                return false;

        String tagID = StringUtils.getID(tag);
        String selectorID = StringUtils.getID(selector);
        // A selector without an ID passes this check; otherwise the IDs must be equal.
        if(!selectorID.isEmpty() && !tagID.equals(selectorID))
            return false;

        List<String> tagClasses = StringUtils.getClasses(tag);
        List<String> selectorClasses = StringUtils.getClasses(selector);
        // Every class and instructor in the selector must be on the tag, and extra ones on the tag
        // are allowed: for tag div.a.b#x and selector div.b the elements match, the selector has
        // no ID, and [.b] is within [.a, .b], so the result is true.
        for(String s : selectorClasses)
            if(!tagClasses.contains(s))
                return false;

        List<String> tagInstructors = StringUtils.getInstructors(tag);
        List<String> selectorInstructors = StringUtils.getInstructors(selector);
        for(String s : selectorInstructors)
            if(!tagInstructors.contains(s))
                return false;

        return true;
    }

    public static String getElement(String input) {
        // With no marker this is the whole input; .a#x gives an empty element, which isSelected
        // treats as a wildcard.
        return input.substring(0, StringUtils.endOfType(input));
    }

    public static String getID(String input) {
        if(!input.contains("#"))
            return "";
        // Everything after the sole '#', cut at the next marker, so div#main.wide gives main.
        String id = input.substring(input.indexOf('#')+1);
        if(id.contains("#")) { // multiple IDs are a big no-no, so
            Log.e("Multiple IDs found in '" + input + "'! Ignoring all IDs");
            return "";
        }
        return id.substring(0, StringUtils.endOfType(id));
    }

    public static List<String> getInstructors(String input) {
        if(!input.contains("&"))
            return Collections.emptyList();
        ArrayList<String> instructors = new ArrayList<>();
        while(input.contains("&")) {
            // Each pass drops everything through the next '&' and keeps the token up to the
            // following marker with its '&' restored, so p&x.c&y gives [&x, &y].
            input = input.substring(input.indexOf('&')+1);
            instructors.add("&" + input.substring(0, StringUtils.endOfType(input)));
        }
        return Collections.unmodifiableList(instructors); // immutable
    }

    public static List<String> getClasses(String input) {
        if(!input.contains("."))
            return Collections.emptyList();
        ArrayList<String> classes = new ArrayList<>();
        while(input.contains(".")) {
            input = input.substring(input.indexOf('.')+1);
            classes.add("." + input.substring(0, StringUtils.endOfType(input)));
        }
        return Collections.unmodifiableList(classes); // immutable
    }

    // returns the (exclusive) end of the leading type:
    // the first index of '.', '#' or '&', or the length of the input if none is present
    private static int endOfType(String input) {
        int nextClass = input.indexOf('.');
        int nextID = input.indexOf('#');
        int nextInstructor = input.indexOf('&');

        if(nextClass == -1 && nextID == -1 && nextInstructor == -1)
            return input.length(); // use all of the remaining string - this has no classes, IDs, or instructors
        // Missing markers become Integer.MAX_VALUE so min picks the nearest present one: for a#b.c
        // the values are 3, 1 and MAX_VALUE, giving 1.
        if(nextClass == -1)
            nextClass = Integer.MAX_VALUE;
        if(nextID == -1)
            nextID = Integer.MAX_VALUE;
        if(nextInstructor == -1)
            nextInstructor = Integer.MAX_VALUE;
        return Math.min(nextClass, Math.min(nextID, nextInstructor));
    }

    public static String combineLines(String[] in) {
        return combineLines(in, 0, in.length);
    }

    public static String combineLines(List<String> in) {
        return combineLines(in.toArray(new String[in.size()]));
    }

    public static String combineLines(String[] in, int i, int j) throws IllegalArgumentException {
        return combineIndices(in, "\n", i, j);
    }

    public static String combineIndices(String[] in, String delimiter, int i, int j) throws IllegalArgumentException {
        // i is the first index used and j is exclusive; i == j or an empty array yields an empty
        // string.
        if(i<0 || j>in.length)
            throw new IllegalArgumentException("indices out of bounds!");
        if(in.length == 0 || i == j)
            return "";
        StringBuilder sb = new StringBuilder();
        while(i < j)
            sb.append(in[i++]).append(delimiter);
        // deleteCharAt removes a single character, which is the whole of the "\n" delimiter passed
        // by combineLines.
        sb.deleteCharAt(sb.length()-1); // delete the extraneous delimiter
        return sb.toString();
    }

    public static String[] splitLines(String in) {
        // String.split drops trailing empty strings, so "a\n\n" gives [a] while "" gives one empty
        // string.
        return in.split("\n");
    }

    public static String[] createArray(String in) {
        return new String[]{ in };
    }

    // indentation strings cached by indentation level
    private static HashMap<Integer, String> indentationCaches = new HashMap<>();
    public static boolean isIndented(String in) {
        return in.startsWith(INDENT);
    }

    public static String indentLines(String in) {
        return indentLines(in, 1);
    }

    public static String indentLines(String in, int indents) {
        // Indent strings are built once per level and reused; level 2 is eight spaces, and zero or
        // a negative level prefixes nothing.
        String indent = indentationCaches.get(indents);
        if(indent == null) {
            indent = "";
            for(int i = 0; i < indents; i++)
                indent += INDENT;
            indentationCaches.put(indents, indent);
        }
        return in.replaceAll("(?m)^", indent); // replace the beginning of each line with the indentation string; (?m) makes ^ match at every line start
    }

    public static String[] indentLines(String[] in) {
        return indentLines(in, 0, in.length);
    }

    public static String[] indentLines(String[] in, int start, int end) {
        if(start<0 || end>in.length)
            throw new IllegalArgumentException("indices out of bounds!");
        // Changes the given array in place and returns it; only indices start to end-1 are
        // indented.
        for(int i = start; i < end; i++)
            in[i] = StringUtils.INDENT + in[i];
        return in;
    }

    public static String[] outdentLines(String[] in) {
        for(int i = 0; i < in.length; i++)
            if(in[i].length() <= INDENT.length())
                in[i] = "";
            else
                in[i] = in[i].substring(INDENT.length());
        return in;
    }

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    public static String getTime() {
        return DATE_FORMAT.format(new Date());
    }

}
