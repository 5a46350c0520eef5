/*
 * Collects pending edits for one configuration module in three collections (changed key/value
 * pairs, added key/value pairs and deleted keys), then hands them to that module in one call.
 * Callers fill the collections through the references the getters return, so the module sees
 * whatever was put in before storeChanges runs.
 */
package at.gv.egiz.components.configuration.spring.meta;

import at.gv.egiz.components.configuration.meta.api.ConfigurationModul;
import at.gv.egiz.components.configuration.meta.api.ConfigurationStorageException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleChanges {

	/**
	 * Module that receives the collected edits; fixed at construction.
	 */
	private ConfigurationModul modul;
	private Map<String, String> changed;
	private List<String> deleted;
	private Map<String, String> added;

	public ModuleChanges(ConfigurationModul modul) {
		this.modul = modul;
		this.changed = new HashMap<String, String>();
		this.added = new HashMap<String, String>();
		this.deleted = new ArrayList<String>();
	}

	/**
	 * Passes the current changed, added and deleted collections unchanged to the module's own
	 * storeChanges and propagates its storage exception.
	 */
	public void storeChanges() throws ConfigurationStorageException {
		getModul().storeChanges(getChanged(), getAdded(), getDeleted());
	}

	public synchronized ConfigurationModul getModul() {
		return modul;
	}

	public synchronized Map<String, String> getChanged() {
		return changed;
	}

	public synchronized List<String> getDeleted() {
		return deleted;
	}

	public synchronized Map<String, String> getAdded() {
		return added;
	}
}
