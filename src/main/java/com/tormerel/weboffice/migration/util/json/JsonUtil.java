/*
 * Static Gson helpers that write DTOs and maps to JSON, read values and configuration collections
 * back from JSON strings, and log both directions at trace level with password values masked.
 * All of them use one shared static Gson, which includes only @Expose fields and pretty-prints.
 * It is built with the collection deserializers once, when the class loads.
 */
package com.tormerel.weboffice.migration.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.dto.collection.ArcGisServerPropertiesDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.CollectionDto;
import com.tormerel.weboffice.migration.dto.collection.FileTypePropertiesDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.UrlMappingDtoCollection;
import com.tormerel.weboffice.migration.dto.collection.UrlRestServiceDtoCollection;
import com.tormerel.weboffice.migration.dto.config.MigrationConfigurationDto;
import com.tormerel.weboffice.migration.dto.file.AppConfigFileDto;
import com.tormerel.weboffice.migration.dto.file.DumpFileDto;
import com.tormerel.weboffice.migration.dto.file.ProjectFileDto;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to handle JSON.
 *
 */
public final class JsonUtil {

	/** Logger. */
	private static Logger log = LoggerFactory.getLogger(JsonUtil.class);

	/**
	 * Applied line by line in maskPasswords, where capture group 1 is everything after the key's
	 * colon. For example, the line `  "pwd": "secret",` matches the second pattern and is logged
	 * as `  "pwd": "***"`.
	 */
	private static final Collection<Pattern> jsonPasswordStringPatterns = new ArrayList<Pattern>(2);

	public static final String JSON_MIME_TYPE = "text/x-json";

	/**
	 * Built once in the static block, with the type adapters of the deserialize helpers, and
	 * shared by every call, since a Gson instance is thread-safe.
	 */
	private static Gson gson = null;
	static {
		// Because of excludeFieldsWithoutExposeAnnotation, DTO fields without @Expose are neither
		// written nor read. Pretty printing puts each key on its own line, which the line-based
		// password masking relies on.
		gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting()
				.registerTypeAdapter(UrlMappingDtoCollection.class, new UrlMappingDtoCollectionDeserializer())
				.registerTypeAdapter(UrlRestServiceDtoCollection.class, new UrlRestServiceDtoCollectionDeserializer())
				.registerTypeAdapter(FileTypePropertiesDtoCollection.class, new FileTypePropertyDtoCollectionDeserializer())
				.registerTypeAdapter(ArcGisServerPropertiesDtoCollection.class, new ArcGisServerPropertyDtoCollectionDeserializer())
				.create();

		jsonPasswordStringPatterns.add(Pattern.compile(".*\"password\":(.+)"));
		jsonPasswordStringPatterns.add(Pattern.compile(".*\"pwd\":(.+)"));
	}

	/**
	 * Private default constructor.
	 */
	private JsonUtil() {
	}

	/*
	 * Serializer
	 */

	/**
	 * Serialize the given <code>dto</code>.
	 *
	 * @param dto
	 *            the dto to serialize
	 *
	 * @return the serialized <code>dto</code>
	 */
	public static <T extends SerializableJson> String serialize(final T dto) {
		final String jsonString = gson.toJson(dto);
		logToJson(dto.getClass(), jsonString);
		return jsonString;
	}

	/**
	 * Serialize the given <code>map</code>.
	 *
	 * @param map
	 *            the map to serialize
	 *
	 * @return the serialized <code>map</code>
	 */
	public static String serialize(final Map<?, ?> map) {
		final String jsonMap = gson.toJson(map);
		logToJson(map.getClass(), jsonMap);
		return jsonMap;
	}

	public static String serializeDumps(final CollectionDto<DumpFileDto> dtoCollection) {
		// A null collection yields an empty string rather than the JSON literal null. The two
		// methods below follow the same rule.
		return dtoCollection != null ? toJson(DumpFileDto.class, dtoCollection) : "";
	}

	public static String serializeProjects(final CollectionDto<ProjectFileDto> dtoCollection) {
		return dtoCollection != null ? toJson(ProjectFileDto.class, dtoCollection) : "";
	}

	public static String serializeAppConfigs(final CollectionDto<AppConfigFileDto> dtoCollection) {
		return dtoCollection != null ? toJson(AppConfigFileDto.class, dtoCollection) : "";
	}

