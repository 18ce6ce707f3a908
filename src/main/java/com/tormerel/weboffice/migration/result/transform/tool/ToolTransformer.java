/*
 * Contract for transforming a source XML file into a target file for a file DTO.
 */
package com.tormerel.weboffice.migration.result.transform.tool;

import com.tormerel.weboffice.migration.dto.file.FileDto;

import java.io.File;

public interface ToolTransformer<T extends FileDto> {

    void transform(File fromXml, File toXml, T dto);

}
