/*
 * Transforms validated AppConfig files, taken from the server folder or uploaded, with one XSLT
 * compiled at construction. It uses the shared pipeline with URL mapping but with no tool
 * configurations and no post-processing. Each public method clears the result directory for its
 * load type and the shared URL counts, transforms every file with a known version and revalidates
 * the result through the matching validation call. It returns result entries followed by URL
 * messages, and the per-file hooks pick the source, result file and result directory from the
 * dto's load type.
 */
package com.tormerel.weboffice.migration.result.transform;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.ResultFileDtoCollection;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.file.xsl.XslFileHandler;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.result.transform.tool.ToolTransformer;
import com.tormerel.weboffice.migration.result.transform.url.UrlTransformer;
import com.tormerel.weboffice.migration.result.transform.url.WoAppConfigUrlTransformer;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileStatus;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.FileVersion;
import com.tormerel.weboffice.migration.validation.WoAppConfigValidationHandler;

import java.io.File;
import java.nio.file.Path;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

/**
 * 
 * Transforms AppConfig-XMLs from Server Folder or WebOffice Web-UI
 *
 */
@Singleton
public class WoAppConfigTransformationHandlerImpl extends AbstractTransformationHandler<AppConfigFileDto>
		implements WoAppConfigTransformationHandler {

	private final WoAppConfigValidationHandler validationHandler;
	private final WorkPaths paths;
	private final UrlMappingHandler urlMappingHandler;
	private final UrlTransformer<AppConfigFileDto> urlTransformer;
	/**
	 * Shared by server and upload runs and compiled only once.
	 */
	private final Transformer transformer;

	@Inject
	public WoAppConfigTransformationHandlerImpl(final WorkPaths paths,
			final XslFileHandler xslFileHandler,
			final WoAppConfigValidationHandler validationHandler,
			final UrlMappingHandler urlMappingHandler) {

		this.paths = paths;
		this.urlMappingHandler = urlMappingHandler;
		this.validationHandler = validationHandler;

		this.urlTransformer = new WoAppConfigUrlTransformer(urlMappingHandler);

		// These are configured before the stylesheet is compiled, so compile errors are logged and
		// rethrown. Unlike in the dump handler, no output encoding is set on the compiled
		// transformer.
		factory.setErrorListener(new TransformationErrorListener());
		factory.setURIResolver(new TransformationUriResolver());

		try {
			transformer = factory.newTransformer(new StreamSource(xslFileHandler.getAppConfigTransformation()));
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException("transform handler init error: ", e);
		}
	}

	@Override
	public CollectionDto<ResultFileDto> transformServerFiles() {

		final CollectionDto<ResultFileDto> resultColl = new ResultFileDtoCollection(FileType.APPLICATION);
		FileSystemUtil.cleanDir(paths.getResultPathAppConfig().toFile());
		// Resetting here means the messages count only the files of this server run; a following
		// transformUploadedFiles call starts from empty counts.
		initTransformationMap();

		for (final AppConfigFileDto dto : validationHandler.validateAppConfigsServer()) {

			if (dto.getVersion() == FileVersion.UNKNOWN) {
				continue;
			}

			transform(dto);

			// validate again
			final AppConfigFileDto validatedDto = validationHandler.validateResultAppConfigServer(dto.getName());
			dto.setVersion(validatedDto.getVersion());
			// The server result validation decides the version and status, combined with the dto's
			// own validity.
			dto.setStatus(validatedDto.isValid() && dto.isValid() ? FileStatus.OK : FileStatus.NOK);

			// add result file DTO
			resultColl.add(toResult(dto, FileType.APPLICATION));

		}

		resultColl.addAllMessages(getTransformationResultMessages());

		return resultColl;
	}

	@Override
	public CollectionDto<ResultFileDto> transformUploadedFiles() {

		final CollectionDto<ResultFileDto> resultColl = new ResultFileDtoCollection(FileType.APPLICATION);
		// Cleans only the upload result directory, so the results of a server run stay on disk.
		FileSystemUtil.cleanDir(paths.getResultPathAppConfigUpload().toFile());
		initTransformationMap();

		for (final AppConfigFileDto dto : validationHandler.validateAppConfigsUpload()) {

			if (dto.getVersion() == FileVersion.UNKNOWN) {
				continue;
			}

			transform(dto);

			// validate again
			final AppConfigFileDto validatedDto = validationHandler.validateResultAppConfigUpload(dto.getName());
			dto.setVersion(validatedDto.getVersion());
			dto.setStatus(validatedDto.isValid() && dto.isValid() ? FileStatus.OK : FileStatus.NOK);

			// add result file DTO
			resultColl.add(toResult(dto, FileType.APPLICATION));

		}

		resultColl.addAllMessages(getTransformationResultMessages());

		return resultColl;
	}

	/* overrides */

	@Override
	Transformer getTransformer() {
		return transformer;
	}

	@Override
	UrlTransformer<AppConfigFileDto> getUrlTransformer() {
		return urlTransformer;
	}

	@Override
	ToolTransformer<AppConfigFileDto> getToolTransformer() {
		// Returning null makes transform skip the tool configuration step for app configs.
		return null;
	}

	@Override
	File getFile(final AppConfigFileDto dto) {
		// The load type decides which folder the source is read from. Any other load type throws
		// AssertionError, and because transform calls this before its try block, the error reaches
		// the caller.
		switch (dto.getLoadType()) {
		case SERVER:
			return validationHandler.getFileHandler().getAppConfigServerAsFile(dto.getName());
		case UPLOAD:
			return validationHandler.getFileHandler().getAppConfigUploadAsFile(dto.getName());
		default:
			throw new AssertionError();
		}
	}

	@Override
	File createResultFile(final AppConfigFileDto dto) {
		// The created file must agree with getResultFile and getResultPath, which look up the same
		// name in the matching result directory.
		switch (dto.getLoadType()) {
			case SERVER:
				return FileSystemUtil.createFile(paths.getResultPathAppConfig(), dto.getName());
			case UPLOAD:
				return FileSystemUtil.createFile(paths.getResultPathAppConfigUpload(), dto.getName());
			default:
				throw new AssertionError();
		}
	}

	@Override
	File getResultFile(AppConfigFileDto dto) {
		switch (dto.getLoadType()) {
		case SERVER:
			return validationHandler.getFileHandler().getResultAppConfigServerAsFile(dto.getName());
		case UPLOAD:
			return validationHandler.getFileHandler().getResultAppConfigUploadAsFile(dto.getName());
		default:
			throw new AssertionError();
		}
	}

	@Override
	Path getResultPath(FileLoadType loadType) {
		// Unlike the switches above, any load type other than SERVER maps to the upload directory
		// here instead of failing.
		return loadType == FileLoadType.SERVER ? paths.getResultPathAppConfig() : paths.getResultPathAppConfigUpload();
	}

	@Override
	void postProcess(File xml) {
		// no post processing for app configs
	}

	@Override
	FileTypePropertyDto getFileTypeProperty() {
		// Passes the APPLICATION properties from the URL mapping configuration to the URL
		// transformer.
		return urlMappingHandler.getFileTypeProperties().getProperty(FileType.APPLICATION);
	}
}
