/*
 * Transforms validated UMDB dump files into a result directory using one XSLT compiled at
 * construction. It plugs dump-specific sources, result locations, URL mapping, tool configurations
 * and a version fix into the shared pipeline. transformFiles clears the result directory and the
 * URL counts, transforms each dump whose version is known and revalidates the written result. It
 * then collects a result entry per file, followed by the URL transformation messages.
 */
package com.tormerel.weboffice.migration.result.transform;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.ResultFileDtoCollection;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.file.xsl.XslFileHandler;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.result.transform.tool.DumpToolTransformer;
import com.tormerel.weboffice.migration.result.transform.tool.ToolTransformer;
import com.tormerel.weboffice.migration.result.transform.url.DumpUrlTransformer;
import com.tormerel.weboffice.migration.result.transform.url.UrlTransformer;
import com.tormerel.weboffice.migration.util.XmlUtil;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileStatus;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.FileVersion;
import com.tormerel.weboffice.migration.validation.DumpValidationHandler;

import java.io.File;
import java.nio.file.Path;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

/**
 *
 * Transforms UMDB-XMLs
 *
 */
@Singleton
public class DumpTransformationHandlerImpl extends AbstractTransformationHandler<DumpFileDto>
		implements DumpTransformationHandler {

	private final DumpValidationHandler validationHandler;
	private final WorkPaths paths;
	private final UrlMappingHandler urlMappingHandler;
	private final UrlTransformer<DumpFileDto> urlTransformer;
	private final ToolTransformer<DumpFileDto> toolTransformer;
	/**
	 * Compiled once and reused for every dump; as a singleton, the handler keeps this one instance
	 * for all calls.
	 */
	private final Transformer transformer;

	@Inject
	public DumpTransformationHandlerImpl(final WorkPaths paths, final XslFileHandler xslFileHandler,
			final DumpValidationHandler validationHandler, final UrlMappingHandler urlMappingHandler,
			final WoProjectMigratedHandler projectMigratedHandler) {

		this.paths = paths;
		this.validationHandler = validationHandler;
		this.urlMappingHandler = urlMappingHandler;

		this.urlTransformer = new DumpUrlTransformer(urlMappingHandler);
		this.toolTransformer = new DumpToolTransformer(projectMigratedHandler);

		// These are set before newTransformer so they apply while the stylesheet is compiled; a
		// stylesheet error is rethrown by the listener and ends up in the RuntimeException below.
		factory.setErrorListener(new TransformationErrorListener());
		factory.setURIResolver(new TransformationUriResolver());

		try {
			transformer = factory.newTransformer(new StreamSource(xslFileHandler.getDumpTransformation()));
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		} catch (final TransformerConfigurationException e) {
			// A stylesheet that cannot be compiled makes construction fail, so no handler exists
			// without a transformer.
			throw new RuntimeException("migration handler init error: ", e);
		}
	}

	@Override
	public CollectionDto<ResultFileDto> transformFiles() {

		final CollectionDto<ResultFileDto> resultColl = new ResultFileDtoCollection(FileType.UMDB);
		// Clearing first means the result directory holds only files from this run;
		// initTransformationMap likewise drops counts from an earlier run.
		FileSystemUtil.cleanDir(paths.getResultPathDump().toFile());
		initTransformationMap();

		for (final DumpFileDto dto : validationHandler.validateDumps()) {

			// Dumps whose version could not be determined are neither transformed nor listed in
			// the result.
			if (dto.getVersion() == FileVersion.UNKNOWN) {
				continue;
			}

			transform(dto);

			// validate again
			final DumpFileDto validatedDto = validationHandler.validateResultDump(dto.getName());
			// Version and status now come from the written result. OK requires both that the
			// result is valid and that the dto itself is still valid after transform.
			dto.setVersion(validatedDto.getVersion());
			dto.setStatus(validatedDto.isValid() && dto.isValid() ? FileStatus.OK : FileStatus.NOK);

			// add result file DTO
			resultColl.add(toResult(dto, FileType.UMDB));

		}

		// These are added after the loop so the messages cover every dump of this run.
		resultColl.addAllMessages(getTransformationResultMessages());

		return resultColl;

	}

	/* overrides */

	@Override
	void postProcess(File xml) {
		// fix version: 10,900 -> 10.900
		XmlUtil.updateUmdbVersion(xml, "10,900", "10.900");
	}

	@Override
	Transformer getTransformer() {
		return this.transformer;
	}

	@Override
	UrlTransformer<DumpFileDto> getUrlTransformer() {
		return urlTransformer;
	}

	@Override
	ToolTransformer<DumpFileDto> getToolTransformer() {
		return toolTransformer;
	}

	/**
	 * Source and result files are looked up by name through the validation handler's file handler,
	 * while createResultFile creates the file in the dump result directory.
	 */
	@Override
	File getFile(DumpFileDto dto) {
		return validationHandler.getFileHandler().getDumpAsFile(dto.getName());
	}

	@Override
	File createResultFile(DumpFileDto dto) {
		return FileSystemUtil.createFile(paths.getResultPathDump(), dto.getName());
	}

	@Override
	File getResultFile(DumpFileDto dto) {
		return validationHandler.getFileHandler().getResultDumpAsFile(dto.getName());
	}

	/**
	 * Dumps have a single result directory, so the load type is ignored.
	 */
	@Override
	Path getResultPath(FileLoadType loadType) {
		return paths.getResultPathDump();
	}

	@Override
	FileTypePropertyDto getFileTypeProperty() {
		// The UMDB properties from the URL mapping configuration are passed to the URL transformer
		// for each file.
		return urlMappingHandler.getFileTypeProperties().getProperty(FileType.UMDB);
	}

}
