/*
 * Handles JSON Schema booleans. Reading fetches the boolean stored under the joined key and wraps
 * it as a JSON boolean node. Storing records the node's text form as a pending change under the
 * same key.
 */
package at.gv.egiz.components.configuration.spring.json.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("booleanNodeConstructor")
public class BooleanNodeConstructor extends BaseNodeConstructor {
	
	private static final Logger logger = LoggerFactory.getLogger(BooleanNodeConstructor.class);

	@Override
	public JsonNode getNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, MetadataConfiguration configuration)
			throws ConfigurationException {

		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Boolean Configuration ID {}", configID);

		// The key comes from buildPropertyKey, so with an empty nodeName the parent ID itself is
		// read.
		boolean value = configuration.getLowLevelConfiguration().getBooleanValue(configID);

		return JsonNodeFactory.instance.booleanNode(value);
	}

	@Override
	public String getType() {
		return JSON_SCHEMA_TYPE_BOOLEAN;
	}

	@Override
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node, Map<String, String> changes,
			List<String> delete) throws ConfigurationException {

		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Boolean Configuration ID {}", configID);

		// asText turns a boolean node into true or false, the text form that the changes map
		// holds.
		String value = node.asText();
		logger.trace("setting {} to {}", configID, value);
		
		// A later put for the same key overwrites this entry, and nothing is written to
		// configuration here.
		changes.put(configID, value);
	}

}
