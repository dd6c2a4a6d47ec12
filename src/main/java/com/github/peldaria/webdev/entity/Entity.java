package com.github.peldaria.webdev.entity;

import com.github.peldaria.webdev.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Superclass for page, style, and fragment.
 */
public abstract class Entity {
    /** Associated file */
    public final File file;

    /** Raw content of the file */
    protected final String content;

    /**
     * Creates and entity.
     * @param file The associated file, can be null.
     * @throws IOException Thrown if there was a problem with reading the file.
     */
    public Entity( File file ) throws IOException {
        this.file = file;

        // A null file gives empty content instead of a read, so preset and defaults pages can be
        // built without a backing file.
        if( file != null )
            this.content = FileUtils.readFile( file );
        else
            this.content = "";
    }

    /**
     * Finds the relative path to another entity.
     * @param e The entity to go to.
     * @return String of the relative path.
     */
    protected String getPathTo( Entity e ){
        return FileUtils.getRelativePathBetweenParents( this.file, e.file ) + e.file.getName();
    }

    /**
     * Returns class name and file's absolute path.
     * @return String of said.
     */
    @Override
    public String toString(){
        // This needs a non-null file; an entity built without a file throws NullPointerException
        // here.
        return this.getClass().getSimpleName() + " " + this.file.getAbsolutePath();
    }
}
