package com.github.peldaria.webdev.entity;

import com.github.peldaria.webdev.FileUtils;
import com.github.peldaria.webdev.Log;
import com.github.peldaria.webdev.yahr.YAHRDocument;
import com.github.peldaria.webdev.yahr.YAHRElement;
import com.github.peldaria.webdev.yahr.YAHRParser;
import com.github.peldaria.webdev.yahr.YAHRUnparseableElement;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents an exportation recipe
 */
public class MasterDocument extends YAHRDocument {
    /** File associated with the Master Document */
    public final File file;

    /** Exportation options of the document */
    private final Options options = new Options();
    /** List of pages in the document */
    private final ArrayList<Page> pages = new ArrayList<Page>();
    /** Default preset all pages must use */
    private Page defaultPage;
    /** List of presets accessible by page tag */
    private HashMap<String, Page> presets = new HashMap<String, Page>();
    /** List of pages and file links to them */
    private HashMap<String, File> pageLinks = new HashMap<>();

    /** The instance of the Master Document in use */
    private static MasterDocument instance;
    /** The current page used in exportation */
    private static Page currentPage;

    //Static methods
    /**
     * Gets the current Page used during Master Document exportation;
     * @return The current page.
     * @throws NullPointerException When there is no current page set.
     */
    public static Page getCurrentPage(){
        if( currentPage == null )
            throw new NullPointerException( "No page is currently set!" );
        return currentPage;
    }

    /**
     * Creates a new Master Document instance.
     * @param file The file to be used.
     * @throws IOException Thrown if there was a problem with reading the file.
     */
    private MasterDocument( File file ) throws IOException {
        // The canonical form is stored so that relative paths to pages are computed against a
        // resolved location.
        this.file = file.getCanonicalFile();
        // The constructor cannot return the parsed tree, so its content is copied into this
        // instance.
        YAHRParser.parseDocument( file ).copyTo( this );
        // The canonical file always has a parent, even for a bare name. The property is set before
        // any option, page or style path is read.
        System.setProperty( "user.dir", this.file.getParentFile().getAbsolutePath() );
        // The order matters. Defaults come before presets and pages because both copy from
        // defaultPage. Presets come before pages because pages look them up by name.
        processOptions();
        processDefaults();
        processPresets();
        processPages();
    }

    /**
     * Processes all options tags within.
     */
    private void processOptions(){
        ArrayList<YAHRElement> options = select( "option", true );
        for( YAHRElement element : options ){
            // Names are lowercased, so option names match in any case; values keep their case.
            String name = element.getAttribute( "name" ).toLowerCase();

            if( name.isEmpty() ){
                Log.w( "Option is missing 'name' attribute, skipping." );
                Log.w( element.toString() );
                continue;
            }

            // An option must hold exactly one child, and that child must be raw text.
            if( element.getElementCount() != 1 ){
                Log.w( "Option tag (name: '" + name + "') has the wrong number of children ("
                        + element.getElementCount() + ", should be 1)" );
                continue;
            }

            if( !(element.get( 0 ) instanceof YAHRUnparseableElement) ){
                Log.w( "Option tag (name: '" + name + "') has no value! (ignoring)" );
                continue;
            }

            YAHRUnparseableElement option = (YAHRUnparseableElement)element.get( 0 );
            String value = option.getText();

            switch ( name ){
                case "out-dir" :
                    // Only one trailing slash is stripped: "out/" becomes "out", but "out//"
                    // becomes "out/".
                    if( value.endsWith( "/" ) )
                        value = value.substring( 0, value.length() - 1 );

                    this.options.outputDirectory = value;
                    break;

                // parseBoolean gives true only for "true" in any case; any other text silently
                // gives false.
                case "condense" : this.options.condensed = Boolean.parseBoolean( value ); break;
                case "embed-css": this.options.embedCSS = Boolean.parseBoolean( value ); break;
                case "use-root" : this.options.useWebRoot = Boolean.parseBoolean( value ); break;

                default : Log.w( "Unrecognized option name '" + name + "'" );
                    // The continue skips the success log below.
                    continue;
            }

            // The value is lowercased only in the log, not in the stored option.
            Log.i( "Set '" + name + "' to '" + value.toLowerCase() + "'" );
        }
    }

