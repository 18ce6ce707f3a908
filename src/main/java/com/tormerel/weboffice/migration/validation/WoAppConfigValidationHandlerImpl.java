/*
 * Validates application configuration files by passing DTOs from the config file handler into the
 * shared validation workflow. The DTO's load type (server or upload) combines with the migrated
 * flag to pick one of four file locations. The version comes from the version attribute of the
 * APPLICATION root, parsed with a separate builder, so each file is parsed twice per validation.
 * One schema map, fetched at construction, serves every lookup, and the namespace flag is always
 * false. The app config source path lets collection validation name version 10.9 files.
 */
package com.tormerel.weboffice.migration.validation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;
import com.tormerel.weboffice.migration.dto.file.FileDto;
import com.tormerel.weboffice.migration.file.WoAppConfigFileHandler;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.file.xsd.XsdFileHandler;
import com.tormerel.weboffice.migration.util.constants.FileVersion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

@Singleton
public class WoAppConfigValidationHandlerImpl extends AbstractValidationHandler
		implements WoAppConfigValidationHandler {

	private static Logger log = LoggerFactory.getLogger(WoAppConfigValidationHandlerImpl.class);

	private final WoAppConfigFileHandler fileHandler;
	private final Map<FileVersion, File> xsdFileMap;

	@Inject
	public WoAppConfigValidationHandlerImpl(WorkPaths paths, WoAppConfigFileHandler fileHandler,
			XsdFileHandler xsdFileHandler) {
		this.paths = paths;
		this.fileHandler = fileHandler;
		// Fetched once at construction and returned for every lookup, whatever namespace flag is
		// passed.
		this.xsdFileMap = xsdFileHandler.getAppConfigSchemaMap();
	}

	/**
	 * Fetch and validate application configurations from the server.
	 *
	 * @see WoAppConfigFileHandler#fetchAppConfigServer()
	 * @see #validate(CollectionDto)
	 */
	@Override
	public CollectionDto<AppConfigFileDto> fetchAndValidateAppConfigsServer() {
		// Runs the collection workflow, so processing is true during validation and 10.9 files are
		// reported under the app config source path.
		final CollectionDto<AppConfigFileDto> dtos = this.validate(fileHandler.fetchAppConfigServer());

		log.trace("fetched application configuration: " + dtos);

		return dtos;
	}

	/**
	 * Validates application configurations from the server.
	 *
	 * @see WoAppConfigFileHandler#getAppConfigsServer()
	 * @see #validate(CollectionDto)
	 */
	@Override
	public CollectionDto<AppConfigFileDto> validateAppConfigsServer() {
		return this.validate(fileHandler.getAppConfigsServer());
	}

	/**
	 * Validates migrated application configuration file in the file system.
	 *
	 * @param filename
	 *            File name of the application configuration file.
	 * @see WoAppConfigFileHandler#getResultAppConfigServer(String)
	 * @see #validateMigrated(FileDto)
	 */
	@Override
	public AppConfigFileDto validateResultAppConfigServer(String filename) {
		// Takes the migrated path for a single DTO, so processing stays unchanged and no 10.9
		// message is produced.
		return this.validateMigrated(this.fileHandler.getResultAppConfigServer(filename));
	}

	/**
	 * Validates migrated application configurations from the server.
	 *
	 * @see WoAppConfigFileHandler#getResultAppConfigsServer()
	 * @see #validateMigrated(CollectionDto)
	 */
	@Override
	public CollectionDto<AppConfigFileDto> validateResultAppConfigsServer() {
		return this.validateMigrated(this.fileHandler.getResultAppConfigsServer());
	}

	/**
	 * Validates application configurations from client upload.
	 *
	 * @see WoAppConfigFileHandler#getAppConfigsUpload()
	 * @see #validate(CollectionDto)
	 */
	@Override
	public CollectionDto<AppConfigFileDto> validateAppConfigsUpload() {
		return this.validate(fileHandler.getAppConfigsUpload());
	}

	/**
	 * Validates migrated application configurations from client upload.
	 *
	 * @see WoAppConfigFileHandler#getResultAppConfigsUpload()
	 * @see #validateMigrated(CollectionDto)
	 */
	@Override
	public CollectionDto<AppConfigFileDto> validateResultAppConfigsUpload() {
		return this.validateMigrated(this.fileHandler.getResultAppConfigsUpload());
	}

	/**
	 * Validates migrated application configuration file from client upload.
	 *
	 * @param filename
	 *            File name of the application configuration file.
	 * @see WoAppConfigFileHandler#getResultAppConfigUpload(String)
	 * @see #validateMigrated(FileDto)
	 */
	@Override
	public AppConfigFileDto validateResultAppConfigUpload(String filename) {
		return this.validateMigrated(this.fileHandler.getResultAppConfigUpload(filename));
	}

	/**
	 * Validate application configuration file from client upload.
	 *
	 * @see WoAppConfigFileHandler#createAppConfigUpload(org.apache.commons.fileupload.FileItem)
	 * @see #validate(FileDto)
	 */
	@Override
	public AppConfigFileDto validateAppConfigsUpload(FileItem uploadFileItem) {
		// Uses the single-DTO path, so an uploaded 10.9 file gets no 10.9 message.
		return this.validate(fileHandler.createAppConfigUpload(uploadFileItem));
	}

	@Override
	public WoAppConfigFileHandler getFileHandler() {
		return fileHandler;
	}

	@Override
	public boolean isProcessing() {
		// True only while a collection validation of source files is running in this singleton.
		return this.processing;
	}

	@Override
	Map<FileVersion, File> getXsdFileMap(boolean withNamespaces) {
		// The parameter is ignored; getFileVersion here always reports false anyway.
		return xsdFileMap;
	}

	@Override
	<T extends FileDto> File getFile(T dto, boolean migrated) {

		if (dto == null) {
			throw new NullArgumentException("dto");
		}

		String filename = dto.getName();

		// A null load type makes this switch throw NullPointerException. Any constant other than
		// SERVER or UPLOAD falls through to the AssertionError.
		switch (dto.getLoadType()) {
		case SERVER:
			if (migrated) {
				return fileHandler.getResultAppConfigServerAsFile(filename);
			} else {
				return fileHandler.getAppConfigServerAsFile(filename);
			}

		case UPLOAD:
			if (migrated) {
				return fileHandler.getResultAppConfigUploadAsFile(filename);
			} else {
				return fileHandler.getAppConfigUploadAsFile(filename);
			}
		}

		throw new AssertionError();
	}

	@Override
	Pair<FileVersion, Boolean> getFileVersion(File xml) {
		if (xml == null) {
			throw new NullArgumentException("xml");
		}

		try {
			// The namespace flag is fixed to false, so schema selection depends on the version
			// alone.
			return Pair.of(FileVersion
				.toVersion(xPath.evaluate("/APPLICATION/@version", parseXml(xml))), false);
		} catch (XPathExpressionException | ParserConfigurationException | SAXException | IOException e) {
			// This exception escapes validate uncaught and leaves the DTO status unchanged. In
			// collection validation it ends the loop at this DTO.
			throw new RuntimeException("Can not retrieve file version: ", e);
		}
	}

	/**
	 * Builds a fresh factory on every call rather than using the inherited builder, with the same
	 * external entity and DTD settings; validate parses the file again afterwards.
	 */
	private static Document parseXml(File xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(xml);
	}

	@Override
	Path getServerSourcePath() {
		// Collection validation resolves the DTO name against this directory to build the absolute
		// path in the 10.9 message.
		return paths.getSourcePathAppConfig();
	}

}
