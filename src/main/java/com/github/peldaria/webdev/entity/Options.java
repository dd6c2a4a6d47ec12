package com.github.peldaria.webdev.entity;

/**
 * Container for exportation options.
 */
public class Options {
    /**
     * These defaults apply when the master document has no matching option tag; the output
     * directory defaults to the working folder.
     */
    public String outputDirectory = ".";
    public boolean condensed = false;
    public boolean embedCSS = false;
    public boolean useWebRoot = false;
}
