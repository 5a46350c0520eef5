/*
 * Stand-in for the outside configuration metadata API, which no registry serves: only the members
 * that the project calls.
 */
package at.gv.egiz.components.configuration.meta.api;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;

import java.util.List;

/**
 * Values and their description, read together.
 */
public interface MetadataConfiguration {

  /** @return the description of the entry, null when nothing describes it */
  Metadata getMetadata(String id) throws ConfigurationException;

  List<Metadata> getBaseElements(String base) throws ConfigurationException;

  List<Metadata> getElementsOfGroup(String group) throws ConfigurationException;

  List<Metadata> getElementsOfList(String list) throws ConfigurationException;

  /** @return the values */
  Configuration getLowLevelConfiguration();

  /** @return the description */
  Configuration getLowLevelMetaConfiguration();
}
