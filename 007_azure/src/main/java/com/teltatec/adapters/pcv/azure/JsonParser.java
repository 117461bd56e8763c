package com.teltatec.adapters.pcv.azure;

import java.io.IOException;
import java.util.Map;

/**
 * Reads a JSON object into a map.
 */
public interface JsonParser {

	Map<String, Object> parseObject(String json) throws IOException;

}