	/*
	 * Deserializer
	 */

	/**
	 * Deserialize the given JSON <code>jsonData</code> for the given JSON <code>elementName</code>, whereas the given
	 * <code>jsonData</code> is a string formatted by the defined JSON pattern.
	 *
	 * @param jsonData
	 *            the JSON data
	 * @param elementName
	 *            the element name to search for inside the JSON data
	 *
	 * @return the deserialized data
	 */
	public static String deserialize(final String jsonData, final String elementName) {
		// Blank input returns "" without parsing, so null and whitespace-only strings never reach
		// the parser.
		if (StringUtils.isBlank(jsonData) || StringUtils.isBlank(elementName)) {
			return "";
		}

		final JsonParser parser = new JsonParser();
		// The cast requires the top-level JSON value to be an object; a top-level array fails with
		// ClassCastException.
		final JsonObject o = (JsonObject) parser.parse(jsonData);
		String result = "";

		final JsonElement element = o.get(elementName);
		if (element != null) {
			// A missing member leaves the result as "". A present member must be readable as a
			// string, so a number such as 42 comes back as "42".
			result = element.getAsString();
		}

		return result;
	}

	/**
	 * Deserialize the given JSON <code>jsonData</code> for the given JSON <code>elementName</code>, whereas the
	 * element <code>elementName</code> is an object inside the <code>jsonData</code>.
	 *
	 * @param jsonData
	 *            the JSON data
	 * @param elementName
	 *            the object element name to search for inside the JSON data
	 * @param subElementName
	 *            the element name to search for inside the elementName
	 *
	 * @return the deserialized data
	 */
	public static String deserialize(final String jsonData, final String elementName,
			final String subElementName) {
		// Blank input and a missing outer element both produce null here, and both end up
		// returning "" to the caller.
		final JsonObject jsonSubObject = jsonObjectFromJsonObjectString(jsonData, elementName);

		if (jsonSubObject == null) {
			return "";
		}

		final JsonElement jsonElement = jsonSubObject.get(subElementName);
		if (jsonElement == null) {
			return "";
		}

		return jsonElement.getAsString();
	}

	/**
	 * Retrieves a list of object elements from a JSON string.
	 *
	 * @param jsonData
	 *            The string to retrieve JSON elements from.
	 * @param elementName
	 *            The element to lookup in the {@code jsonData} string.
	 * @return A list of values for child object name elements found in the {@code jsonData}.
	 */
	public static List<String> deserializeArray(final String jsonData, final String elementName) {
		// This method has no blank guard. jsonData must parse to an object and elementName must
		// name an array member, otherwise the lookup or getAsJsonArray throws.
		final JsonParser parser = new JsonParser();
		final JsonObject o = (JsonObject) parser.parse(jsonData);

		final JsonArray array = o.get(elementName).getAsJsonArray();
		final List<String> result = new ArrayList<String>();
		for (final JsonElement arrayElement : array) {
			// Each item is converted with getAsString, so the numeric array [1, 2] becomes the
			// strings "1" and "2".
			result.add(arrayElement.getAsString());
		}
		return result;
	}

	public static UrlMappingDtoCollection deserializeUserUrlMappings(final String jsonData, final UrlType urlType) {
		final JsonParser parser = new JsonParser();
		final JsonObject o = (JsonObject) parser.parse(jsonData);
		// The member is looked up by the enum's toString value. Its subtree must be an object
		// containing the urlType and mappings members expected by
		// UrlMappingDtoCollectionDeserializer.
		final JsonElement e = o.get(urlType.toString());

		final UrlMappingDtoCollection mappings = gson.fromJson(e.toString(), UrlMappingDtoCollection.class);
		// The complete input jsonData is logged, not only the subtree that was parsed.
		logFromJson(jsonData, mappings.getClass());

		return mappings;
	}

	public static UrlRestServiceDtoCollection deserializeUrlRestServices(final String jsonData) {
		// The whole string must be a JSON object containing a services array, which is read by
		// UrlRestServiceDtoCollectionDeserializer.
		final UrlRestServiceDtoCollection coll = gson.fromJson(jsonData, UrlRestServiceDtoCollection.class);
		logFromJson(jsonData, coll.getClass());

		return coll;
	}

