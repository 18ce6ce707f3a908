/*
 * Runs XSD validation over migration file DTOs and records the outcome on each DTO. Subclasses
 * supply four things: how a DTO maps to a file on disk, how the file's version and namespace flag
 * are read, which schema map applies, and the server source directory. The private validate method
 * chains these steps: locate the file, read its version, pick the XSD for that version, parse the
 * file with the instance's builder, and validate the DOM against the schema. Each run with a known
 * version writes OK or NOK into the DTO status and logs to the protocol. Collection validation of
 * source files raises the processing flag for its duration.
 */
package com.tormerel.weboffice.migration.validation;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.FileDto;
import com.tormerel.weboffice.migration.dto.message.MessageDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.message.I18nMessage;
import com.tormerel.weboffice.migration.util.constants.FileStatus;
import com.tormerel.weboffice.migration.util.constants.FileVersion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

abstract class AbstractValidationHandler {

	private static Logger log = LoggerFactory.getLogger(AbstractValidationHandler.class);

	/**
	 * Set only while validate(CollectionDto) loops over source files. It is cleared in that
	 * method's finally block even if a DTO throws, and validateMigrated never sets it.
	 */
	boolean processing = false;

	/**
	 * One per handler, like the builder and schema factory, and used only inside the synchronized
	 * validate; subclasses use it to read the version attribute from a parsed file.
	 */
	final XPath xPath = XPathFactory.newInstance().newXPath();
	private final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	private final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	/**
	 * Built once in the initializer below and reused for every file this handler parses for schema
	 * validation.
	 */
	private final DocumentBuilder builder;

	{
		domFactory.setNamespaceAware(true);
		// Runs before any subclass constructor body, so a ParserConfigurationException here makes
		// construction of every subclass fail with a RuntimeException.
		try {
			// do not resolve external entities of the validated files
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = domFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("validation handler init error: ", e);
		}
	}

	/**
	 * Assigned by each subclass constructor; subclasses use it to resolve their server source
	 * directory.
	 */
	WorkPaths paths;

	/**
	 * withNamespaces is the right side of the pair returned by getFileVersion; the map is keyed by
	 * the detected version.
	 */
	abstract Map<FileVersion, File> getXsdFileMap(boolean withNamespaces);

	/**
	 * Left is the detected version and right tells whether namespace-aware schemas apply. An
	 * exception thrown here escapes validate uncaught.
	 */
	abstract Pair<FileVersion, Boolean> getFileVersion(File xml);

	/**
	 * migrated selects the result location instead of the source location of the same file name.
	 */
	abstract <T extends FileDto> File getFile(T dto, boolean migrated);

	/**
	 * Returning null suppresses the version 10.9 message in collection validation.
	 */
	abstract Path getServerSourcePath();

	<T extends FileDto> CollectionDto<T> validate(CollectionDto<T> dtos) {

		try {
			processing = true;

			for (T dto : dtos) {
				this.validate(dto);
				// Checked after validate(dto) because only that call sets the version; a DTO whose
				// version is UNKNOWN keeps whatever version it already had.
				if (FileVersion.V10_9.equals(dto.getVersion())) {
					// report files of version 10.9 found in the server source path
					Path srcPath = getServerSourcePath();
					if (srcPath != null) {
						// For example, source path /work/src and name a.xml give the message
						// parameter /work/src/a.xml.
						String paramAbsFilePath = srcPath.toAbsolutePath().resolve(dto.getName())
							.toString();
						dtos.addMessage(
								new MessageDto(I18nMessage.VALIDATION_FILE_VERSION_10_9.setParameters(paramAbsFilePath)));
					}
				}
			}

		} finally {
			processing = false;
		}

		// Returns the same collection instance, with its DTOs updated in place and any 10.9
		// messages appended.
		return dtos;
	}

	<T extends FileDto> CollectionDto<T> validateMigrated(CollectionDto<T> dtos) {

		// Validates result files only; unlike validate it neither sets processing nor adds the
		// 10.9 message.
		for (T dto : dtos) {
			this.validateMigrated(dto);
		}

		return dtos;
	}

	<T extends FileDto> T validate(T dto) {
		return this.validate(dto, false);
	}

	<T extends FileDto> T validateMigrated(T dto) {
		return this.validate(dto, true);
	}

	/**
	 * useResultPath picks the migrated copy. Synchronized, since the builder, schema factory and
	 * XPath are not thread-safe. After version detection, status becomes OK only if
	 * the validator finished without exception; a missing XSD, a parse failure or an I/O error all
	 * end in NOK.
	 */
	private synchronized <T extends FileDto> T validate(T dto, boolean useResultPath) {
		File xml = this.getFile(dto, useResultPath);

		Pair<FileVersion, Boolean> versionInfo = getFileVersion(xml);
		FileVersion version = versionInfo.getLeft();
		boolean considerNamespaces = versionInfo.getRight();

		// Returns before the try block, so the DTO status stays as it was.
		if (version == FileVersion.UNKNOWN) {
			// unknown version - validation impossible
			ApplicationManager.protocol.warn(dto, "unknown file version");
			return dto;
		}

		// validate xml against xsd
		dto.setVersion(version);
		File xsd = this.getXsdFileMap(considerNamespaces).get(version);
		boolean valid = false;
		try {

			if (xsd == null) {
				ApplicationManager.protocol.error(dto,
						String.format("XML validation (%s) :: no XSD file found :: FAILED",
								FileVersion.getNormalizedString(version)));
			} else {
				// The schema is compiled anew for every file. A SAXException from compiling or
				// parsing reaches the outer catch and is only logged, not written to the protocol.
				Schema schema = schemaFactory.newSchema(xsd);
				Validator validator = schema.newValidator();
				Document doc = builder.parse(xml);
				DOMSource source = new DOMSource(doc);
				DOMResult result = new DOMResult();
				// The inner catches report validation failures to the protocol, with the DTO's
				// string form appended to the message.
				try {
					validator.validate(source, result);
					valid = true;
				} catch (SAXException e) {
					log.error("SAX Error during XML validation", e);
					ApplicationManager.protocol.error(dto,
							String.format("XML validation (%s) :: FAILED\n%s", FileVersion.getNormalizedString(version),
									dto),
							e);
				} catch (Exception e) {
					log.error("Error during XML validation", e);
					ApplicationManager.protocol.error(dto,
							String.format("XML validation (%s) :: FAILED\n%s", FileVersion.getNormalizedString(version),
									dto),
							e);
				}
			}
		} catch (SAXException e) {
			log.error("unable to validate file: ", e);
		} catch (IOException e) {
			log.error("IO failure: ", e);
		} finally {
			// valid stays false on every exception path, so those paths all leave the DTO as NOK.
			if (valid) {
				dto.setStatus(FileStatus.OK);
				ApplicationManager.protocol.debug(dto,
						String.format("XML validation (%s) :: OK", FileVersion.getNormalizedString(version)));
			} else {
				dto.setStatus(FileStatus.NOK);
			}
		}

		return dto;
	}
}
