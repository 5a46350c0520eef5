package at.gv.egiz.components.configuration.spring.services;

import at.gv.egiz.components.configuration.api.ConfigurationException;

import com.fasterxml.jackson.databind.JsonNode;

public interface JsonGenerationService {


	/**
	 * get the root object which contains all fields for a special type
	 */
	JsonNode getRootObject(String identifier) throws ConfigurationException;

	/**
	 * get a single value in a json array
	 */
	JsonNode getValue(String internalId) throws ConfigurationException;
	

	/**
	 * Unlike the other lookups, declares no ConfigurationException, so failures here can only
	 * surface unchecked.
	 */
	JsonNode getTypeArray(String typeId);
	
	JsonNode getRootValuesArray(String internalId) throws ConfigurationException;

}
