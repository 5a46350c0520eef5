/*
 * Stand-in for the outside configuration metadata API, which no registry serves: only the members
 * that the project calls.
 */
package at.gv.egiz.components.configuration.meta.api;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;

import java.util.List;
import java.util.Map;

/**
 * A pluggable configuration module, found with java.util.ServiceLoader.
 */
public interface ConfigurationModul {

  List<SchemaEntry> getSchemas();

  String getName();

  /** Public ids of this module's entries begin with this prefix. */
  String getPrefix();

  Configuration getConfigurationAccess();

  MetadataConfiguration getMetadataConfiguration();

  void storeChanges(Map<String, String> changed, Map<String, String> added, List<String> deleted)
      throws ConfigurationStorageException;

  /** @return the identifier of a new element of the list arrayId */
  String buildArrayIdentifier(String arrayId, int refCounter, Map<String, String> properties)
      throws ConfigurationException;
}
