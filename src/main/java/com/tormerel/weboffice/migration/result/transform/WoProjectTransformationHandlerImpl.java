/*
 * Transforms project XML files from the server and upload areas with one compiled XSL stylesheet
 * and reports a result for each file. Each transform method cleans its result directory and walks
 * the files the validation handler returns. For each file it runs the inherited transform step,
 * re-validates the written result and records a status. The overridden hooks supply what the
 * abstract base class asks for: the stylesheet transformer, the URL and tool transformers, and the
 * source, result and path locations, each chosen by the file's load type.
 */
package com.tormerel.weboffice.migration.result.transform;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.ResultFileDtoCollection;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.custom.ProjectToolDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.file.xsl.XslFileHandler;
import com.tormerel.weboffice.migration.mapping.UrlMappingHandler;
import com.tormerel.weboffice.migration.mapping.parser.WoProjectParser;
import com.tormerel.weboffice.migration.result.transform.tool.ProjectToolTransformer;
import com.tormerel.weboffice.migration.result.transform.tool.ToolTransformer;
import com.tormerel.weboffice.migration.result.transform.url.UrlTransformer;
import com.tormerel.weboffice.migration.result.transform.url.WoProjectUrlTransformer;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileStatus;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.FileVersion;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingDescription;
import com.tormerel.weboffice.migration.validation.WoProjectValidationHandler;

import java.io.File;
import java.nio.file.Path;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.stream.StreamSource;

