/*
 * Handles JSON Schema strings. Reading fetches the string under the joined key and returns it as a
 * JSON text node. Storing records the node's text as a pending change under the same key.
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

@Service("stringNodeConstructor")
public class StringNodeConstructor extends BaseNodeConstructor {

	
	private static final Logger logger = LoggerFactory.getLogger(StringNodeConstructor.class);
	
	@Override
	public JsonNode getNode(String parentConfigID, String nodeName, JsonNode schemaNode, MetadataConfiguration configuration)
			throws ConfigurationException {
		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Configuration ID {}", configID);
		
		// An empty nodeName, as array elements pass, uses the parent ID itself as the key.
		String value = configuration.getLowLevelConfiguration().getStringValue(configID);
		
		return JsonNodeFactory.instance.textNode(value);
	}


	@Override
	public String getType() {
		return JSON_SCHEMA_TYPE_STRING;
	}


	@Override
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node, Map<String, String> changes,
			List<String> delete) throws ConfigurationException {
		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("String Configuration ID {}", configID);
		
		// asText returns a text node's string as it is. The value is only collected in changes,
		// and a later put for the same key replaces it.
		String value = node.asText();
		logger.trace("setting {} to {}", configID, value);
		
		changes.put(configID, value);
		
	}


}
