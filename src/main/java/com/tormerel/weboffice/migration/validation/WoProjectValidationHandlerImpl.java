/*
 * Validates project files by passing DTOs from the project file handler into the shared validation
 * workflow. For each DTO, the load type and the migrated flag together select one of four
 * locations of the project file. The version is read from the version attribute of the SYNXML
 * root, using a separately built parser, and the file is then parsed again for schema checking.
 * The schema map is fetched once at construction and the namespace flag is always false. The
 * project source path lets collection validation report version 10.9 files.
 */
package com.tormerel.weboffice.migration.validation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.FileDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.file.WoProjectFileHandler;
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
public class WoProjectValidationHandlerImpl extends AbstractValidationHandler implements WoProjectValidationHandler {

	private static Logger log = LoggerFactory.getLogger(WoProjectValidationHandlerImpl.class);

	private final WoProjectFileHandler fileHandler;
	private final Map<FileVersion, File> xsdFileMap;

	@Inject
	public WoProjectValidationHandlerImpl(WorkPaths paths, WoProjectFileHandler fileHandler, XsdFileHandler xsdFileHandler) {
		this.paths = paths;
		this.fileHandler = fileHandler;
		// Fetched once here and returned for every lookup, whatever namespace flag the workflow
		// passes.
		this.xsdFileMap = xsdFileHandler.getProjectSchemaMap();
	}

	/**
	 * Fetch and validate projects from the server.
	 *
	 * @see WoProjectFileHandler#fetchProjectsServer()
	 * @see #validate(CollectionDto)
	 */
	@Override
	public CollectionDto<ProjectFileDto> fetchAndValidateProjectsServer() {
		// Goes through the collection workflow, which sets processing and may append 10.9 messages
		// naming files under the project source path.
		final CollectionDto<ProjectFileDto> dtos = this.validate(fileHandler.fetchProjectsServer());

		log.trace("fetched projects: " + dtos);

		return dtos;
	}

	/**
	 * Validates projects from the server.
	 *
	 * @see WoProjectFileHandler#getProjectsServer()
	 * @see #validate(CollectionDto)
	 */
	@Override
	public CollectionDto<ProjectFileDto> validateProjectsServer() {
		return this.validate(fileHandler.getProjectsServer());
	}

	/**
	 * Validates migrated projects from the server.
	 *
	 * @see WoProjectFileHandler#getResultProjectsServer()
	 * @see #validateMigrated(CollectionDto)
	 */
	@Override
	public CollectionDto<ProjectFileDto> validateResultProjectsServer() {
		// Migrated collections skip both the processing flag and the 10.9 report.
		return this.validateMigrated(this.fileHandler.getResultProjectsServer());
	}

	/**
	 * Validates migrated project file in the file system.
	 *
	 * @param filename
	 *            File name of the project file.
	 * @see WoProjectFileHandler#getResultProjectServer(String)
	 * @see #validateMigrated(FileDto)
	 */
	@Override
	public ProjectFileDto validateResultProjectServer(String filename) {
		// Single-DTO path with migrated set, so the file is taken from the result location of a
		// server project.
		return this.validateMigrated(this.fileHandler.getResultProjectServer(filename));
	}

	/**
	 * Validates projects from client upload.
	 *
	 * @see WoProjectFileHandler#getProjectsUpload()
	 * @see #validate(CollectionDto)
	 */
	@Override
	public CollectionDto<ProjectFileDto> validateProjectsUpload() {
		return this.validate(fileHandler.getProjectsUpload());
	}

	/**
	 * Validates migrated projects from client upload.
	 *
	 * @see WoProjectFileHandler#getResultProjectsUpload()
	 * @see #validateMigrated(CollectionDto)
	 */
	@Override
	public CollectionDto<ProjectFileDto> validateResultProjectsUpload() {
		return this.validateMigrated(this.fileHandler.getResultProjectsUpload());
	}

	/**
	 * Validates migrated project file from client upload.
	 *
	 * @param filename
	 *            File name of the project file.
	 * @see WoProjectFileHandler#getResultProjectUpload(String)
	 * @see #validateMigrated(FileDto)
	 */
	@Override
	public ProjectFileDto validateResultProjectUpload(String filename) {
		return this.validateMigrated(this.fileHandler.getResultProjectUpload(filename));
	}

	/**
	 * Validate project file from client upload.
	 *
	 * @see WoProjectFileHandler#createProjectUpload(org.apache.commons.fileupload.FileItem)
	 * @see #validate(FileDto)
	 */
	@Override
	public ProjectFileDto validateProjectUpload(FileItem uploadFileItem) {
		// Single-DTO path, so no 10.9 message is added even if the uploaded project has that
		// version.
		return this.validate(fileHandler.createProjectUpload(uploadFileItem));
	}

	@Override
	public WoProjectFileHandler getFileHandler() {
		return fileHandler;
	}

	@Override
	public boolean isProcessing() {
		// Reads the inherited flag, which only collection validation of source files sets.
		return this.processing;
	}

	@Override
	Map<FileVersion, File> getXsdFileMap(boolean withNamespaces) {
		// The parameter is ignored because getFileVersion never asks for namespace-aware schemas.
		return this.xsdFileMap;
	}

	@Override
	<T extends FileDto> File getFile(T dto, boolean migrated) {

		if (dto == null) {
			throw new NullArgumentException("dto");
		}

		String filename = dto.getName();

		// A null load type throws NullPointerException in this switch. Any constant other than
		// SERVER or UPLOAD reaches the AssertionError below.
		switch (dto.getLoadType()) {
		case SERVER:
			if (migrated) {
				return fileHandler.getResultProjectServerAsFile(filename);
			} else {
				return fileHandler.getProjectServerAsFile(filename);
			}

		case UPLOAD:
			if (migrated) {
				return fileHandler.getResultProjectUploadAsFile(filename);
			} else {
				return fileHandler.getProjectUploadAsFile(filename);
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
			// The right side is always false here, so the schema depends only on the version.
			return Pair
				.of(FileVersion.toVersion(xPath.evaluate("/SYNXML/@version", parseXml(xml))),
						false);
		} catch (XPathExpressionException | ParserConfigurationException | SAXException | IOException e) {
			// Wraps every parse and XPath failure. This escapes validate with the DTO status
			// unchanged and stops collection validation at this DTO.
			throw new RuntimeException("Can not retrieve file version: ", e);
		}
	}

	/**
	 * Creates a new factory for every call instead of using the inherited builder, applying the
	 * same external entity and DTD settings.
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
		// Collection validation resolves each DTO name against this directory to build the path in
		// the 10.9 message.
		return paths.getSourcePathProject();
	}
}