	public static MigrationConfigurationDto deserializeUserMigrationConfiguration(final String jsonData) {
		// The two helpers each parse jsonData separately. The input needs a configurations array
		// and an agsProperties array; if either member is missing, the lookup returns null and the
		// following toString call throws.
		final FileTypePropertiesDtoCollection fileTypeProperties = deserializeFileTypeProperties(jsonData);
		final ArcGisServerPropertiesDtoCollection agsProperties = deserializeAgsProperties(jsonData);

		final MigrationConfigurationDto dto = new MigrationConfigurationDto(fileTypeProperties,
				agsProperties);

		return dto;
	}

	public static String toPrettyPrint(final String json) {
		if (StringUtils.isBlank(json)) {
			// Blank input is returned unchanged, so null stays null. Anything else is re-parsed
			// and re-emitted through the pretty-printing builder.
			return json;
		}
		final JsonElement je = new JsonParser().parse(json);
		return gson.toJson(je);
	}

	/*
	 * Deserialize helper
	 */

	private static FileTypePropertiesDtoCollection deserializeFileTypeProperties(final String jsonData) {
		final JsonParser parser = new JsonParser();
		final JsonObject o = (JsonObject) parser.parse(jsonData);
		final JsonElement e = o.get("configurations");

		// The configurations subtree is serialized back to a string and parsed again, so that the
		// registered collection adapter handles it.
		return gson.fromJson(e.toString(), FileTypePropertiesDtoCollection.class);
	}

	private static ArcGisServerPropertiesDtoCollection deserializeAgsProperties(final String jsonData) {
		final JsonParser parser = new JsonParser();
		final JsonObject o = (JsonObject) parser.parse(jsonData);
		final JsonElement e = o.get("agsProperties");

		// The same round trip is used for agsProperties, which is handled by
		// ArcGisServerPropertyDtoCollectionDeserializer.
		return gson.fromJson(e.toString(), ArcGisServerPropertiesDtoCollection.class);
	}

	private static JsonObject jsonObjectFromJsonObjectString(final String jsonData, final String elementName) {
		if (StringUtils.isBlank(jsonData) || StringUtils.isBlank(elementName)) {
			return null;
		}

		final JsonParser parser = new JsonParser();
		final JsonObject o = (JsonObject) parser.parse(jsonData);
		final JsonElement e = o.get(elementName);

		// A missing element yields null. An element that is present but is not an object makes
		// getAsJsonObject throw.
		return e == null ? null : e.getAsJsonObject();
	}

	private static <T extends SerializableJson> String toJson(final Class<T> clazz,
			final CollectionDto<T> dtoCollection) {
		final String jsonDtoCollection = gson.toJson(dtoCollection);
		logToJson(dtoCollection.getClass(), jsonDtoCollection);
		return jsonDtoCollection;
	}

	private static void logToJson(final Class<?> clazz, final String json) {
		// Output is masked before logging, so serialized passwords under the keys password or pwd
		// appear as "***".
		log.trace(clazz.getSimpleName() + " [json]: " + maskPasswords(json));
	}

	private static void logFromJson(final String json, final Class<?> clazz) {
		try {
			// The input is re-indented by org.json with an indent of 2 so that each key sits on
			// its own line for masking. If the text is not a JSON object, the JSONException path
			// logs the masked raw string at warn level instead.
			log.trace(maskPasswords(new JSONObject(json).toString(2)) + " [java]: " + clazz.getSimpleName());
		} catch (final JSONException ignore) {
			log.warn("pretty print of json string failed: " + maskPasswords(json));
		}
	}

	/**
	 * Replaces the values of password keys line by line so they do not end up in the log.
	 */
	private static String maskPasswords(final String json) {
		if (json == null) {
			return null;
		}
		// A limit of -1 keeps trailing empty strings, so the join below restores exactly the
		// original line breaks, including a final newline.
		final String[] lines = json.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			// Both patterns are tried on every line. A line already masked by the first pattern
			// can still be matched by the second one if it also contains the other key.
			for (final Pattern pattern : jsonPasswordStringPatterns) {
				final Matcher matcher = pattern.matcher(lines[i]);
				if (matcher.matches()) {
					// Everything after the colon is replaced, including a trailing comma; the
					// masked text is only used for logging.
					lines[i] = lines[i].substring(0, matcher.start(1)) + " \"***\"";
				}
			}
		}
		return StringUtils.join(lines, "\n");
	}

}