    /**
     * Processes all default tags within.
     */
    private void processDefaults(){
        ArrayList<YAHRElement> defaultTags = select( "defaults", true );
        if( defaultTags.size() == 0 )
            Log.w( "No defaults tag found in root" );
        else {
            // Only the first defaults tag is processed; the others are ignored.
            if( defaultTags.size() > 1 )
                Log.e( "Multiple default tags found! Will only process first!" );

            YAHRElement defaults = defaultTags.get( 0 );

            try {
                // The one-argument Page has a null file, so no file is read here.
                defaultPage = new Page( defaults );
                defaultPage.process();
            }catch( IOException e ){
                // If there is no defaults tag, defaultPage stays null, and processPresets(null)
                // then does nothing.
                Log.e( "This literally should never happen!" );
                Log.e( "If you're reading this in the log, please submit a bug report somewhere" );
                Log.e( e );
            }
        }
    }

    /**
     * Processes all presets tags within.
     */
    private void processPresets(){
        ArrayList<YAHRElement> presetTags = select( "presets", true );
        for( YAHRElement presetTag : presetTags ){
            try {
                // Presets have no file, so they hold fragments, styles and aliases but no page
                // content.
                Page preset = new Page( null, presetTag );
                preset.processPresets( defaultPage );
                preset.process();
                String name = preset.root.getAttribute( "name" );
                // A later preset with the same name replaces the earlier one.
                presets.put( name, preset );
            }catch( IOException e ){
                Log.e( "Well this is fascinating! There's a problem with skipping IO processes when unnecessary!" );
                Log.e( e );
            }
        }
    }

    /**
     * Processes all page tags within.
     */
    private void processPages(){
        ArrayList<YAHRElement> elements = select( "page", true );
        for( YAHRElement element : elements ){
            String path = element.getAttribute( "path" );
            String name = element.getAttribute( "name" );
            if( path.isEmpty() ){
                Log.e( "Page is missing path attribute! This makes it impossible to export" );
                Log.e( "Violating page tag reproduced:\n" + element.toString() );
                continue;
            }

            try {
                File file = new File( path );
                // Entries are layered in this order: defaults, then each "uses" preset, then the
                // page's own tags. A later put overwrites a same-named entry. An unknown "uses"
                // name gives null and is skipped silently.
                Page page = new Page( file, element );
                //Import default preset
                page.processPresets( defaultPage );

                //Import local presets
                for( YAHRElement presetTag : page.root.select( "uses" ) )
                    page.processPresets( presets.get( presetTag.getAttribute( "name" ) ) );

                //Process page
                page.process();

                //Check for main fragment
                if( !page.hasMainFragment() ){
                    Log.e( "Page has no main fragment! It cannot be exported correctly!" );
                    Log.e( page.toString() );
                }else{
                    // Only pages with a main fragment are exported.
                    pages.add( page );
                }

                //Save link
                //Verify name:
                if( name.isEmpty() ){
                    Log.w( "This page has no 'name' attribute, this cannot be dynamically linked to!" );
                } else {
                    if( name.contains( "]" ) ){
                        Log.e( "A page's name cannot have a closing bracket in it!" );
                        Log.e( "Dude, why?" );
                    } else {
                        Log.d( "Creating page link as #[link " + name + "]" );
                        // This link is registered even for a page that was left out of the export
                        // above.
                        pageLinks.put( name, file );
                    }
                }

            }catch( IOException e ){
                Log.e( "Failed to read page-file (path: " + path + ")" );
                Log.e( e );
            }
        }
    }

