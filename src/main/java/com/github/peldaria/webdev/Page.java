package com.github.peldaria.webdev;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Page
 * An extension of WDFile that is matched to a .page file
 */
public class Page extends WDFile {

	/**
	 * Maps of associated html files, css files, and aliases
	 */
	private HashMap<String, Style> styles = new HashMap<String, Style>();
	/**
	 * The fragment named "main" is the page template; every other fragment replaces its %name%
	 * token in that template.
	 */
	private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
	private HashMap<String, String> aliases = new HashMap<String, String>();
	
	/**
	 * Constructs a new instance of Page using provided file
	 * and file that defines the defaults for this page
	 * @param file - file to be stored into this Page
	 * @param defaults - file that stores defaults for this page
	 */
	public Page(File file, Page defaults) {
		super(file);
		
		// Shallow copy: entries put on this page later leave the defaults untouched, but the Style
		// and Fragment objects are shared with them.
		styles.putAll(defaults.styles);
		fragments.putAll(defaults.fragments);
		aliases.putAll(defaults.aliases);
	}
	
	/**
	 * Constructs a new instance of Page with no file and
	 * no default values
	 */
	public Page() {
		// Holds default styles, fragments and aliases; it has no file of its own.
		super(null);
	}
	
	/**
	 * Adds WDFile to this Page
	 *
	 * @param name - the identifier for the inserted file
	 * @param file - the file to be added to this Page
	 */
	public void put(String name, WDFile file) {
		// WDFile types other than Fragment and Style are ignored. The casts select the typed
		// overloads below.
		if (file instanceof Fragment) {
			put(name, (Fragment) file);
		} else if (file instanceof Style) {
			put(name, (Style) file);
		}
	}
	
	/**
	 * Adds style to this Page and associates an identifier
	 *
	 * @param name - the identifier for the inserted style
	 * @param style - the style to be added to this page
	 */
	public void put(String name, Style style) {
		styles.put(name, style);
	}
	
	/**
	 * Adds fragment to this Page and associates an identifier
	 *
	 * @param name - the identifier for the inserted fragment
	 * @param fragment - the fragment to be added to this page
	 */
	public void put(String name, Fragment fragment) {
		fragments.put(name, fragment);
	}
	
	/**
	 * Adds a (substitution, result) pairing to this Page
	 *
	 * @param alias - the name of the substition to be replaced
	 * @param result - the result written to the html
	 */
	public void put(String alias, String result) {
		aliases.put(alias, result);
	}
	
	/**
	 * Getter for the HashMap used to store styles
	 * 
	 * @return a HashMap with this Page's styles
	 */
	public HashMap<String, Style> getStyles() {
		// Returns the live map, so changes made through it alter this page.
		return styles;
	}
	
	/**
	 * Getter for the HashMap used to store fragments
	 * 
	 * @return a HashMap with this Page's fragments
	 */
	public HashMap<String, Fragment> getFragments() {
		return fragments;
	}
	
	/**
	 * Getter for the HashMap used to store aliases
	 * 
	 * @return a HashMap with this Page's string replacements
	 */
	public HashMap<String, String> getAliases() {
		return aliases;
	}
	
	/**
	 * Exports this to an html string with all defined substitutions
	 * and fragments embedded into the html and css
	 */
	@Override
	public String export(Project project) {
		// Order matters: fragments are embedded first so aliases inside them get replaced, CSS is
		// added after aliases so %name% tokens in stylesheets are left to Style, and after links
		// are rewritten, since the stylesheet links are already relative to this page.
		readFile();
		
		String output = embedFragments(project);
		output = replaceAliases(output);
		// Newlines are removed here; Project.export later strips tabs and carriage returns, and the
		// newlines of the CSS added below.
		if (Project.NO_FORMATTING) output = output.replace("\n", "");
		output = fixLinks(project, "href=", output);
		output = fixLinks(project, "src=", output);
		if (Project.EMBED_CSS) output = embedCSS(project, output);
		else output = embedCSSLinks(output);
		return output;
	}
	
	/**
	 * Rewrites all links without a scheme, resolved against the project
	 * directory, to be relative to this page
	 */
	public String fixLinks(Project project, String ln, String input) {
		// Rewrites every ln"..." value. Links containing "://", in-page anchors, mailto: and
		// protocol-relative links are kept; others are resolved against the master XML directory
		// and made relative to this page, e.g. "css/a.css" from /r/blog/post.page becomes
		// "../css/a.css".
		String output = "";
		while (input.contains(ln)) {
			output += input.substring(0, input.indexOf(ln));
			// Skips ln plus one character, assuming the value is enclosed in double quotes.
			input = input.substring(input.indexOf(ln) + (ln + '"').length());
			
			String link = input.substring(0, input.indexOf('"'));
			if (!link.matches("^(.*://|#|mailto:|//).*")) {
				link = getRelativePathTo(project.getFile(link));
			}
			
			output += ln + '"' + link + '"';
			input = input.substring(input.indexOf('"') + 1);
		}
		output += input;
		return output;
	}
	
	/**
	 * Embeds fragments and page content into the main fragment
	 *
	 * @param project - the project this page belongs to
	 * @return the html string with embedded fragments
	 */
	private String embedFragments(Project project) {
		// "main" stays in the map for later exports; the loop below skips it so the template is not
		// substituted into itself. %content% is this page's own file body.
		String input = fragments.get("main").export(project);
		input = input.replace("%content%", content);
		
		for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
			if (entry.getKey().equals("main")) continue;
			input = input.replace("%" + entry.getKey() + "%", entry.getValue().export(project));
		}
		return input;
	}
	
	/**
	 * Replaces identifiers with known alias substitutions
	 *
	 * @param input - the html fragment with embedded fragments
	 * @return the html with substituted aliases
	 */
	private String replaceAliases(String input) {
		for (Map.Entry<String, String> entry : aliases.entrySet()) {
			input = input.replace("%" + entry.getKey() + "%", entry.getValue());
		}
		return input;
	}
	
	/**
	 * Embeds all provided css into the html
	 *
	 * @param input - the html fragment with substituted aliases
	 * @return the html fragment with all css embedded
	 */
	private String embedCSS(Project project, String input) {
		String cssOutput = "";
		for (Style style : styles.values()) {
			cssOutput += String.format("<style>\n%s\n</style>\n", style.export(project));
		}
		// The CSS is inserted before every </head>; if the html has none, the CSS is dropped.
		input = input.replace("</head>", cssOutput + "\n</head>");
		return input;
	}
	
	/**
	 * Adds <link> tags to the output html for each css style
	 */
	private String embedCSSLinks(String input) {
		String links = "";
		for (Style style : styles.values()) {
			links += String.format("<link rel=\"stylesheet\" type=\"text/css\" href=\"%s\"/>", getRelativePathTo(style));
		}
		
		// Only the literal tag <head> matches; a head tag with attributes gets no links.
		input = input.replace("<head>", "<head>\n" + links);
		return input;
	}
}
