/*
 * Stand-in for the outside configuration metadata API, which no registry serves: only the members
 * that the project calls.
 */
package at.gv.egiz.components.configuration.meta.api.impl;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.Metadata;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;

import java.util.List;

/**
 * Forwards every call to the configuration it wraps.
 */
public class MetadataConfigurationDecorator implements MetadataConfiguration {

  private final MetadataConfiguration metadataConfiguration;

  public MetadataConfigurationDecorator(MetadataConfiguration metadataConfiguration) {
    this.metadataConfiguration = metadataConfiguration;
  }

  @Override
  public Metadata getMetadata(String id) throws ConfigurationException {
    return metadataConfiguration.getMetadata(id);
  }

  @Override
  public List<Metadata> getBaseElements(String base) throws ConfigurationException {
    return metadataConfiguration.getBaseElements(base);
  }

  @Override
  public List<Metadata> getElementsOfGroup(String group) throws ConfigurationException {
    return metadataConfiguration.getElementsOfGroup(group);
  }

  @Override
  public List<Metadata> getElementsOfList(String list) throws ConfigurationException {
    return metadataConfiguration.getElementsOfList(list);
  }

  @Override
  public Configuration getLowLevelConfiguration() {
    return metadataConfiguration.getLowLevelConfiguration();
  }

  @Override
  public Configuration getLowLevelMetaConfiguration() {
    return metadataConfiguration.getLowLevelMetaConfiguration();
  }
}