    /**
     * Export the master document.
     * @throws IOException Thrown when there was a problem with IO.
     */
    public void export() throws IOException {
        Log.i( "Starting exportation" );
        Log.indent();

        Log.i( "  Base dir: " + file.getParentFile().getCanonicalPath() );
        Log.i( "Export dir: " + options.outputDirectory );

        //Cycle through pages
        for( Page page : pages ){
            // This is set before page.export so getCurrentPage works during it. After the loop it
            // still holds the last page.
            currentPage = page;

            String fileName = page.file.getName();
            // The page's folder relative to the master file's folder, with the file name appended,
            // keeps the source tree under the output directory.
            String relativePath = FileUtils.getRelativePathBetweenParents( this.file, page.file );

            //Keep directory structure inside out directory
            relativePath += fileName;

            Log.i( "Exporting: " + relativePath );
            Log.indent();

            //Change output directory
            String htmlPath = relativePath.replace( ".page", ".html" );
            File output = new File( options.outputDirectory, htmlPath ).getCanonicalFile();

            Log.i( "Output file: " + output.getAbsolutePath() );

            //Generate output
            Log.i( "Generating content" );
            Log.indent();
            String data = page.export( options );
            Log.i( "Filling in page links..." );
            Log.indent();
            for( Map.Entry<String, File> entry : pageLinks.entrySet() ){
                // Link text is the page's HTML file from the master file's folder, not from the
                // page being exported, so a given name gets the same text on every page.
                String difference = FileUtils.getRelativePathBetweenParents(
                        this.file, entry.getValue() );
                // A page beside the master has no folder part; it is still reached from the root.
                if( difference.isEmpty() )
                    difference = "/";
                difference = ( difference + entry.getValue().getName() ).replace( ".page", ".html" );
                data = data.replace( "#[link " + entry.getKey() + "]", difference );
            }
            Log.outdent();
            Log.outdent();

            // Parent directories are created before the writer opens the file.
            FileUtils.createDirectoryTo( output );

            Log.i( "Writing to file" );

            try ( BufferedWriter bw = new BufferedWriter( new FileWriter( output ) ) ){
                bw.write( data );
            }catch( Exception e ){
                Log.indent();
                Log.e( e );
                Log.outdent();
                // A page that could not be written stops the export, so it is not reported as a
                // success.
                throw e;
            }

            Log.outdent();
        }

        Log.i( "Copying necessary files" );
        Log.indent();
        //Move external style into folder; with no style folder there is nothing to copy
        if( !options.embedCSS && new File( "style" ).isDirectory() ){
            Log.i( "Copying styles" );
            Log.indent();

            File styleDir = new File( "style" ).getCanonicalFile();
            Log.d( "Found " + styleDir.list().length + " style(s)" );

            File outputDir = new File( options.outputDirectory, "style" );
            if( !outputDir.exists() )
                outputDir.mkdirs();

            // This copies every entry in the style folder, not only styles that pages reference.
            for( File f : styleDir.listFiles() ) {
                Log.i( "Copying " + f.getName() );
                File dest = new File( outputDir, f.getName() ).getCanonicalFile();
                // With the output directory at the working folder, the style is already in place,
                // and copying it onto itself would empty it.
                if( dest.equals( f.getCanonicalFile() ) )
                    continue;
                if( !dest.exists() ){
                    Log.d( "Creating file: " + dest.getCanonicalPath() );
                    dest.createNewFile();
                }

                // FileOutputStream truncates the destination, so re-exporting overwrites earlier
                // copies.
                try ( FileOutputStream out = new FileOutputStream( dest ) ){
                    Files.copy( f.toPath(), out );
                }
            }

            Log.outdent();
        }
        Log.outdent();

        Log.outdent();
        Log.system( "Export successful" );
    }

    /**
     * Checks to see if the output:condense option is true.
     * @return True if said.
     */
    public boolean isCondensed(){
        return options.condensed;
    }

    /**
     * Retrieves the output directory specified in the options.
     * @return The File pointing to the directory (does not need to exist)
     */
    public File getOutputDirectory(){
        // The path is returned as configured, with no resolution.
        return new File( options.outputDirectory );
    }

    /**
     * Checks to see if the output:use-root option is true.
     * @return True, if said.
     */
    public boolean useWebRoot(){
        return options.useWebRoot;
    }

    /**
     * Creates and returns the Master Document instance.
     * @param file The file to be used.
     * @return Master Document instance.
     * @throws IOException Thrown if there was a problem with reading the file.
     */
    public static MasterDocument instantiate( File file ) throws IOException {
        // Each call replaces the shared instance returned by getInstance.
        instance = new MasterDocument( file );
        return instance;
    }

    /**
     * Retrieves the current Master Document instance in memory.
     * @return The instance of the Document.
     * @throws NullPointerException Thrown when no Document instance has been created.
     */
    public static MasterDocument getInstance(){
        if( instance == null )
            throw new NullPointerException( "No Master document has been created yet!" );
        return instance;
    }
}
