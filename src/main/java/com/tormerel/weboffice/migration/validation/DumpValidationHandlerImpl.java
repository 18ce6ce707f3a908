/*
 * Validates dump files by passing DTOs from the dump file handler into the shared validation
 * workflow. Versions are read from the dump content through XmlUtil. The namespace flag computed
 * here chooses between two schema maps from the XSD handler. No server source path is supplied, so
 * dumps never receive the version 10.9 message.
 */
package com.tormerel.weboffice.migration.validation;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;
import com.tormerel.weboffice.migration.dto.file.FileDto;
import com.tormerel.weboffice.migration.file.DumpFileHandler;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.file.xsd.XsdFileHandler;
import com.tormerel.weboffice.migration.util.XmlUtil;
import com.tormerel.weboffice.migration.util.constants.FileVersion;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang3.tuple.Pair;

@Singleton
public class DumpValidationHandlerImpl extends AbstractValidationHandler implements DumpValidationHandler {

	private final DumpFileHandler fileHandler;
	private final XsdFileHandler xsdFileHandler;

	@Inject
	public DumpValidationHandlerImpl(WorkPaths paths, DumpFileHandler fileHandler, XsdFileHandler xsdFileHandler) {
		this.paths = paths;
		this.fileHandler = fileHandler;
		this.xsdFileHandler = xsdFileHandler;
	}

	@Override
	public CollectionDto<DumpFileDto> validateDumps() {
		return this.validate(fileHandler.getDumps());
	}

	@Override
	public CollectionDto<DumpFileDto> validateResultDumps() {
		return this.validateMigrated(fileHandler.getResultDumps());
	}

	@Override
	public DumpFileDto validateResultDump(String filename) {
		return this.validateMigrated(fileHandler.getResultDump(filename));
	}

	@Override
	public DumpFileDto validateDump(FileItem uploadFileItem) {
		return this.validate(fileHandler.createDump(uploadFileItem));
	}

	@Override
	public DumpFileHandler getFileHandler() {
		return fileHandler;
	}

	@Override
	Map<FileVersion, File> getXsdFileMap(boolean withNamespaces) {
		return this.xsdFileHandler.getDumpSchemaMap(withNamespaces);
	}

	@Override
	<T extends FileDto> File getFile(T dto, boolean migrated) {

		// getFile is the first call inside validate, so a null DTO fails here before any status
		// change.
		if (dto == null) {
			throw new NullArgumentException("dto");
		}

		if (migrated) {
			return fileHandler.getResultDumpAsFile(dto.getName());
		} else {
			return fileHandler.getDumpAsFile(dto.getName());
		}
	}

	@Override
	public boolean isProcessing() {
		return processing;
	}

	@Override
	Pair<FileVersion, Boolean> getFileVersion(File xml) {
		if (xml == null) {
			throw new NullArgumentException("xml");
		}
		String parsedVersion = XmlUtil.parseUmdbVersion(xml);
		FileVersion fileVersion = FileVersion.toVersion(parsedVersion);
		// The raw version string is kept because the namespace decision needs finer detail than
		// the FileVersion constant.
		return Pair.of(fileVersion, considerNamespaces(fileVersion, parsedVersion));
	}

	@Override
	Path getServerSourcePath() {
		// Null turns off the version 10.9 report in collection validation.
		return null;
	}

	/**
	 * Only V10R3 files can use the namespace-aware schemas; every other version returns false.
	 */
	private static boolean considerNamespaces(FileVersion fileVersion, String parsedVersion) {
		if (fileVersion != FileVersion.V10R3) {
			return false;
		}

		// versions from 10,035 on use the namespace-aware schemas;
		// parsedVersion uses either comma or point notation

		if (parsedVersion.indexOf(',') >= 0) {
			// This is a plain character-by-character string comparison. "10,040" differs from
			// "10,035" at the fifth character, where '4' is greater than '3', so the result is
			// true. "10,03" is a prefix of "10,035" and compares lower, so the result is false.
			return parsedVersion.compareTo("10,035") >= 0;
		}
		// The same threshold applies in point notation; "10.035" itself compares equal and yields
		// true.
		return parsedVersion.compareTo("10.035") >= 0;
	}

}
