/*
 * Callback that the node constructors use for every child node. Reading builds JSON for a
 * sub-schema from the configuration keys below parentConfigID. Storing flattens a JSON node into
 * key changes and deletion patterns.
 */
package at.gv.egiz.components.configuration.spring.json;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

public interface NodeBuilder {

	public JsonNode getNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, MetadataConfiguration configuration) throws ConfigurationException;
	
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node, Map<String, String> changes,
			List<String> delete) throws ConfigurationException;

}
