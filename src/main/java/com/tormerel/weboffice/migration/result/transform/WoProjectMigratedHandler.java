/*
 * Supplies the migrated project tool configurations; the dump tool transformer receives an
 * implementation at construction.
 */
package com.tormerel.weboffice.migration.result.transform;

import com.tormerel.weboffice.migration.dto.custom.ProjectToolMigratedDto;

import java.util.Collection;

public interface WoProjectMigratedHandler {

	Collection<ProjectToolMigratedDto> getToolConfigurations();

}
