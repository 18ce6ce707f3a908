/*
 * Declares parsing of a project file under a parsing description: parseTools yields a collection
 * of migrated tool DTOs and parseTool a single tool DTO, each steered by its own kind of
 * description.
 */
package com.tormerel.weboffice.migration.mapping.parser;

import com.tormerel.weboffice.migration.dto.custom.ProjectToolDto;
import com.tormerel.weboffice.migration.dto.custom.ProjectToolMigratedDto;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingDescription;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingMigratedDescription;

import java.io.File;
import java.util.Collection;

public interface WoProjectParser {

	Collection<ProjectToolMigratedDto> parseTools(File file, ProjectToolParsingMigratedDescription projectToolPd);

	ProjectToolDto parseTool(File file, ProjectToolParsingDescription projectToolPd);
}
