package com.beldelia.common.utils;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Parses with the mapper shared in JsonUtils.
 */
public class Jackson
{

/**
 * Gives null for text that is not JSON, as a request's data need not be.
 */
public static JsonNode create(String text)
	{
	try { return JsonUtils.mapper.readTree(text); } catch (Exception ex) { return null; }
	}

}
