/*
 * Dispatches reading and writing of JSON configuration nodes to a NodeConstructor chosen by the
 * schema node's "type" value. Spring injects every NodeConstructor bean, and afterPropertiesSet
 * indexes them by their type. storeNode and getNode both look up that index and delegate
 * unchanged, so the index must be filled before either is called.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.spring.json.JsonConstants;
import at.gv.egiz.components.configuration.spring.json.NodeBuilder;
import at.gv.egiz.components.configuration.spring.json.NodeConstructor;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value="nodeBuilder")
public class NodeConstructorServiceImpl implements NodeBuilder, InitializingBean, JsonConstants {

	@Autowired
	NodeConstructor[] nodeConstructors;
	
	/**
	 * Maps each type string to the constructor registered for it. It is filled only in
	 * afterPropertiesSet, so while it is empty every lookup fails with a ConfigurationException.
	 */
	private Map<String, NodeConstructor> constructorMap = new HashMap<>();
	
	private static final Logger logger = LoggerFactory.getLogger(NodeBuilder.class);
	
	@Override
	public void storeNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, JsonNode node,Map<String, String> changes, List<String> delete) throws ConfigurationException {
		logger.debug("building properties for '{}'", parentConfigID);
		// A schema without a type has nothing to dispatch on, so it is rejected before any lookup.
		if(!schemaNode.has(PROPERTY_TYPE)) {
			throw new ConfigurationException("No type property available in schema!");
		}
		JsonNode typeNode = schemaNode.get(PROPERTY_TYPE);
		String type = typeNode.textValue();
		// An unregistered type is rejected instead of being skipped, so the caller never gets
		// partial changes or delete entries. For example, if only "string" and "object" are
		// registered, "array" throws here.
		if(constructorMap.containsKey(type)) {
			constructorMap.get(type).storeNode(parentConfigID, nodeName, schemaNode, node, changes, delete);
		}else {
			throw new ConfigurationException("Cannot construct node of type " + type);
		}
	}

	@Override
	public JsonNode getNode(String parentConfigID, String nodeName,
			JsonNode schemaNode, MetadataConfiguration configuration)
			throws ConfigurationException {
		logger.debug("building node for parent '{}' / '{}'", parentConfigID, nodeName);
		if(!schemaNode.has(PROPERTY_TYPE)) {
			throw new ConfigurationException("No type property available in schema!");
		}
		JsonNode typeNode = schemaNode.get(PROPERTY_TYPE);
		String type = typeNode.textValue();
		if(constructorMap.containsKey(type)) {
			return constructorMap.get(type).getNode(parentConfigID, nodeName, schemaNode, configuration);
		}else {
			throw new ConfigurationException("Cannot construct node of type " + type);
		}
	}
	
	/**
	 * Spring calls this after nodeConstructors is injected. If two constructors report the same
	 * type, the one iterated later replaces the earlier one in the map.
	 */
	public void afterPropertiesSet() throws Exception {
		for(NodeConstructor nodeConstructor : nodeConstructors) {
			constructorMap.put(nodeConstructor.getType(), nodeConstructor);
		}
	}

}
