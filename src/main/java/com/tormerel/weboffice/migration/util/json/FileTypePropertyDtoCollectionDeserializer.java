/*
 * Converts a JSON array of objects with fileType and cleanup members into a
 * FileTypePropertiesDtoCollection. An element is kept only when FileType.get resolves its fileType
 * string to a non-null value, so unknown types are dropped rather than stored as null. Each
 * element must contain both members.
 */
package com.tormerel.weboffice.migration.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tormerel.weboffice.migration.dto.collection.FileTypePropertiesDtoCollection;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.util.constants.FileType;

import java.lang.reflect.Type;

public class FileTypePropertyDtoCollectionDeserializer implements JsonDeserializer<FileTypePropertiesDtoCollection> {

	@Override
	public FileTypePropertiesDtoCollection deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		return processDtoColl(json.getAsJsonArray());
	}

	private static FileTypePropertiesDtoCollection processDtoColl(final JsonArray jsonColl) {
		final FileTypePropertiesDtoCollection dtoColl = new FileTypePropertiesDtoCollection();
		// These are declared outside the loop but reassigned at the start of every iteration, so
		// no value carries over from one element to the next.
		FileType fileType = null;
		boolean cleanup = false;
		for (final JsonElement ftProp : jsonColl) {
			final JsonObject ftPropObject = ftProp.getAsJsonObject();
			fileType = FileType.get(ftPropObject.get("fileType").getAsString());
			// The cleanup member must hold a value Gson can read as a boolean.
			cleanup = ftPropObject.get("cleanup").getAsBoolean();

			// Elements whose type name resolves to null are skipped silently, so the result can be
			// shorter than the input array.
			if (fileType != null) {
				final FileTypePropertyDto dto = new FileTypePropertyDto(fileType);
				dto.setPerformCleanup(cleanup);
				dtoColl.add(dto);
			}
		}
		return dtoColl;
	}
}
