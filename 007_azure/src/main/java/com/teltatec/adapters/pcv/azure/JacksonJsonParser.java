/*
 * Reads JSON text into a map, with nested objects as maps and arrays as lists.
 */
package com.teltatec.adapters.pcv.azure;

import com.teltatec.adapters.pcv.azure.shade.com.fasterxml.jackson.core.type.TypeReference;
import com.teltatec.adapters.pcv.azure.shade.com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * {@link JsonParser} over Jackson.
 */
public class JacksonJsonParser implements JsonParser {

	/**
	 * A configured ObjectMapper is thread-safe, so one instance serves every call.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public Map<String, Object> parseObject(final String json) throws IOException {
		return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
		});
	}

}
