/*
 * Reports a GEONIS net-trace tool that cannot be migrated automatically. transform asks the
 * transformation handler whether the source project file configures that tool and, when it does,
 * writes a warning with the tool's name and ID to both the migration protocol and the log.
 */
package com.tormerel.weboffice.migration.result.transform.tool;

import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.custom.ProjectToolDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.result.transform.WoProjectTransformationHandler;
import com.tormerel.weboffice.migration.util.constants.parse.ProjectToolParsingDescriptionImpl;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectToolTransformer extends AbstractToolTransformer implements ToolTransformer<ProjectFileDto> {

    private static Logger log = LoggerFactory.getLogger(ProjectToolTransformer.class);

    private final WoProjectTransformationHandler projectTransformationHandler;

    public ProjectToolTransformer(WoProjectTransformationHandler projectTransformationHandler) {
        this.projectTransformationHandler = projectTransformationHandler;

    }

    @Override
    public void transform(File fromXml, File toXml, ProjectFileDto dto) {

        // Only fromXml is consulted; toXml and the DTO status are not changed by this method.
        ProjectToolDto toolDto = projectTransformationHandler.getToolConfiguration(fromXml,
                ProjectToolParsingDescriptionImpl.TOOL_GEONIS_NETTRACE);
        // A null result means the project has no such tool, and nothing is reported.
        if (toolDto != null) {
            // tool cannot be migrated automatically, has to be re-configured by
            // WebOffice Author
            String msg = String.format(
                    "Tool transformation :: %s (ID: %s) was removed from Project, since automatically migration is not possible :: "
                            + "Please re-configure the Tool with WebOffice Author.",
                    toolDto.getName(), toolDto.getId());
            ApplicationManager.protocol.warn(dto, msg);
            log.warn(msg);
        }

    }

}
