package com.github.peldaria.webdev.entity;

import com.github.peldaria.webdev.Log;
import com.github.peldaria.webdev.yahr.YAHRDocument;
import com.github.peldaria.webdev.yahr.YAHRParser;

import java.io.File;
import java.io.IOException;

/**
 * A single fragment of HTML.
 */
public class Fragment extends Entity {

    /** Root node (document node) */
    public final YAHRDocument root;

    /**
     * Gets a fragment object based on the file passed in.
     * @param file The file to be used.
     * @return Fragment object for given file.
     */
    public static Fragment getFragment( File file ){
        try {
            return new Fragment( file );
        }catch( Exception e ){
            Log.e( "Failed to find fragment located at: " + file.getAbsolutePath() );
            Log.e( e );
            // Any read or parse failure is rethrown unchecked, so it passes the IOException
            // handlers in MasterDocument and stops that processing.
            throw new RuntimeException( e );
        }
    }

    /**
     * Creates a Fragment based on a file.
     * @param f The file to be parsed.
     * @throws IOException Thrown if there was a problem reading the file.
     */
    private Fragment( File f ) throws IOException {
        super( f );
        // The text parsed here was already read by Entity; a null file would parse the empty
        // string.
        root = YAHRParser.parseDocument( this.content );
    }
}