@Singleton
public class WoProjectTransformationHandlerImpl extends
    AbstractTransformationHandler<ProjectFileDto> implements WoProjectTransformationHandler
{

    private final WoProjectValidationHandler validationHandler;
    private final WorkPaths paths;
    private final UrlMappingHandler urlMappingHandler;
    private final WoProjectParser projectParser;
    /**
     * Compiled once in the constructor from the project stylesheet and handed to the base class
     * through getTransformer.
     */
    private final Transformer transformer;

    private final UrlTransformer<ProjectFileDto> urlTransformer;
    private final ToolTransformer<ProjectFileDto> toolTransformer;

    @Inject
    public WoProjectTransformationHandlerImpl(final WorkPaths paths,
        final XslFileHandler xslFileHandler,
        final WoProjectValidationHandler validationHandler,
        final UrlMappingHandler urlMappingHandler,
        final WoProjectParser projectParser)
    {
        this.paths = paths;
        this.urlMappingHandler = urlMappingHandler;
        this.validationHandler = validationHandler;
        this.projectParser = projectParser;
        this.urlTransformer = new WoProjectUrlTransformer(urlMappingHandler);
        // The tool transformer receives this handler itself, not the parser, so
        // getToolConfiguration is the route it is given to tool data.
        this.toolTransformer = new ProjectToolTransformer(this);
        // The error listener and URI resolver are set on the factory before compiling. That way
        // they already apply while the stylesheet is parsed and its includes or imports are
        // resolved.
        this.factory.setErrorListener(new TransformationErrorListener());
        this.factory.setURIResolver(new TransformationUriResolver());
        try
        {
            this.transformer = this.factory.newTransformer(new StreamSource(xslFileHandler
                .getProjectTransformation()));
        }
        catch (final TransformerConfigurationException e)
        {
            // If the stylesheet fails to compile, construction ends with an unchecked exception,
            // so the injector cannot create this singleton.
            throw new RuntimeException("migration handler init error: ", e);
        }
    }

    public CollectionDto<ResultFileDto> transformServerFiles()
    {
        final CollectionDto<ResultFileDto> resultColl = new ResultFileDtoCollection(
            FileType.PROJECT);
        // The result directory is emptied first so that files from an earlier run are not mixed
        // with this run's output. initTransformationMap is called before any file is transformed,
        // and getTransformationResultMessages after all of them.
        FileSystemUtil.cleanDir(paths.getResultPathProject().toFile());
        initTransformationMap();
        for (final ProjectFileDto dto : validationHandler.validateProjectsServer())
        {
            // Files whose version could not be determined are skipped entirely and do not appear
            // in the result collection.
            if (dto.getVersion() == FileVersion.UNKNOWN)
            {
                continue;
            }
            transform(dto);
            // Re-validates the written result by name, and the result's version replaces the
            // input's. The status is OK only if both input and result are valid: a valid input
            // whose result fails validation becomes NOK.
            final ProjectFileDto validatedDto = validationHandler
                .validateResultProjectServer(dto.getName());
            dto.setVersion(validatedDto.getVersion());
            dto.setStatus(validatedDto.isValid() && dto.isValid() ? FileStatus.OK
                : FileStatus.NOK);
            resultColl.add(toResult(dto, FileType.PROJECT));
        }
        resultColl.addAllMessages(getTransformationResultMessages());
        return resultColl;
    }

    public CollectionDto<ResultFileDto> transformUploadedFiles()
    {
        final CollectionDto<ResultFileDto> resultColl = new ResultFileDtoCollection(
            FileType.PROJECT);
        // Same steps as transformServerFiles, but against the upload result directory and the
        // upload validation calls.
        FileSystemUtil.cleanDir(paths.getResultPathProjectUpload().toFile());
        initTransformationMap();
        for (final ProjectFileDto dto : validationHandler.validateProjectsUpload())
        {
            if (dto.getVersion() == FileVersion.UNKNOWN)
            {
                continue;
            }
            transform(dto);
            final ProjectFileDto validatedDto = validationHandler
                .validateResultProjectUpload(dto.getName());
            dto.setVersion(validatedDto.getVersion());
            dto.setStatus(validatedDto.isValid() && dto.isValid() ? FileStatus.OK
                : FileStatus.NOK);
            resultColl.add(toResult(dto, FileType.PROJECT));
        }
        resultColl.addAllMessages(getTransformationResultMessages());
        return resultColl;
    }

    @Override
    Transformer getTransformer()
    {
        return transformer;
    }

    @Override
    UrlTransformer<ProjectFileDto> getUrlTransformer()
    {
        return urlTransformer;
    }

    @Override
    ToolTransformer<ProjectFileDto> getToolTransformer()
    {
        return toolTransformer;
    }

    @Override
    File getFile(final ProjectFileDto dto)
    {
        // Only SERVER and UPLOAD are handled; any other load type raises AssertionError.
        switch (dto.getLoadType())
        {
            case SERVER:
                return validationHandler.getFileHandler().getProjectServerAsFile(
                    dto.getName());
            case UPLOAD:
                return validationHandler.getFileHandler().getProjectUploadAsFile(
                    dto.getName());
            default:
                throw new AssertionError();
        }
    }

    @Override
    File createResultFile(final ProjectFileDto dto)
    {
        // Creates the file in the result directory for the load type, which is the same directory
        // the matching transform method cleaned.
        switch (dto.getLoadType())
        {
            case SERVER:
                return FileSystemUtil.createFile(paths.getResultPathProject(),
                    dto.getName());
            case UPLOAD:
                return FileSystemUtil.createFile(paths.getResultPathProjectUpload(),
                    dto.getName());
            default:
                throw new AssertionError();
        }
    }

    @Override
    File getResultFile(final ProjectFileDto dto)
    {
        // Reads back the file that createResultFile wrote, looked up through the validation
        // handler's file handler by name.
        switch (dto.getLoadType())
        {
            case SERVER:
                return validationHandler.getFileHandler().getResultProjectServerAsFile(
                    dto.getName());
            case UPLOAD:
                return validationHandler.getFileHandler().getResultProjectUploadAsFile(
                    dto.getName());
            default:
                throw new AssertionError();
        }
    }

    @Override
    Path getResultPath(final FileLoadType loadType)
    {
        // Unlike the switches above, every load type other than SERVER maps to the upload result
        // path, with no error.
        return loadType == FileLoadType.SERVER ? paths.getResultPathProject() : paths
            .getResultPathProjectUpload();
    }

    /**
     * Empty body, so project results stay exactly as the transformation wrote them.
     */
    @Override
    void postProcess(final File xml)
    {
    }

    @Override
    FileTypePropertyDto getFileTypeProperty()
    {
        // Supplies the project file-type properties from the URL mapping configuration.
        return urlMappingHandler.getFileTypeProperties().getProperty(FileType.PROJECT);
    }

    public ProjectToolDto getToolConfiguration(final File xmlFile,
        final ProjectToolParsingDescription toolDescription)
    {
        // Delegates to the parser for a single tool entry described by toolDescription.
        return projectParser.parseTool(xmlFile, toolDescription);
    }

}
