package com.beldelia.common.srjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.beldelia.common.utils.JsonUtils;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * One JSON object, or an array once asArray is called. The text is made only in toString, so a
 * node can still change after it was added to its parent.
 */
public class SRJsonNode {
	public String name = "";
	private LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
	private List<SRJsonNode> items = null;

	public SRJsonNode() {
	}

	public SRJsonNode(String name) {
		this.name = name;
	}

	/**
	 * A repeated key replaces the earlier value but keeps its place.
	 */
	public SRJsonNode add(String key, Object value) {
		fields.put(key, value);
		return this;
	}

	/**
	 * From here on the node is written as its items, and its fields are left out.
	 */
	public SRJsonNode asArray() {
		if (items == null)
			items = new ArrayList<>();
		return this;
	}

	public SRJsonNode addToArray(SRJsonNode node) {
		asArray().items.add(node);
		return this;
	}

	/**
	 * Jackson writes this value in place of the node, so name never appears in the output.
	 */
	@JsonValue
	public Object value() {
		return items == null ? fields : items;
	}

	@Override
	public String toString() {
		try {
			return JsonUtils.mapper.writeValueAsString(this);
		} catch (Exception e) {
			return JsonUtils.error(e.getMessage());
		}
	}
}
