/*
 * Persists edited JSON elements, given as separate arrays of changed, added and deleted elements.
 */
package at.gv.egiz.components.configuration.spring.services;

import at.gv.egiz.components.configuration.meta.api.ConfigurationStorageException;

import com.fasterxml.jackson.databind.node.ArrayNode;

public interface JsonStorageService {
	

	void storeData(ArrayNode changedElements, ArrayNode addedElements, ArrayNode deletedElements) throws ConfigurationStorageException;
}
