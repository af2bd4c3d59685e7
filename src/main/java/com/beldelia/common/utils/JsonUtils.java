package com.beldelia.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Builds JSON object text from maps; error gives {"success":false,"error":message}.
 */
public class JsonUtils
{
/**
 * An ObjectMapper can be shared across threads once configured, so there is one instance.
 */
public static final ObjectMapper mapper=new ObjectMapper();

public static String error(String message)
	{
	Map<String,Object> map=new LinkedHashMap<String,Object>();
	map.put("success",false);
	map.put("error",message);
	return fromMap(map);
	}

public static String fromMap(Map<String,Object> map)
	{
	// If writing fails, error runs, which calls back here with a plain two-entry map.
	try { return mapper.writeValueAsString(map); }
	catch (Exception ex) { return error(ex.getMessage()); }
	}

/**
 * Adds the success flag to a copy of the map.
 */
public static String fromStringMap(Map<String,Object> map,boolean success)
	{
	// The caller's map is left unchanged; a success key already present is overwritten in place.
	Map<String,Object> copy=new LinkedHashMap<String,Object>(map);
	copy.put("success",success);
	return fromMap(copy);
	}

}
