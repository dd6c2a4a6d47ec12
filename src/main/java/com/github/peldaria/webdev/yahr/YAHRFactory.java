package com.github.peldaria.webdev.yahr;

/**
 * Utility factory class for creating YAHR elements. This factory takes in a string, and if it matches a special type, returns that element.
 * If it does not, it returns a generic element.
 */
public final class YAHRFactory {

    /**
     * Creates a YAHRElement by a string. This is used when parsing initially, to determine what an element should be. This works on the
     * element name *only*.
     *
     * @param name The name of the element that is being parsed.
     * @return A new YAHRElement, of whatever special type it is, or null for a removed element.
     */
    public static YAHRElement createElement(String name) {
        // Any name beginning with a quote becomes a text element whatever follows the quote.
        if(name.startsWith("\"")) name = "text"; // Treat all text elements as "text".
        // Callers get null here and must skip the element; the parser drops it with its whole
        // block.
        if(name.startsWith(":^)")) return null; // Special tag that removes this element and all children.
        // Matching ignores case, but style and script elements keep the name as written.
        switch(name.toLowerCase()) {
            case "text":
                return new YAHRTextElement();
            case "style":
            case "script":
                return new YAHRUnparseableElement(name);
            default:
                return new YAHRElement(name);
        }
    }

}
