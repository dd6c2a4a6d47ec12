package com.github.peldaria.webdev.entity;

import com.github.peldaria.webdev.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Represents a Cascading Style Sheet.
 */
public class Style extends Entity {
    /** Master map of all styles by file path */
    private static HashMap<String, Style> styles = new HashMap<>();

    /**
     * Gets a Style object based on the file passed in.
     * @param file The file to be used.
     * @return Style object for given file.
     */
    public static Style getStyle( File file ){
        // The cache key is the absolute path, not the canonical one, so "a/../x.css" and "x.css"
        // are cached separately.
        String path = file.getAbsolutePath();

        if( styles.containsKey( path ) )
            return styles.get( path );

        try {
            styles.put( path, new Style( file ) );
            return styles.get( path );
        }catch( Exception e ){
            Log.e( "Failed to find style located at: " + path );
            Log.e( e );
            // Failures are not cached, so a later call for the same path tries reading again.
            return null;
        }
    }

    /**
     * Creates a Style entity based on a given file.
     * @param f The file to be used.
     * @throws IOException Thrown when there's a problem reading the file.
     */
    private Style( File f ) throws IOException {
        super( f );
    }
}
