/*
 * Looks up configuration modules and the JSON schemas they declare, either by module prefix or
 * name or by schema type name.
 */
package at.gv.egiz.components.configuration.spring.services;

import at.gv.egiz.components.configuration.meta.api.ConfigurationModul;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

public interface ConfigurationModulService {
	List<ConfigurationModul> getRegisteredModules();
	
	/**
	 * get a schema by the type name
	 */
	String getSchemaType(String type);

	JsonNode getJsonSchemaType(String type);

	ConfigurationModul getModuleByPrefix(String prefix);
	
	ConfigurationModul getModuleByName(String name);

	/**
	 * Finds the module whose prefix an id begins with.
	 */
	ConfigurationModul findModuleByID(String id);

}
