package com.github.peldaria.webdev.entity;

import com.github.peldaria.webdev.Log;
import com.github.peldaria.webdev.yahr.YAHRDocument;
import com.github.peldaria.webdev.yahr.YAHRElement;
import com.github.peldaria.webdev.yahr.YAHRParser;
import com.github.peldaria.webdev.yahr.YAHRUnparseableElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a Page node in a Master Document.
 * Page nodes contain recipe information, fragments for template, and
 * styles for presentation. This is the ultimate exportation data-structure.
 */
public class Page extends Entity {
    /** The content model of the page */
    private YAHRDocument parsedContent;

    /** Path attribute of the page */
    private final String path;
    /** Map of Fragment nodes by name */
    private final HashMap<String, Fragment> fragments = new HashMap<>();
    /** Map of Style nodes by name */
    private final HashMap<String, Style> styles = new HashMap<>();
    /** The map of aliases by name */
    private final HashMap<String, String> aliases = new HashMap<>();

    /** The root element node containing page head information */
    public final YAHRElement root;

    /**
     * Creates a Page data structure without an associated file.
     * @param element The Recipe preset or default data.
     */
    public Page( YAHRElement element ) throws IOException {
        // With no file there is no parsed content; only the root element's tags are used.
        this( null, element );
    }

    /**
     * Creates a Page data structure based on a data file.
     * @param f The file to be used.
     * @param element The root node of the page.
     * @throws IOException Thrown when there was trouble reading a file.
     */
    public Page( File f, YAHRElement element ) throws IOException {
        super( f );
        this.root = element;
        // The path is empty for presets and defaults, which carry no path attribute.
        path = element.getAttribute( "path" );

        if( f != null )
            Log.d( "Creating page( path: \"" + element.getAttribute( "path" ) + "\" )" );
        else
            Log.d( "Creating presets" );
        Log.indent();

        // Only file-backed pages get parsedContent. It is parsed from the file again, separately
        // from Entity's raw content.
        if( f != null )
            parsedContent = YAHRParser.parseDocument( f );

        Log.outdent();
    }

    /**
     * Takes a page to be used as preset and copies all fragment, style, and alias entities.
     * @param from The preset to be copied from.
     */
    public void processPresets( Page from ){
        // A null preset arrives when defaults are missing or a "uses" name is unknown; nothing is
        // copied.
        if( from == null )
            return;

        Log.d( "Applying presets" );

        for( Map.Entry<String, Fragment> entry : from.fragments.entrySet() ){
            if( entry == null || entry.getKey() == null || entry.getValue() == null )
                System.out.println( "nothing" );
            // Fragments are re-read from file, so each page gets its own Fragment objects rather
            // than the preset's.
            fragments.put( entry.getKey(), Fragment.getFragment( entry.getValue().file ) );
        }

        // A style that could not be read stays null, and exportStyles skips it.
        for( Map.Entry<String, Style> entry : from.styles.entrySet() )
            styles.put( entry.getKey(), entry.getValue() == null ? null : Style.getStyle( entry.getValue().file ) );

        for( Map.Entry<String, String> entry : from.aliases.entrySet() )
            aliases.put( entry.getKey(), entry.getValue() );
    }

    /**
     * Processes all fragments, styles, and aliases within the current page.
     */
    public void process(){
        Log.d( "Processing node" );
        Log.indent();
        processElement( root );
        Log.outdent();
    }

