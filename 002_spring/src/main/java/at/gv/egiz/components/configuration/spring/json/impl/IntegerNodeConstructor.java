/*
 * Handles JSON Schema integers. Reading fetches the long stored under the joined key and returns
 * it as a numeric JSON node. Storing records the node's decimal text as a pending change under the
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

@Service("integerNodeConstructor")
public class IntegerNodeConstructor extends BaseNodeConstructor {
	
	private static final Logger logger = LoggerFactory.getLogger(IntegerNodeConstructor.class);

	@Override
	public JsonNode getNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, MetadataConfiguration configuration)
			throws ConfigurationException {
		
		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Integer Configuration ID {}", configID);
		
		// The value is read as a long, so values beyond int range keep their full width.
		long value = configuration.getLowLevelConfiguration().getLongValue(configID);
		
		return JsonNodeFactory.instance.numberNode(value);
	}

	@Override
	public String getType() {
		return JSON_SCHEMA_TYPE_INTEGER;
	}

	@Override
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node, Map<String, String> changes,
			List<String> delete) throws ConfigurationException {

		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Integer Configuration ID {}", configID);

		// asText renders a number node in decimal; 42 becomes the string 42.
		String value = node.asText();
		logger.trace("setting {} to {}", configID, value);
		
		// The map is keyed by configuration ID, so the last value put for a key wins.
		changes.put(configID, value);
		
	}

}
