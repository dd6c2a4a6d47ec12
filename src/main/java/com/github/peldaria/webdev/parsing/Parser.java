/*
 * Reads the master XML with a SAX handler and builds the Project from it. Tags are matched
 * case-insensitively. option sets project settings, defaults and page open blocks tracked by
 * ParsingStatus, and style, fragment and alias entries go into the page for the current block.
 * Each page copies the defaults collected so far when it opens and is added to the project when it
 * closes.
 */
package com.github.peldaria.webdev.parsing;

import com.github.peldaria.webdev.Fragment;
import com.github.peldaria.webdev.Page;
import com.github.peldaria.webdev.Project;
import com.github.peldaria.webdev.Style;
import com.github.peldaria.webdev.WDFile;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class Parser extends DefaultHandler {

	public static void parseProject(Project project) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			// Do not resolve external entities in the master XML
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(project.getMasterXML(), new Parser(project));
		} catch (Exception ex) {
			ex.printStackTrace();
			// The caller must not go on with a partly read project.
			throw new RuntimeException(ex);
		}
	}
	
	private final Project project;
	/**
	 * Collects the styles, fragments and aliases found inside defaults blocks. Pages copy it when
	 * they start, so defaults written after a page don't reach that page.
	 */
	private Page defaults = new Page();
	private Page currentPage = null;
	
	private ParsingStatus status = ParsingStatus.NONE;
	
	private Parser(Project project) {
		this.project = project;
	}
	
	/**
	 * Resolves a path attribute against the master XML's directory, as Project.getFile does.
	 */
	private File getFile(String raw) {
		return new File(project.getMasterXML().getParentFile(), raw);
	}
	
	private Page getCurrentPage() {
		return status == ParsingStatus.DEFAULTS ? defaults : this.currentPage;
	}
	
	private void startPageElement(Attributes attributes) {
		this.currentPage = new Page(getFile(attributes.getValue("file")), defaults);
	}
	
	private void endPageElement() {
		project.addPage(currentPage);
		currentPage = null;
	}
	
	private void parseWDFile(String type, Attributes attributes) {
		String name = attributes.getValue("name");
		File f = getFile(attributes.getValue("file"));
		// Any type other than "fragment" makes a Style; startElement only passes "style" or
		// "fragment".
		WDFile file = type.equalsIgnoreCase("fragment") ? new Fragment(f) : new Style(f);
		getCurrentPage().put(name, file);
	}
	
	private void parseAlias(Attributes attributes) {
		String alias = attributes.getValue("name");
		String value = attributes.getValue("value");
		
		getCurrentPage().put(alias, value);
	}
	
	private void parseOption(Attributes attributes) {
		// Options are only applied outside defaults and page blocks; anywhere else the tag is
		// reported and ignored.
		if (status != ParsingStatus.NONE) System.out.println("Option tag should not be embedded within elements other than master");
		else project.putOption(attributes.getValue("name"), attributes.getValue("value"));
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The master element itself needs no handling; its children do the work.
		if (qName.equalsIgnoreCase("master")) {
			// Project start and end point
		} else {
			switch (qName.toLowerCase()) {
			case "option":
				parseOption(attributes);
				break;
			case "defaults":
				this.status = ParsingStatus.DEFAULTS;
				break;
			case "page":
				this.status = ParsingStatus.PAGE;
				startPageElement(attributes);
				break;
			case "style":
			case "fragment":
				parseWDFile(qName.toLowerCase(), attributes);
				break;
			case "alias":
				parseAlias(attributes);
				break;
			default:
				// Unknown tags are reported and otherwise ignored, along with their attributes.
				System.out.println("Unrecognized tag \"" + qName.toLowerCase() + "\"");
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		switch (qName.toLowerCase()) {
			case "page":
				// Status goes back to NONE so later entries and options are no longer tied to this
				// page.
				this.status = ParsingStatus.NONE;
				endPageElement();
				break;
			case "defaults":
				this.status = ParsingStatus.NONE;
				break;
		}
	}
}
