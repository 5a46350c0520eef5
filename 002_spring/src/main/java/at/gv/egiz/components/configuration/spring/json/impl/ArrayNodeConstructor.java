/*
 * Maps a JSON array to numbered configuration keys and back. Reading finds all keys below the
 * array's ID, collapses them to one ID per element and sorts them. It then asks the NodeBuilder to
 * build each element from the items sub-schema. Storing walks the array and hands each element to
 * the NodeBuilder under its position index.
 */
package at.gv.egiz.components.configuration.spring.json.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("arrayNodeConstructor")
public class ArrayNodeConstructor extends BaseNodeConstructor {
	
	private static final Logger logger = LoggerFactory.getLogger(ArrayNodeConstructor.class);

	@Override
	public JsonNode getNode(String parentConfigID, String nodeName, JsonNode schemaNode, MetadataConfiguration configuration)
			throws ConfigurationException {
		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Object Configuration ID {}", configID);

		ArrayNode arrayNode = JsonNodeFactory.instance.arrayNode();

		// Every element is built with this same sub-schema, taken from the items entry.
		JsonNode subSchemaNode = schemaNode.get(PROPERTY_ITEMS);

		String arrayElementsSearchString = configID + "." + "*";

		String[] arrayElements =
				configuration.getLowLevelConfiguration().findConfigurationId(arrayElementsSearchString);
		
		// A set, because one element usually owns several keys. All element IDs start with
		// "configID.", so ordering by length and then by text returns the elements in index order.
		Set<String> uniqueArrayElements = new TreeSet<String>(
				Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));

		// reduce each matching key to its array element ID,
		// i.e. the part up to the separator following the array ID
		for (String arrayElement : arrayElements) {
			logger.trace("  checking array element {}", arrayElement);

			// Finds the dot that ends the element segment, searching from just past configID and
			// its separator. For configID a.list and key a.list.0.name the search starts at 7 and
			// finds 8, giving element ID a.list.0. The key a.list.1 has no further dot, so the
			// search returns -1 and the key is kept whole.
			int nextSeperatorIndex = arrayElement.indexOf(".", configID.length() + 1);
			logger.trace("  array element idx {}", nextSeperatorIndex);
			if (nextSeperatorIndex > 0) {
				
				String extractedArrayElement = arrayElement.substring(0, nextSeperatorIndex);
				logger.trace("  array element found {}", extractedArrayElement);
				uniqueArrayElements.add(extractedArrayElement);
			} else {
				uniqueArrayElements.add(arrayElement);
			}
		}
		
		Iterator<String> arrayElement = uniqueArrayElements.iterator();
		
		while (arrayElement.hasNext()) {
			
			String parentElementID = arrayElement.next();
			
			logger.debug("Array Element ID: {}", parentElementID);
		
			// An empty name makes buildPropertyKey return the element ID unchanged, so the
			// element's own keys are looked up directly below it. If no keys match, the result is
			// an empty array.
			JsonNode valueNode = nodeBuilder.getNode(parentElementID, "", subSchemaNode, configuration);
			arrayNode.add(valueNode);
		}
		
		
		return arrayNode;
	}

	@Override
	public String getType() {
		return JSON_SCHEMA_TYPE_ARRAY;
	}

	@Override
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node, Map<String, String> changes,
			List<String> delete) throws ConfigurationException {

		String configID = buildPropertyKey(parentConfigID, nodeName);
		
		logger.trace("Array Configuration ID {}", configID);

		// Only an array can be flattened here; any other node type throws and stops the whole
		// store.
		if (!node.isArray()) {
			throw new ConfigurationException("node is not an array");
		}		

		JsonNode subSchemaNode = schemaNode.get(PROPERTY_ITEMS);

		ArrayNode arrayNode = (ArrayNode) node;
		
		Iterator<JsonNode> jsonNodeIterator = arrayNode.iterator();
		
		// Indices come from each element's position in the incoming array, starting at 0. Three
		// elements are stored under configID.0, configID.1 and configID.2, whatever IDs they had
		// when they were read.
		int idx = 0;
		while (jsonNodeIterator.hasNext()) {
			
			JsonNode jsonNode = jsonNodeIterator.next();
			
			nodeBuilder.storeNode(configID, String.valueOf(idx), subSchemaNode, jsonNode, changes, delete);
			idx++;
		}

	}

}
