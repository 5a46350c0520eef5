/*
 * Stand-in for the outside configuration metadata API, which no registry serves: only the members
 * that the project calls.
 */
package at.gv.egiz.components.configuration.meta.api.impl;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.Metadata;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.meta.api.MetadataConstants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the descriptions from a meta configuration and the list markers from the value
 * configuration, in the key layout of MetadataConstants.
 */
public class BaseMetadataConfiguration implements MetadataConfiguration, MetadataConstants {

  private final Configuration configuration;

  private final Configuration metaConfiguration;

  public BaseMetadataConfiguration(Configuration configuration, Configuration metaConfiguration) {
    this.configuration = configuration;
    this.metaConfiguration = metaConfiguration;
  }

  private static String[] split(String value) {
    if (value == null) {
      return null;
    }
    String[] parts = value.split(",");
    for (int i = 0; i < parts.length; i++) {
      parts[i] = parts[i].trim();
    }
    return parts;
  }

  @Override
  public Metadata getMetadata(String id) throws ConfigurationException {
    String list = null;
    String[] markers = configuration.findConfigurationId(id + META_LIST_ELEMENT + "*");
    if (markers.length > 0) {
      list = configuration.getStringValue(markers[0]);
    }
    return describe(id, list);
  }

  /**
   * The description of id, an element of list where list is not null.
   */
  private Metadata describe(String id, String list) throws ConfigurationException {
    String type = metaConfiguration.getStringValue(id + META_TYPE);
    if (type == null && list == null) {
      return null;
    }
    if (type == null) {
      type = metaConfiguration.getStringValue(list + META_COMPONENT_TYPE);
    }
    return new Metadata(id, type,
        metaConfiguration.getStringValue(id + META_LABEL),
        metaConfiguration.getStringValue(id + META_DESC),
        split(metaConfiguration.getStringValue(id + META_COMPONENT_IDS)),
        split(metaConfiguration.getStringValue(id + META_COMPONENT_LABELS)),
        metaConfiguration.getStringValue(id + META_COMPONENT_DESC));
  }

  /**
   * The entries whose key "&lt;id&gt;&lt;marker&gt;..." in source holds the given value; with
   * listed, they are the elements of the list named by that value.
   */
  private List<Metadata> collect(Configuration source, String marker, String value, boolean listed)
      throws ConfigurationException {
    Set<String> ids = new LinkedHashSet<String>();
    for (String key : source.findConfigurationId("*" + marker + "*")) {
      if (value.equals(source.getStringValue(key))) {
        ids.add(key.substring(0, key.lastIndexOf(marker)));
      }
    }
    List<Metadata> elements = new ArrayList<Metadata>();
    for (String id : ids) {
      // the list of an element is known here, so its markers need no second search
      Metadata metadata = listed ? describe(id, value) : getMetadata(id);
      if (metadata != null) {
        elements.add(metadata);
      }
    }
    return elements;
  }

  @Override
  public List<Metadata> getBaseElements(String base) throws ConfigurationException {
    return collect(metaConfiguration, META_BASE, base, false);
  }

  @Override
  public List<Metadata> getElementsOfGroup(String group) throws ConfigurationException {
    return collect(metaConfiguration, META_GROUP, group, false);
  }

  @Override
  public List<Metadata> getElementsOfList(String list) throws ConfigurationException {
    return collect(configuration, META_LIST_ELEMENT, list, true);
  }

  @Override
  public Configuration getLowLevelConfiguration() {
    return configuration;
  }

  @Override
  public Configuration getLowLevelMetaConfiguration() {
    return metaConfiguration;
  }
}
