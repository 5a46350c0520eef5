/*
 * Contract for one handler per JSON Schema type: getType names the type, getNode reads
 * configuration keys into JSON, and storeNode flattens JSON back into dotted keys.
 */
package at.gv.egiz.components.configuration.spring.json;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.meta.api.MetadataConstants;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

public interface NodeConstructor extends MetadataConstants, JsonConstants {

	public String getType();

	public JsonNode getNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, MetadataConfiguration configuration) throws ConfigurationException;

	/**
	 * Storing only fills the changes map and delete list passed in by the caller; it writes no
	 * configuration itself.
	 */
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node, Map<String, String> changes,
			List<String> delete) throws ConfigurationException;

}
