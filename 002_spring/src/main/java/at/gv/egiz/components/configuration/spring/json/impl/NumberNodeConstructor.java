/*
 * Handles JSON Schema numbers. Reading fetches the double under the joined key and returns it as a
 * numeric JSON node. Storing records the node's text as a pending change under the same key.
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

@Service("numberNodeConstructor")
public class NumberNodeConstructor extends BaseNodeConstructor {
	
	private static final Logger logger = LoggerFactory.getLogger(NumberNodeConstructor.class);

	@Override
	public JsonNode getNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, MetadataConfiguration configuration)
			throws ConfigurationException {
		
		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Double Configuration ID {}", configID);
		
		// The value is read as a double, so fractional values such as 1.5 survive the round trip
		// into JSON.
		double value = configuration.getLowLevelConfiguration().getDoubleValue(configID);
		
		return JsonNodeFactory.instance.numberNode(value);
	}

	@Override
	public String getType() {
		return JSON_SCHEMA_TYPE_NUMBER;
	}

	@Override
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node, Map<String, String> changes,
			List<String> delete) throws ConfigurationException {

		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Number Configuration ID {}", configID);

		// asText on a number node gives its decimal text, so 1.5 becomes 1.5. The value is only
		// collected in changes, not written.
		String value = node.asText();
		logger.trace("setting {} to {}", configID, value);
		
		changes.put(configID, value);
	}

}