    /**
     * Processes all nodes within an element.
     * @param element The element to be processed.
     */
    private void processElement( YAHRElement element ){
        //Scan fragments
        for( YAHRElement frag : element.select( "fragment" ) ){
            String[] data = verifyTag( frag );

            if( data == null ){
                Log.i( "fragment(name: " + frag.getAttribute( "name" ) + ") is invalid, skipping!" );
                continue;
            }

            Log.d( "Adding frag to list; name: " + data[0] );
            Log.indent();
            // A later fragment with the same name replaces the earlier one; the value is used as a
            // file path.
            fragments.put( data[0], Fragment.getFragment( new File( data[1] ) ) );
            Log.outdent();
        }

        //Scan styles
        for( YAHRElement style : element.select( "css" ) ){
            String[] data = verifyTag( style );

            if( data == null ){
                Log.i( "css(name: " + style.getAttribute( "name" ) + ") is invalid, skipping!" );
                continue;
            }

            Log.d( "Adding style to list; name: " + data[0] );
            Log.indent();
            // getStyle returns null on a read failure, and that null is stored; exportStyles skips
            // it.
            styles.put( data[0], Style.getStyle( new File( data[1] ) ) );
            Log.outdent();
        }

        //Scan aliases
        for( YAHRElement alias : element.select( "alias" ) ){
            String[] data = verifyTag( alias );

            if( data == null ){
                Log.i( "alias(name: " + alias.getAttribute( "name" ) + ") is invalid, skipping!" );
                continue;
            }

            Log.d( "Adding alias to list; name: " + data[0] );
            Log.indent();
            aliases.put( data[0], data[1] );
            Log.outdent();
        }
    }

    /**
     * Performs checks to verify the validity of fragment, style, and alias tags.
     * @param tag The tag to be checked.
     * @return String array of the name and value in order.
     */
    private String[] verifyTag( YAHRElement tag ){
        String name = tag.getAttribute( "name" );
        boolean okay = false;

        // Checks run in order, and only the first failing check is logged.
        if( name.isEmpty() )
            Log.e( "Tag has no name attribute" );
        else if( tag.getElementCount() != 1 )
            Log.e( "Tag has no value" );
        else if( !(tag.get( 0 ) instanceof YAHRUnparseableElement ) )
            Log.e( "Tag does not have a string value!" );
        else
            okay = true;

        if( !okay ) {
            Log.indent(); Log.e( tag.toString() ); Log.outdent();
            return null;
        }

        // The cast is safe because the checks above ensured the single child is raw text.
        String value = ((YAHRUnparseableElement)tag.get( 0 )).getText();

        return new String[]{ name, value };
    }

    /**
     * Exports the page as simple html as a String.
     * @return The exportation.
     */
    public String export( Options options ){
        //Start at main fragment
        YAHRDocument document = new YAHRDocument();
        // The main fragment is removed so later passes do not treat it as a reference. As a
        // result, a second export of the same page throws NullPointerException, and
        // hasMainFragment becomes false.
        fragments.remove( "main" ).root.copyTo( document );

        //Insert more fragments
        exportFragments( document );

        //Insert styles
        YAHRElement head = getHead( document );
        // Styles are added after the first fragment pass, so a head from an inserted fragment is
        // found. Content is spliced in next, and fragments are expanded again so references inside
        // page content are also replaced.
        exportStyles( head, options );

        //Insert content
        exportContent( document );

        //Remove leftover fragments
        exportFragments( document );

        //Condense if option is set
        String output = document.toHTML();
        // Split consumes the markers, and odd indexes fall between START and END. For "a <!--
        // START NO INDENT -->b<!-- END NO INDENT --> c", the sections are ["a ", "b", " c"], and
        // "b" is kept verbatim.
        if( options.condensed ){
            Log.i( "Condensing content" );
            //Condense lines
            String[] sections = output.split( "<!-- (START|END) NO INDENT -->" );
            StringBuilder sb = new StringBuilder();
            for( int i = 0; i < sections.length; i++ ){
                //Add text without fixing indentation, etc
                if( i % 2 != 0 ){
                    sb.append( sections[i] ).append( '\n' );
                } else {
                    //Remove tabs, carriage returns, and new lines
                    String out = sections[i];
                    // This also strips line breaks in text outside NO INDENT blocks. The step
                    // after the space collapse turns "< a >" into "<a>".
                    out = out.replaceAll( "(\t|\r|\n)", "" );
                    //Reduce multiple spaces into single spaces
                    out = out.replaceAll( " {2,}", " " );
                    //Remove spaces in tags
                    out = out.replaceAll( "(((?<=<) )|( (?=>)))", "" );
                    sb.append( out ).append( '\n' );
                }
            }
            output = sb.toString();
        }

        //Remove unindent flags
        output = output.replaceAll( "<!-- START NO INDENT -->\n*", "" );
        // With condensing on, split has already removed the markers, so these two replacements
        // only act on uncondensed output, along with adjacent newlines.
        output = output.replaceAll( "\n*<!-- END NO INDENT -->", "" );

        //Remove spaces directly before closing link tags
        output = output.replaceAll( " (?=</a>)", "" );

        // Aliases are replaced textually on the final HTML, so placeholders in fragments, content
        // and attributes are all filled.
        return exportAliases( output );
    }

