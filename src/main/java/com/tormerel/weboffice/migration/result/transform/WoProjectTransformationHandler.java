/*
 * Contract for turning server and uploaded project files into migrated result files, and for
 * reading one tool configuration from a project XML file.
 */
package com.tormerel.weboffice.migration.result.transform;

import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.custom.ProjectToolDto;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingDescription;

import java.io.File;

public interface WoProjectTransformationHandler
{

    CollectionDto<ResultFileDto> transformServerFiles();

    CollectionDto<ResultFileDto> transformUploadedFiles();

    /**
     * Returns a single tool entry, unlike the parser's parseTools, which returns a collection.
     */
    ProjectToolDto getToolConfiguration(File xmlFile,
        ProjectToolParsingDescription toolDescription);

}
