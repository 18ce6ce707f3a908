/*
 * Collects the tool configurations found in migrated project XML files. getToolConfigurations
 * lists the XML files in the server result directory and in the upload result directory, then
 * passes each list to parseToolConfigurations. That method asks the WoProjectParser for eighteen
 * tool descriptions per file and adds every parsed entry to one shared HashSet.
 * WoProjectTransformationHandlerImpl cleans and writes these same directories, so calling this
 * after its transform methods reads their current output.
 */
package com.tormerel.weboffice.migration.result.transform;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.tormerel.commons.util.FileSystemUtil;
import com.tormerel.weboffice.migration.dto.custom.ProjectToolMigratedDto;
import com.tormerel.weboffice.migration.file.path.WorkPaths;
import com.tormerel.weboffice.migration.mapping.parser.WoProjectParser;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingMigratedDescriptionImpl;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

@Singleton
public class WoProjectMigratedHandlerImpl implements WoProjectMigratedHandler
{

    /**
     * Gives the two result directories that are scanned for migrated project XML files.
     */
    private final WorkPaths paths;
    private final WoProjectParser projectParser;

    @Inject
    public WoProjectMigratedHandlerImpl(final WorkPaths paths,
        final WoProjectParser projectParser)
    {
        this.paths = paths;
        this.projectParser = projectParser;
    }

    /**
     * Server results are listed and parsed before upload results, but both feed one HashSet. The
     * returned collection therefore keeps no order, and equal DTOs are held once, as judged by
     * ProjectToolMigratedDto's equals and hashCode. A directory that yields no files adds nothing,
     * so two empty directories give an empty set.
     */
    public Collection<ProjectToolMigratedDto> getToolConfigurations()
    {
        final Collection<ProjectToolMigratedDto> toolConfigurations = new HashSet<>();
        final Collection<File> migratedProjectFiles = FileSystemUtil.getXmlFilesFromDir(paths
            .getResultPathProject().toFile());
        final Collection<File> migratedProjectFilesUploaded = FileSystemUtil
            .getXmlFilesFromDir(paths.getResultPathProjectUpload().toFile());
        parseToolConfigurations(migratedProjectFiles, toolConfigurations);
        parseToolConfigurations(migratedProjectFilesUploaded, toolConfigurations);
        return toolConfigurations;
    }

    /**
     * Adds into the caller's collection instead of returning a new one, which lets both
     * directories build up the same set.
     */
    private void parseToolConfigurations(final Collection<File> projectFiles,
        final Collection<ProjectToolMigratedDto> toolConfigurations)
    {
        // Each file is parsed once per tool description, eighteen calls in all. They cover each
        // custom tool type, the toolgroup variant of each, and geoprocessing with its toolgroup
        // variant.
        for (final File xmlFile : projectFiles)
        {
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_ADDSERVICE));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_ADDSERVICE_TOOLGROUP));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_DESKTOP_INTEGRATION));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_DESKTOP_INTEGRATION_TOOLGROUP));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_EXPORT));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_EXPORT_TOOLGROUP));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_IDENTIFY));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_IDENTIFY_TOOLGROUP));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_MEASURE));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_MEASURE_TOOLGROUP));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_NAVIGATION));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_NAVIGATION_TOOLGROUP));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_SELECT));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_SELECT_TOOLGROUP));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_WEB_INTEGRATION));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_CUSTOM_WEB_INTEGRATION_TOOLGROUP));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_GEOPROCESSING));
            toolConfigurations.addAll(projectParser.parseTools(xmlFile,
                ProjectToolParsingMigratedDescriptionImpl.TOOL_GEOPROCESSING_TOOLGROUP));
        }
    }

}
