/*
 * Builds a UrlMappingDtoCollection from a JSON object that holds a urlType enum name and a
 * mappings array. An element with from and fromPath becomes a full mapping with normalized values,
 * credentials, user actions and an optional UMDB service type. Otherwise, an element with to and
 * toPath becomes a target-only mapping. Elements with neither pair are dropped. Both kept shapes
 * need the optional and fileType members. A selected credential is resolved against the element's
 * list of credential options.
 */
package com.tormerel.weboffice.migration.util.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.dto.mapping.UrlMappingDto;
import com.tormerel.weboffice.migration.dto.mapping.UserActionDto;
import com.tormerel.weboffice.migration.dto.mapping.UserActionType;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlTypeUmdb;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.tuple.Pair;

public class UrlMappingDtoCollectionDeserializer implements JsonDeserializer<UrlMappingDtoCollection> {

	@Override
	public UrlMappingDtoCollection deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		// The input must be a JSON object containing both the mappings and urlType members.
		return processDtoColl(json.getAsJsonObject());
	}

	private static UrlMappingDtoCollection processDtoColl(final JsonObject jsonColl) {
		final JsonArray mappingsArray = jsonColl.get("mappings")
				.getAsJsonArray();
		final UrlType urlType = UrlType
				.valueOf(jsonColl.get("urlType").getAsString());
		final UrlMappingDtoCollection dtoColl = new UrlMappingDtoCollection(urlType);

		for (final JsonElement urlMappingPair : mappingsArray) {
			final JsonObject urlObject = urlMappingPair.getAsJsonObject();

			// These two members are used only together, through getIdPair, which returns null
			// unless both are present.
			final JsonElement idJson = urlObject.get("id");
			final JsonElement idKeyJson = urlObject.get("idKey");

			final JsonElement fromUrlJson = urlObject.get("from");
			final JsonElement fromPathUrlJson = urlObject
					.get("fromPath");
			final JsonElement fromNormUrlJson = urlObject.get("fromNormalized");
			final JsonElement fromNormPathJson = urlObject
					.get("fromPathNormalized");

			final JsonElement toUrlJson = urlObject.get("to");
			final JsonElement toPathUrlJson = urlObject.get("toPath");
			final JsonElement toNormPathJson = urlObject.get("toPathNormalized");
			final JsonElement toPathUsernameJson = urlObject.get("toPathUsername");
			final JsonElement toPathPasswordJson = urlObject.get("toPathPassword");

			final JsonElement optionalJson = urlObject.get("optional");

			final JsonElement agsCredentialsJson = urlObject
					.get("toSelectedCredential");

			final JsonElement agsCredentialOptionsJson = urlObject
					.get("toSelectCredentialOptions");

			final JsonElement umdbServiceTypeJson = urlObject
					.get("umdbServiceType");

			final JsonElement userActionsJson = urlObject
					.get("userActions");

			// if there is data for a "from" value put it into the model for mapping
			if (fromUrlJson != null && fromPathUrlJson != null) {
				// In this branch optional must be present, because getAsBoolean is called on the
				// member without a null check.
				final UrlMappingDto mapping = new UrlMappingDto(getIdPair(idJson, idKeyJson),
						fromUrlJson.getAsString(), fromPathUrlJson.getAsString(),
						optionalJson.getAsBoolean());

				// The fileType member is required here and in the target-only branch below.
				mapping.setFileType(FileType.get(urlObject.get("fileType").getAsString()));

				if (toUrlJson != null) {
					mapping.setTo(toUrlJson.getAsString());
				}
				if (toPathUrlJson != null) {
					mapping.setToPath(toPathUrlJson.getAsString());
				}
				if (fromNormUrlJson != null) {
					mapping.setFromNormalized(fromNormUrlJson.getAsString());
				}
				if (fromNormPathJson != null) {
					mapping.setFromPathNormalized(fromNormPathJson.getAsString());
				}
				if (toNormPathJson != null) {
					mapping.setToPathNormalized(toNormPathJson.getAsString());
				}
				if (toPathUsernameJson != null) {
					mapping.setToPathUsername(toPathUsernameJson.getAsString());
				}
				if (toPathPasswordJson != null) {
					mapping.setToPathPassword(toPathPasswordJson.getAsString());
				}

				// This is null when there are no options, no selection, or no option equal to the
				// selection.
				mapping.setToSelectedCredential(
						getSelectedAgsServerProperty(agsCredentialOptionsJson, agsCredentialsJson));

				// User actions are read only in this branch; target-only mappings get none.
				mapping.addUserActions(getUserActions(userActionsJson));

				if (umdbServiceTypeJson != null) {
					// The UMDB service type is set only when the member is present, and only for
					// mappings that have a from value.
					mapping.setUmdbServiceType(UrlTypeUmdb.get(umdbServiceTypeJson.getAsString()));
				}

				dtoColl.add(mapping);
			} else if (toUrlJson != null && toPathUrlJson != null) {
				// The five-argument constructor is used with the first two arguments null. The
				// fromNormalized, fromPathNormalized, user action and UMDB members are not read in
				// this branch.
				final UrlMappingDto mapping = new UrlMappingDto(null, null, toUrlJson.getAsString(),
						toPathUrlJson.getAsString(), optionalJson.getAsBoolean());
				mapping.setFileType(FileType.get(urlObject.get("fileType").getAsString()));

				if (toNormPathJson != null) {
					mapping.setToPathNormalized(toNormPathJson.getAsString());
				}
				if (toPathUsernameJson != null) {
					mapping.setToPathUsername(toPathUsernameJson.getAsString());
				}
				if (toPathPasswordJson != null) {
					mapping.setToPathPassword(toPathPasswordJson.getAsString());
				}

				mapping.setToSelectedCredential(
						getSelectedAgsServerProperty(agsCredentialOptionsJson, agsCredentialsJson));

				dtoColl.add(mapping);
			}
		}

		return dtoColl;
	}

	private static ArcGisServerPropertyDto getSelectedAgsServerProperty(
			final JsonElement agsCredentialOptionsJson, final JsonElement agsCredentialsJson) {
		if (agsCredentialOptionsJson != null) {
			final JsonArray credentialOptions = agsCredentialOptionsJson.getAsJsonArray();
			// The TreeSet orders and de-duplicates options by ArcGisServerPropertyDto's
			// comparison, so two options that compare equal keep only one entry.
			final SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions = new TreeSet<ArcGisServerPropertyDto>();
			for (final JsonElement credOpt : credentialOptions) {
				final JsonObject credOptObject = credOpt.getAsJsonObject();
				final String url = credOptObject.get("url").getAsString();
				final String username = credOptObject.get("username").getAsString();
				final String pwd = credOptObject.get("password").getAsString();
				final ArcGisServerPropertyDto dto = new ArcGisServerPropertyDto(url);
				dto.setUsername(username);
				// The password string is passed to setEncryptedPassword as read, without calling
				// encrypt.
				dto.setEncryptedPassword(pwd);
				toSelectCredentialOptions.add(dto);
			}

			if (agsCredentialsJson != null) {
				final JsonObject selectedCred = agsCredentialsJson.getAsJsonObject();
				// The selection is built from url and username only. The loop then returns the
				// matching option instance, which is the one carrying the password.
				final ArcGisServerPropertyDto selectedDto = new ArcGisServerPropertyDto(
						selectedCred.get("url").getAsString());
				selectedDto.setUsername(selectedCred.get("username").getAsString());

				for (final ArcGisServerPropertyDto prop : toSelectCredentialOptions) {
					if (prop.equals(selectedDto)) {
						return prop;
					}
				}
			}
		}

		return null;
	}

	private static Set<UserActionDto> getUserActions(final JsonElement userActionsJson) {
		// This is an empty set when the member is absent. Duplicate actions collapse according to
		// UserActionDto's equality.
		final Set<UserActionDto> coll = new HashSet<UserActionDto>();
		if (userActionsJson != null) {
			final JsonArray actionsArray = userActionsJson.getAsJsonArray();
			for (final JsonElement action : actionsArray) {
				final JsonObject actionObject = action.getAsJsonObject();
				final UserActionType type = UserActionType.get(actionObject.get("type").getAsString());
				final UserActionDto userActionDto = new UserActionDto(type);
				// Each action object must contain type, active, attributeNameId and an
				// xPathRefColl array.
				userActionDto.setActive(actionObject.get("active").getAsBoolean());
				userActionDto.setAttributeNameId(actionObject.get("attributeNameId").getAsString());

				final JsonArray xPathRefArrayJson = actionObject.get("xPathRefColl").getAsJsonArray();
				for (int i = 0; i < xPathRefArrayJson.size(); i++) {
					final JsonElement element = xPathRefArrayJson.get(i);
					// The references are added in array order, each read with getAsString.
					userActionDto.addxPathRef(element.getAsString());
				}

				coll.add(userActionDto);
			}
		}

		return coll;
	}

	/**
	 * Both members are required. For example, id 7 with idKey "layer" gives the pair ("layer", 7),
	 * and id must be readable as an int.
	 */
	private static Pair<String, Integer> getIdPair(final JsonElement idJson, final JsonElement idKeyJson) {
		if (idJson != null && idKeyJson != null) {
			return Pair.of(idKeyJson.getAsString(), idJson.getAsInt());
		} else {
			return null;
		}

	}
}
