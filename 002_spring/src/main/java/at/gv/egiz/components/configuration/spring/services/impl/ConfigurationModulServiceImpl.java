/*
 * Finds every ConfigurationModul on the classpath through the Java ServiceLoader once, in the
 * constructor, and indexes them into a list and lookup maps that the query methods then only read.
 * Each module's schemas are stored twice: as the raw JSON text by type name and as a parsed
 * Jackson tree. Lookups by prefix, name or type are plain map gets, while findModuleByID walks the
 * list in load order.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.meta.api.ConfigurationModul;
import at.gv.egiz.components.configuration.meta.api.SchemaEntry;
import at.gv.egiz.components.configuration.spring.services.ConfigurationModulService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("configurationModulService")
public class ConfigurationModulServiceImpl implements ConfigurationModulService {

	/**
	 * All modules in ServiceLoader order, including ones whose prefix or name repeats another.
	 */
	private List<ConfigurationModul> modules = new ArrayList<ConfigurationModul>();
	/**
	 * Type name to raw JSON schema text.
	 */
	private Map<String, String> typeMap = new HashMap<String, String>();
	/**
	 * Type name to parsed schema; lacks entries whose text failed to parse.
	 */
	private Map<String, JsonNode> typeSchemaMap = new HashMap<String, JsonNode>();
	/**
	 * Later modules with the same prefix replace earlier ones here, though both stay in the list.
	 */
	private Map<String, ConfigurationModul> prefixMap = new HashMap<String, ConfigurationModul>();
	private Map<String, ConfigurationModul> nameMap = new HashMap<String, ConfigurationModul>();
	private final static Logger logger = LoggerFactory.getLogger(ConfigurationModulServiceImpl.class);
	private ObjectMapper objectMapper = new ObjectMapper();

	public ConfigurationModulServiceImpl() {
		logger.info("ConfigurationModulService constructor");
		ServiceLoader<ConfigurationModul> loader = ServiceLoader.load(ConfigurationModul.class);
		Iterator<ConfigurationModul> it = loader.iterator();
		while (it.hasNext()) {
			ConfigurationModul configurationModul = it.next();
			logger.info("Loading config module: {}", configurationModul.getName());
			modules.add(configurationModul);
			prefixMap.put(configurationModul.getPrefix(), configurationModul);
			nameMap.put(configurationModul.getName(), configurationModul);
			Iterator<SchemaEntry> iterator = configurationModul.getSchemas().iterator();
			while (iterator.hasNext()) {
				SchemaEntry schemaEntry = iterator.next();
				// The raw text is stored before parsing, so a type whose schema fails to parse
				// still has a getSchemaType result while getJsonSchemaType returns null for it.
				typeMap.put(schemaEntry.typeName, schemaEntry.jsonSchema);
				try {
					JsonNode node = objectMapper.readTree(schemaEntry.jsonSchema);
					typeSchemaMap.put(schemaEntry.typeName, node);
				} catch (IOException e) {
					// A parse failure is only logged; loading goes on with the next schema and
					// module.
					logger.error("Failed to parse json Schema!", e);
				}
				logger.debug("Adding type: {}", schemaEntry.typeName);
			}
		}

	}

	@Override
	public List<ConfigurationModul> getRegisteredModules() {
		return modules;
	}

	@Override
	public String getSchemaType(String type) {
		return typeMap.get(type);
	}
	

	@Override
	public ConfigurationModul getModuleByPrefix(String prefix) {
		return prefixMap.get(prefix);
	}
	
	@Override
	public ConfigurationModul getModuleByName(String name) {
		return nameMap.get(name);
	}
	

	@Override
	public ConfigurationModul findModuleByID(String id) {
		// A null id returns null rather than reaching startsWith.
		if(id == null) {
			return null;
		}
		// First match in load order wins: with prefixes "cfg" and "cfg.user" in that order, the id
		// "cfg.user.1" resolves to the "cfg" module.
		Iterator<ConfigurationModul> it = modules.iterator();
		while (it.hasNext()) {
			ConfigurationModul configurationModul = it.next();
			if(id.startsWith(configurationModul.getPrefix())) {
				return configurationModul;
			}
		}
		return null;
	}

	@Override
	public JsonNode getJsonSchemaType(String type) {
		return typeSchemaMap.get(type);
	}

}