    /**
     * Inserts all aliases into the given string.
     * @param input The string to insert into.
     * @return The modified string in place of insertion.
     */
    private String exportAliases( String input ){
        for( Map.Entry<String, String> alias : aliases.entrySet() ){
            // Both "#[alias x]" and the short "#[x]" are replaced, every occurrence.
            input = input.replace( "#[alias " + alias.getKey() + "]", alias.getValue() );

            //Short form, except for "content" which marks the content insertion point
            if( !alias.getKey().equals( "content" ) )
                input = input.replace( "#[" + alias.getKey() + "]", alias.getValue() );
        }
        return input;
    }

    /**
     * Copies the parsed content into the given document,
     * replacing all content nodes.
     * @param document The document to insert into.
     */
    private void exportContent( YAHRDocument document ){
        for( YAHRElement element : document.selectAll( "#[content]" ) ){
            //Remove target and put children in
            element.replaceWith( parsedContent.getChildren() );
        }
    }

    /**
     * Replaces references to fragments with their fragment content.
     * @param document The document in question.
     */
    private void exportFragments( YAHRDocument document ){
        //Iterate through fragments
        for( Map.Entry<String, Fragment> entry : fragments.entrySet() ){
            String key = entry.getKey();
            key = "#[frag " + key + "]";

            //Iterate through search results
            for( YAHRElement element : document.selectAll( key ) ){
                //Remove target and put children in
                element.replaceWith( entry.getValue().root.getChildren() );
            }
        }
    }

    /**
     * Embeds or links to the styles, based on the options.
     * @param head The head tag to attach to.
     * @param options The options to use.
     */
    private void exportStyles( YAHRElement head, Options options ){
        Log.i( "Inserting styles" );
        Log.indent();
        for( Map.Entry<String, Style> entry : styles.entrySet() ){
            Style style = entry.getValue();

            // A null style here comes from a failed getStyle.
            if( style == null ){
                Log.w( "Style \"" + entry.getKey() + "\" is null!" );
                continue;
            }

            YAHRElement tag;
            if( options.embedCSS ){
                //Embed into style element
                tag = new YAHRUnparseableElement( "style" );
                ((YAHRUnparseableElement)tag).setText( style.content );

                Log.i( "Embedded " + style.toString() );
            }else{
                //Create link to file
                tag = new YAHRElement( "link" );
                tag.putAttribute( "rel", "stylesheet" );
                tag.putAttribute( "type", "text/css" );
                tag.putAttribute( "href", this.getPathTo( style ) );

                Log.i( "Linked " + style.toString() );
            }
            head.addChild( tag );
        }
        Log.outdent();
    }

    /**
     * Retrieves the head tag of the document.
     * @param document The document in question.
     * @return The head tag.
     */
    private YAHRElement getHead( YAHRDocument document ){
        ArrayList<YAHRElement> heads = document.select( "head", true );
        // With no head element, this only logs, and get(0) then throws IndexOutOfBoundsException.
        if( heads.size() == 0 )
            Log.e( "No head element in document!" );
        return heads.get( 0 );
    }

    /**
     * Checks to see if the page has a main fragment.
     * @return True if it does.
     */
    public boolean hasMainFragment(){
        // This stays true only until export removes "main".
        return fragments.get( "main" ) != null;
    }
}
