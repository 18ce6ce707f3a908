/*
 * Reads project XML files with DOM and XPath and turns the elements chosen by a parsing
 * description into tool DTOs. parseTools builds one migrated-tool DTO per matched element, and
 * parseTool returns a single tool DTO whose id is read from the last matching element. Each call
 * gets its own DocumentBuilder and XPath from factories shared by the instance and the class.
 * Every parse, I/O and XPath failure goes to handleException, which logs it and rethrows it as a
 * RuntimeException naming the file.
 */
package com.tormerel.weboffice.migration.mapping.parser;

import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.dto.custom.ProjectToolDto;
import com.tormerel.weboffice.migration.dto.custom.ProjectToolMigratedDto;
import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.XmlUtil;
import com.tormerel.weboffice.migration.util.constants.parse.ParsingDescription;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingDescription;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingMigratedDescription;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Singleton
public class WoProjectParserImpl implements WoProjectParser {
	private static Logger log = LoggerFactory.getLogger(WoProjectParserImpl.class);

	/**
	 * Configured once in the constructor and reused by both parse methods, each of which asks it
	 * for its own DocumentBuilder.
	 */
	private final DocumentBuilderFactory docBuildfactory;
	/**
	 * Shared by all instances and set in the static block; each parse call takes a fresh XPath
	 * object from it.
	 */
	static final XPathFactory xPathFactory;


	public WoProjectParserImpl() {
		this.docBuildfactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs of the parsed project files
		try {
			// The features are set one after another, so if the parser rejects one, the later ones
			// in this block stay unset; the failure is only logged and construction goes on.
			docBuildfactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			docBuildfactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			docBuildfactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		} catch( ParserConfigurationException e ) {
			log.warn( "Could not disable external entities for XML parsing: ", e );
		}
		docBuildfactory.setXIncludeAware( false );
	}

	static {
		xPathFactory = XPathFactory.newInstance();
	}


	////////////////////////////////////////////////////
	// WoProjectParser				                  //
	////////////////////////////////////////////////////

	@Override
	public Collection<ProjectToolMigratedDto> parseTools( File projectXmlFile, ProjectToolParsingMigratedDescription description ) {
		// Both arguments are checked before any parsing, so a null file or description throws
		// NullArgumentException.
		if( projectXmlFile == null ) {
			throw new NullArgumentException( "projectXmlFile" );
		}
		if( description == null ) {
			throw new NullArgumentException( "description" );
		}

		// A HashSet keeps tools that are equal by ProjectToolMigratedDto's equals and hashCode
		// only once; when nothing matches, the method returns an empty set rather than null.
		Collection< ProjectToolMigratedDto > parsedTools = new HashSet<>();

		try {
			DocumentBuilder docBuilder = docBuildfactory.newDocumentBuilder();
			Document doc = docBuilder.parse( projectXmlFile );

			XPath xpath = xPathFactory.newXPath();
			// The description's pair supplies the XPath expression as its key and, as its value,
			// the attribute name to read from each matched element.
			XPathExpression xp = xpath.compile( description.getxPathMigratedUmAccFlagId().getKey() );
			NodeList nodes = ( NodeList )xp.evaluate( doc, XPathConstants.NODESET );
			for( int i = 0; i < nodes.getLength(); i++ ) {
				// The expression must select element nodes, because any other node type makes this
				// cast throw ClassCastException, which the catch blocks below do not handle.
				Element element = ( Element )nodes.item( i );
				String originalToolName = XmlUtil.getAttributeValue( element, description.getxPathMigratedUmAccFlagId().getValue() );

				// store the original name and add a dto for it
				description.setOriginalName( originalToolName );
				// The shared description is changed on every iteration, so the name has to be set
				// before the DTO is built from it; after the loop it holds the last element's
				// name.
				ProjectToolMigratedDto tool = new ProjectToolMigratedDto( description );
				parsedTools.add( tool );
			}
		} catch( XPathExpressionException e ) {
			// handleException always throws, so after any of these failures the return below is
			// never reached.
			handleException( projectXmlFile, description, e );
		} catch( ParserConfigurationException e ) {
			handleException( projectXmlFile, description, e );
		} catch( IOException e ) {
			handleException( projectXmlFile, description, e );
		} catch( SAXException e ) {
			handleException( projectXmlFile, description, e );
		}

		return parsedTools;
	}

	@Override
	public ProjectToolDto parseTool( File projectXmlFile, ProjectToolParsingDescription description ) {

		// Stays null when the expression matches nothing, and the caller then receives null.
		ProjectToolDto toolDto = null;

		try {
			DocumentBuilder docBuilder = docBuildfactory.newDocumentBuilder();
			Document doc = docBuilder.parse( projectXmlFile );

			XPath xpath = xPathFactory.newXPath();
			XPathExpression xp = xpath.compile( description.getxPath() );
			NodeList nodes = ( NodeList )xp.evaluate( doc, XPathConstants.NODESET );
			// Each match replaces toolDto with a new DTO, so with two matches the id comes from
			// the second element.
			for( int i = 0; i < nodes.getLength(); i++ ) {
				toolDto = new ProjectToolDto( description );
				Element element = ( Element )nodes.item( i );
				String id = XmlUtil.getAttributeValue( element, description.getIdAttrName() );
				toolDto.setId( id );
			}
		} catch( XPathExpressionException e ) {
			handleException( projectXmlFile, description, e );
		} catch( ParserConfigurationException e ) {
			handleException( projectXmlFile, description, e );
		} catch( IOException e ) {
			handleException( projectXmlFile, description, e );
		} catch( SAXException e ) {
			handleException( projectXmlFile, description, e );
		}

		return toolDto;
	}


	////////////////////////////////////////////////////
	// Helpers						                  //
	////////////////////////////////////////////////////

	private static void handleException( final File xml, final ParsingDescription description, final Exception e ) {
		// Logs the cause and then always throws a RuntimeException that wraps it. A migrated
		// description gives its key/value pair through StringUtil.toXPathNotation, and a plain
		// description gives its expression string. When the resulting text is blank, or the
		// description is neither type, the message names only the file.
		log.error( "Tool parsing failed: ", e );

		String xPath = null;
		if( description instanceof ProjectToolParsingMigratedDescription ) {
			xPath = StringUtil.toXPathNotation( ( ( ProjectToolParsingMigratedDescription )description ).getxPathMigratedUmAccFlagId() );
		}
		if( description instanceof ProjectToolParsingDescription ) {
			xPath = ( ( ProjectToolParsingDescription )description ).getxPath();
		}


		if( StringUtils.isNotBlank( xPath ) ) {
			throw new RuntimeException( String.format( "Can not parse Tool of file '%s' with xPath Expression '%s': ", xml.getName(), xPath ), e );
		} else {
			throw new RuntimeException( String.format( "Can not parse Tool of file '%s': ", xml.getName() ), e );
		}
	}
}
