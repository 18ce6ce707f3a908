/*
 * Turns a JSON array of server property objects into an ArcGisServerPropertiesDtoCollection,
 * adding exactly one entry per array element in array order. Each element must carry url, username
 * and pwd members, because each is read with getAsString without a presence check. The url is
 * normalized with a protocol prefix. The plain password is encrypted before it is stored.
 */
package com.tormerel.weboffice.migration.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tormerel.weboffice.migration.dto.collection.ArcGisServerPropertiesDtoCollection;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.util.ConnectionUtil;
import com.tormerel.weboffice.migration.util.WebOfficePasswordSecurity;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

public class ArcGisServerPropertyDtoCollectionDeserializer
		implements JsonDeserializer<ArcGisServerPropertiesDtoCollection> {

	@Override
	public ArcGisServerPropertiesDtoCollection deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Gson passes in the element for the registered collection type, and it must be a JSON
		// array or getAsJsonArray throws.
		return processDtoColl(json.getAsJsonArray());
	}

	private static ArcGisServerPropertiesDtoCollection processDtoColl(final JsonArray jsonColl) {
		final ArcGisServerPropertiesDtoCollection dtoColl = new ArcGisServerPropertiesDtoCollection();
		for (final JsonElement agsProp : jsonColl) {
			// The DTO stays null when the url is blank, and that null is still added below, so the
			// collection's size always equals the array's size.
			ArcGisServerPropertyDto dto = null;

			final JsonObject agsPropObject = agsProp.getAsJsonObject();

			String url = agsPropObject.get("url").getAsString();
			if (StringUtils.isNotBlank(url)) {
				// Only non-blank urls get the protocol prefix, so a blank value is never turned
				// into a bare protocol string.
				url = ConnectionUtil.prependHttpIfNoProtocolFound(url);
			}
			final String username = agsPropObject.get("username").getAsString();
			final String pwd = agsPropObject.get("pwd").getAsString();

			if (StringUtils.isNotBlank(url)) {
				dto = new ArcGisServerPropertyDto(url);
				// Credentials are stored only as a pair: username "admin" with an empty pwd yields
				// a DTO that holds the url alone.
				if (StringUtils.isNotBlank(username) && StringUtils.isNotBlank(pwd)) {
					dto.setUsername(username);
					// The plain pwd read from JSON is encrypted here, so the DTO never receives it
					// unencrypted.
					dto.setEncryptedPassword(WebOfficePasswordSecurity.encrypt(pwd));
				}
			}
			dtoColl.add(dto);
		}
		return dtoColl;
	}
}
