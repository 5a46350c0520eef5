/*
 * Maps a JSON object to configuration keys named after its schema fields. Reading walks the field
 * names under the schema's properties and asks the NodeBuilder to build each one below this
 * object's ID. Storing walks the same field list, hands present fields to the NodeBuilder and
 * queues a deletion pattern for each absent one. Payload fields that the schema does not list are
 * ignored in both directions.
 */
package at.gv.egiz.components.configuration.spring.json.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("objectNodeConstructor")
public class ObjectNodeConstructor extends BaseNodeConstructor {

	private static final Logger logger = LoggerFactory.getLogger(ObjectNodeConstructor.class);

	@Override
	public JsonNode getNode(String parentConfigID, String nodeName, JsonNode schemaNode, MetadataConfiguration configuration)
			throws ConfigurationException {
		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Object Configuration ID {}", configID);

		ObjectNode objectNode = JsonNodeFactory.instance.objectNode();
		
		// The schema must have a properties entry. The result holds exactly the schema's fields,
		// in the schema's order.
		JsonNode propertiesNode = schemaNode.get(PROPERTY_PROPERTIES);
		Iterator<String> fieldNamesIterator = propertiesNode.fieldNames();

		while (fieldNamesIterator.hasNext()) {
			String fieldName = fieldNamesIterator.next();

			JsonNode subSchemaNode = propertiesNode.get(fieldName);
			
			JsonNode valueNode = nodeBuilder.getNode(configID, fieldName, subSchemaNode, configuration);

			objectNode.set(fieldName, valueNode);
		}
		
		return objectNode;
	}

	@Override
	public String getType() {
		return JSON_SCHEMA_TYPE_OBJECT;
	}

	@Override
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node, Map<String, String> changes,
			List<String> delete) throws ConfigurationException {

		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		JsonNode propertiesNode = schemaNode.get(PROPERTY_PROPERTIES);
		
		Iterator<String> fieldNamesIterator = propertiesNode.fieldNames();

		while (fieldNamesIterator.hasNext()) {
			String fieldName = fieldNamesIterator.next();

			JsonNode subSchemaNode = propertiesNode.get(fieldName);
			
			// A field given as JSON null yields a NullNode, not Java null, so it is still passed
			// on to be stored.
			JsonNode subNode = node.get(fieldName);
			
			if (subNode != null) {
				nodeBuilder.storeNode(configID, fieldName, subSchemaNode, subNode, changes, delete);
			} else {
				// With a null delete list, absent fields are left as they are and only logged.
				if (delete != null) {
					// The wildcard is appended directly to the field key: for object app.db with a
					// missing user field, this adds app.db.user*.
					String subNodeName = buildPropertyKey(configID, fieldName) + "*";
					delete.add(subNodeName);
				} else {
					logger.debug("No deletion list!");
				}
			}
			
		}
	}

}
