package com.beldelia.common.srjson;

/**
 * The root object of a JSON answer.
 */
public class SRJson extends SRJsonNode {

	/**
	 * Adds the node under its own name.
	 */
	public SRJson add(SRJsonNode node) {
		// A node with a name already in use replaces that field and keeps its first position.
		add(node.name, node);
		return this;
	}

	public SRJsonNode addArray(String key) {
		SRJsonNode array = new SRJsonNode(key).asArray();
		add(array);
		return array;
	}

	/**
	 * Gives the same shape as JsonUtils.error.
	 */
	public static SRJson error(String message) {
		SRJson json = new SRJson();
		json.add("success", false);
		json.add("error", message);
		return json;
	}
}
