/*
 * Exercises MasterDocument exports end to end. Each test writes a master .yahr file, a layout,
 * pages and styles into a fresh temporary site folder, runs an export, then reads the written HTML
 * and CSS back and checks their text. Exports run in one of two ways: in a child JVM through
 * WDMain, which reads site.yahr from its working folder, or in this JVM through
 * MasterDocument.instantiate with absolute paths. The master sets options, defaults, named presets
 * and pages whose own tags layer over both. The tests cover aliases, fragments, page links, linked
 * or embedded styles, condensing, root paths and how bad entries are skipped.
 */
package com.github.peldaria.webdev.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.peldaria.webdev.WDMain;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MasterDocumentTest {

    /**
     * JUnit gives each test method its own new empty folder, so files one test writes never reach
     * another.
     */
    @TempDir
    File site;

    /** Writes a file under the site; "@" stands for the site's absolute path. */
    private void write( String name, String... lines ) throws IOException {
        File file = new File( site, name );
        // Creates nested folders such as blog or style before writing; for a top-level name the
        // parent is the site folder itself.
        file.getParentFile().mkdirs();
        // Lines are joined with newlines and get no trailing one. Every @ is replaced, even inside
        // text, so "@/main.yahr" becomes the absolute path of main.yahr in the site.
        Files.writeString( file.toPath(), String.join( "\n", lines ).replace( "@", site.getAbsolutePath() ) );
    }

    private String read( String name ) throws IOException {
        return Files.readString( new File( site, name ).toPath() );
    }

    /** Starts WDMain as users do, in a child JVM working in the site's folder. */
    private String runWDMain() throws Exception {
        // The child runs this JVM's own java binary with the same class path, so it runs the same
        // compiled classes; site.yahr is its only argument.
        Process process = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(),
                "-cp", System.getProperty( "java.class.path" ), WDMain.class.getName(), "site.yahr" )
                .directory( site ).redirectErrorStream( true ).start();
        // Reading all output before waitFor keeps the child from stalling on a full pipe; the read
        // ends when the child closes its output.
        String output = new String( process.getInputStream().readAllBytes() );
        // Fails if the child has not exited within 60 seconds; the exit code is not checked, only
        // the success message.
        assertTrue( process.waitFor( 60, TimeUnit.SECONDS ) );
        assertTrue( output.contains( "Export successful" ), output );
        return output;
    }

    /**
     * Exports a master whose paths are absolute, in this JVM, into out-dir "out/" (a trailing slash), with styles embedded
     * so that no style folder is copied.
     */
    private void export( String... masterLines ) throws IOException {
        // Each call rewrites main.yahr as a bare layout: a title T in the head and the page
        // content in the body.
        write( "main.yahr", "head", "    title < \"T\"", "body", "    #[content]" );
        // masterLines follow these two options; a later option of the same name, as in
        // linksStylesWithoutStyleFolder, takes their place.
        write( "site.yahr", "option(name: \"out-dir\") < \"@/out/\"", "option(name: \"embed-css\") < \"true\"",
                String.join( "\n", masterLines ) );
        // The export runs in this JVM, where relative paths would resolve against the project
        // folder, which is why masterLines use @ paths.
        MasterDocument.instantiate( new File( site, "site.yahr" ) ).export();
    }

    @Test
    void exportsSite() throws Exception {
        // Defaults apply to every page, while the article preset adds post.css only to pages that
        // use it, and index.page does not.
        write( "site.yahr",
                "option(name: \"out-dir\") < \"out\"",
                "defaults",
                "    fragment(name: \"main\") < \"main.yahr\"",
                "    fragment(name: \"nav\") < \"nav.yahr\"",
                "    css(name: \"base\") < \"style/base.css\"",
                "    alias(name: \"site\") < \"Demo\"",
                "presets(name: \"article\")",
                "    css(name: \"post\") < \"style/post.css\"",
                "page(path: \"index.page\")",
                "    name: \"home\"",
                "page(path: \"blog/post.page\")",
                "    name: \"post\"",
                "    uses(name: \"article\")" );
        // #[alias site] in the layout and the short #[site] in the nav fragment both resolve to
        // the alias value Demo.
        write( "main.yahr", "head", "    title < \"#[alias site]\"", "body", "    #[frag nav]", "    #[content]" );
        write( "nav.yahr", "nav < \"#[site] menu\"" );
        write( "style/base.css", "body { margin: 0; }" );
        write( "style/post.css", "h1 { color: red; }" );
        // #[link post] resolves to the root path of the output page whose name is post.
        write( "index.page", "h1 < \"Welcome\"", "a(href: \"#[link post]\") < \"Read\"" );
        write( "blog/post.page", "h1 < \"Post\"", "a(href: \"#[link home]\") < \"Home\"" );

        String console = runWDMain();

        String index = read( "out/index.html" );
        // Text inside an element goes on its own line, indented four spaces deeper than its tags.
        assertTrue( index.contains( "<title>\n            Demo\n        </title>" ), index );
        assertTrue( index.contains( "<nav>\n            Demo menu\n        </nav>" ), index );
        assertTrue( index.contains( "<h1>\n            Welcome\n        </h1>" ), index );
        assertTrue( index.contains( "<a href=\"/blog/post.html\">" ), index );
        // From the site's top folder, the style path needs no climbing.
        assertTrue( index.contains( "href=\"style/base.css\"" ), index );
        // index.page does not use the article preset, so post.css never reaches it.
        assertFalse( index.contains( "post.css" ), index );
        assertFalse( index.contains( "#[" ), index );

        String post = read( "out/blog/post.html" );
        // For blog/post.html, style paths climb one folder, which gives ..//style/ with the same
        // double slash FileUtils returns.
        assertTrue( post.contains( "href=\"..//style/base.css\"" ), post );
        assertTrue( post.contains( "href=\"..//style/post.css\"" ), post );
        assertTrue( post.contains( "<a href=\"/index.html\">" ), post );
        // Linked styles are copied into the out folder with their text unchanged.
        assertEquals( "body { margin: 0; }", read( "out/style/base.css" ) );
        assertEquals( "h1 { color: red; }", read( "out/style/post.css" ) );
        // WDMain's console output also lands in webdev.log in the working folder.
        assertEquals( console.trim(), read( "webdev.log" ).trim() );
    }

    @Test
    void exportsToWorkingFolderWithoutOutDir() throws Exception {
        // With no out-dir, pages are written beside their sources in the working folder, and
        // style/base.css is copied onto its own source, so its text must survive unchanged.
        write( "site.yahr", "defaults", "    fragment(name: \"main\") < \"main.yahr\"",
                "    css(name: \"base\") < \"style/base.css\"", "page(path: \"index.page\")" );
        write( "main.yahr", "head", "body", "    #[content]" );
        write( "style/base.css", "body { margin: 0; }" );
        write( "index.page", "p < \"Home\"" );

        runWDMain();

        assertTrue( read( "index.html" ).contains( "href=\"style/base.css\"" ) );
        assertEquals( "body { margin: 0; }", read( "style/base.css" ) );
    }

    @Test
    void condensesOutsidePre() throws Exception {
        // The pre line holds runs of spaces that condensing must keep.
        write( "index.page", "div", "    p < \"one\"", "    pre", "        \"  a   b\"" );
        export( "option(name: \"condense\") < \"True\"", "defaults", "    fragment(name: \"main\") < \"@/main.yahr\"",
                "page(path: \"@/index.page\")" );

        String html = read( "out/index.html" );
        // The option value is written True and still takes effect. Whitespace between tags
        // collapses to single spaces, while the pre block keeps its spaces and line breaks and its
        // NO INDENT markers are dropped.
        assertTrue( html.contains( "<head><title> T </title> </head><body><div><p> one </p>\n<pre>  a   b\n</pre>\n </div>" ), html );
        assertFalse( html.contains( "NO INDENT" ), html );
    }

    @Test
    void embedsStylesInHead() throws Exception {
        write( "base.css", "p { margin: 0; }" );
        write( "index.page", "p < \"x\"" );
        export( "defaults", "    fragment(name: \"main\") < \"@/main.yahr\"", "    css(name: \"base\") < \"@/base.css\"",
                "page(path: \"@/index.page\")" );

        String html = read( "out/index.html" );
        // The CSS text goes into a style element at the end of head, and no link element is
        // written.
        assertTrue( html.contains( "<style>    p { margin: 0; }\n        </style>    </head>" ), html );
        assertFalse( html.contains( "<link" ), html );
    }

    @Test
    void linksStylesWithoutStyleFolder() throws Exception {
        // The tests work in the project's folder, which has no style folder.
        assertFalse( new File( "style" ).exists() );
        write( "base.css", "p { margin: 0; }" );
        write( "index.page", "p < \"x\"" );
        export( "option(name: \"embed-css\") < \"false\"", "defaults", "    fragment(name: \"main\") < \"@/main.yahr\"",
                "    css(name: \"base\") < \"@/base.css\"", "page(path: \"@/index.page\")" );

        // The later embed-css false wins, so the page links its style. The export still works
        // although the working folder has no style folder, and it creates no out/style folder.
        assertTrue( read( "out/index.html" ).contains( "<link" ) );
        assertFalse( new File( site, "out/style" ).exists() );
    }

    @Test
    void makesRootPathsRelativeUnlessUseRoot() throws Exception {
        // /img/a.png in both href and src is a root path that the export rewrites for each page
        // unless use-root is on.
        write( "sub/index.page", "a(href: \"/img/a.png\") < \"x\"", "img(src: \"/img/a.png\")" );
        export( "defaults", "    fragment(name: \"main\") < \"@/main.yahr\"", "page(path: \"@/sub/index.page\")" );

        String html = read( "out/sub/index.html" );
        // Takes the href value: from just after href=" up to the next ">.
        String href = html.substring( html.indexOf( "href=\"" ) + 6, html.indexOf( "\">" , html.indexOf( "href=\"" ) ) );
        // The check does not fix the exact text. It requires that the rewritten href, resolved
        // from the site's sub folder, land on img/a.png under this JVM's working folder.
        assertEquals( new File( "img/a.png" ).getCanonicalFile(), new File( new File( site, "sub" ), href ).getCanonicalFile() );
        assertTrue( html.contains( "src=\"" + href + "\"" ), html );

        // A second export into the same out folder overwrites sub/index.html.
        export( "option(name: \"use-root\") < \"true\"", "defaults", "    fragment(name: \"main\") < \"@/main.yahr\"",
                "page(path: \"@/sub/index.page\")" );
        html = read( "out/sub/index.html" );
        // With use-root on, root paths are written exactly as given.
        assertTrue( html.contains( "href=\"/img/a.png\"" ), html );
        assertTrue( html.contains( "src=\"/img/a.png\"" ), html );
    }

    @Test
    void layersOwnTagsOverPresetsOverDefaults() throws Exception {
        for( String page : new String[]{ "who.page", "a/who.page", "b/who.page" } )
            write( page, "p < \"#[who]\"" );
        // who.page's own alias beats its preset's, a/who.page gets the preset's, and b/who.page
        // names an unknown preset, so it falls back to defaults without failing the export.
        export( "defaults", "    fragment(name: \"main\") < \"@/main.yahr\"", "    alias(name: \"who\") < \"defaults\"",
                "presets(name: \"p\")", "    alias(name: \"who\") < \"preset\"",
                "page(path: \"@/who.page\")", "    uses(name: \"p\")", "    alias(name: \"who\") < \"own\"",
                "page(path: \"@/a/who.page\")", "    uses(name: \"p\")",
                "page(path: \"@/b/who.page\")", "    uses(name: \"nope\")" );

        assertTrue( read( "out/who.html" ).contains( "own" ) );
        assertTrue( read( "out/a/who.html" ).contains( "preset" ) );
        assertTrue( read( "out/b/who.html" ).contains( "defaults" ) );
    }

    @Test
    void replacesAliasesButNotContent() throws Exception {
        write( "index.page", "p < \"#[alias x] #[x] #[content]\"" );
        export( "defaults", "    fragment(name: \"main\") < \"@/main.yahr\"", "    alias(name: \"x\") < \"X\"",
                "    alias(name: \"content\") < \"C\"", "page(path: \"@/index.page\")" );

        String html = read( "out/index.html" );
        // #[alias x] and #[x] both give X, but an alias named content does not replace #[content]
        // in page text, which stays as written.
        assertTrue( html.contains( "X X #[content]" ), html );
    }

    @Test
    void skipsBadOptionsAndPages() throws Exception {
        write( "index.page", "a(href: \"#[link draft]\") < \"x\"" );
        write( "sub/draft.page", "p < \"draft\"" );
        // The master holds a nameless option, an unknown option, a valueless option and a page
        // without a path; none of them stops the export.
        export( "option < \"true\"", "option(name: \"colour\") < \"red\"", "option(name: \"condense\")",
                "page", "    name: \"pathless\"",
                "page(path: \"@/sub/draft.page\")", "    name: \"draft\"",
                "page(path: \"@/index.page\")", "    fragment(name: \"main\") < \"@/main.yahr\"" );

        String html = read( "out/index.html" );
        // The link to draft still resolves to its root path.
        assertTrue( html.contains( "<a href=\"/sub/draft.html\">" ), html );
        // index.page sets the main fragment itself rather than through defaults, and its layout's
        // body is used.
        assertTrue( html.contains( "\n<body>\n" ), html );
        // Even so, no output page is written for draft.
        assertFalse( new File( site, "out/sub/draft.html" ).exists() );
    }

    @Test
    void skipsTagsWithoutValue() throws Exception {
        write( "base.css", "p { margin: 0; }" );
        write( "index.page", "p < \"#[who]\"" );
        // The page's valueless fragment, css and alias tags and its nameless fragment do not
        // replace the defaults, and the missing gone.css and missing.yahr do not stop the export.
        export( "defaults", "    fragment(name: \"main\") < \"@/main.yahr\"", "    css(name: \"base\") < \"@/base.css\"",
                "    alias(name: \"who\") < \"defaults\"", "    css(name: \"gone\") < \"@/gone.css\"",
                "page(path: \"@/index.page\")", "    fragment(name: \"main\")", "    css(name: \"base\")",
                "    alias(name: \"who\")", "    fragment < \"@/missing.yahr\"" );

        String html = read( "out/index.html" );
        // The layout, base.css and the defaults alias all still reach the page.
        assertTrue( html.contains( "<title>" ), html );
        assertTrue( html.contains( "p { margin: 0; }" ), html );
        assertTrue( html.contains( "defaults" ), html );
    }
}
