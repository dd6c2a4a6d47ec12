package com.github.peldaria.webdev.entity;

/**
 * Container for exportation options.
 */
public class Options {
    /**
     * These defaults apply when the master document has no matching option tag; an empty output
     * directory is used as-is.
     */
    public String outputDirectory = "";
    public boolean condensed = false;
    public boolean embedCSS = false;
    public boolean useWebRoot = false;
}
