/*
 * Reads a JSON object whose services array lists objects with name and type members, and turns
 * them into a UrlRestServiceDtoCollection. An entry is added only when both strings are non-blank.
 * Each array element must still contain both members, because they are read with getAsString
 * before the blank check.
 */
package com.tormerel.weboffice.migration.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tormerel.weboffice.migration.dto.collection.UrlRestServiceDtoCollection;
import com.tormerel.weboffice.migration.dto.mapping.UrlRestServiceDto;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

public class UrlRestServiceDtoCollectionDeserializer implements JsonDeserializer<UrlRestServiceDtoCollection> {

	@Override
	public UrlRestServiceDtoCollection deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		// The top-level element must be a JSON object containing a services array.
		return processDtoColl(json.getAsJsonObject());
	}

	private static UrlRestServiceDtoCollection processDtoColl(final JsonObject jsonColl) {
		final JsonArray servicesArray = jsonColl.get("services")
				.getAsJsonArray();
		final UrlRestServiceDtoCollection dtoColl = new UrlRestServiceDtoCollection();

		for (final JsonElement urlRestService : servicesArray) {
			final JsonObject urlObject = urlRestService.getAsJsonObject();

			// A missing name or type member throws here. A present but blank value only causes the
			// entry to be skipped below.
			final String name = urlObject.get("name").getAsString();
			final String type = urlObject.get("type").getAsString();

			// if there is data for "name" and "type" put it into the model for mapping
			if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(type)) {
				// A service is stored only when both values are non-blank, so the collection can
				// be shorter than the array.
				dtoColl.add(new UrlRestServiceDto(name, type));
			}

		}

		return dtoColl;
	}
}
