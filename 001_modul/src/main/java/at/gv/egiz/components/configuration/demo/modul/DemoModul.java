/*
 * Supplies a configuration module that exposes properties-backed configuration and metadata,
 * loaded once from classpath resources, plus JSON schema entries read at construction. The static
 * initializer builds the shared configuration and metadata objects that every instance returns
 * from its getters; if loading fails, the error is logged and those fields stay null. Storing
 * changes and building array identifiers only log their inputs at debug level, and identifiers
 * come from a random UUID.
 */
package at.gv.egiz.components.configuration.demo.modul;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.file.PropertiesBasedConfiguration;
import at.gv.egiz.components.configuration.meta.api.ConfigurationModul;
import at.gv.egiz.components.configuration.meta.api.ConfigurationStorageException;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.meta.api.SchemaEntry;
import at.gv.egiz.components.configuration.meta.api.impl.BaseMetadataConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoModul implements ConfigurationModul {
  /**
   * Shared by all instances; set once by the static initializer below and returned by
   * getConfigurationAccess.
   */
  private static Configuration config;
  private static Configuration meta;
  private static MetadataConfiguration metadata;

  private static final Logger logger = LoggerFactory
      .getLogger(DemoModul.class);
  
  static {
    logger.info("Loading class {}", DemoModul.class.getName());
    try {
      config = new PropertiesBasedConfiguration(DemoModul.class.getResourceAsStream("/demoModul/cfg.properties"));
      // Metadata properties are loaded separately and combined with config on the next line, so
      // both resources must load before metadata can be built.
      meta = new PropertiesBasedConfiguration(DemoModul.class.getResourceAsStream("/demoModul/meta.properties"));
      // If either load throws, this line is skipped and metadata stays null.
      metadata = new BaseMetadataConfiguration(config, meta);
      
    } catch (IOException | ConfigurationException e) {
      logger.error("Failed to build configuration in demo modul!", e);
    }
  }
  
  /**
   * Per-instance list, filled by the constructor and returned directly by getSchemas, so callers
   * see and can change this same list.
   */
  private List<SchemaEntry> schemaList = new ArrayList<>();
  
  /**
   * Reads the whole resource at location as text into a new schema entry under typeName; on an
   * IOException nothing is added, and the stream is closed in every case.
   */
  private void loadType(String typeName, String location) {
    InputStream is = null;
    try {
      SchemaEntry schemaEntry = new SchemaEntry();
      is = DemoModul.class.getResourceAsStream(location);
      schemaEntry.jsonSchema = IOUtils.toString(is);
      schemaEntry.typeName = typeName;
      schemaList.add(schemaEntry);
    } catch (IOException e) {
      logger.error("Failed to load Type OA!",e);
    } finally {
      // closeQuietly swallows close errors and accepts a null stream.
      IOUtils.closeQuietly(is);
    }
  }

  public DemoModul() {
    loadType("OA", "/demoModul/types/oa.json");
  }

  @Override
  public List<SchemaEntry> getSchemas() {
    return schemaList;
  }
  
  @Override
  public String getName() {
    return "DemoModul";
  }

  @Override
  public String getPrefix() {
    return "demo";
  }

  @Override
  public Configuration getConfigurationAccess() {
    return config;
  }

  @Override
  public MetadataConfiguration getMetadataConfiguration() {
    return metadata;
  }

  /**
   * Makes no persistent change; it only writes the three groups to the debug log, in the order
   * changes, additions, deletions.
   */
  @Override
  public void storeChanges(Map<String, String> changedConfig,
      Map<String, String> addedConfig, List<String> deletedConfig)
      throws ConfigurationStorageException {
    logger.debug("============================================");
    logger.debug("=========== {} Changes ==========", getName());
    for(Iterator<Map.Entry<String, String>> it = changedConfig.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, String> entry = it.next();
      logger.debug("{} === {}", entry.getKey(), entry.getValue());
    }

    logger.debug("============================================");
    logger.debug("=========== {} Additions ==========", getName());
    for(Iterator<Map.Entry<String, String>> it = addedConfig.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, String> entry = it.next();
      logger.debug("{} === {}", entry.getKey(), entry.getValue());
    }

    logger.debug("============================================");
    logger.debug("=========== {} Deletions==========", getName());
    for(Iterator<String> it = deletedConfig.iterator(); it.hasNext();) {
      String entry = it.next();
      logger.debug("{}", entry);
    }    
  }

  @Override
  public String buildArrayIdentifier(String arrayIdBase, int refCounter,
      Map<String, String> values) {
    logger.debug("============================================");
    logger.debug("=========== {} Adding Properties ==========", getName());
    for(Iterator<Map.Entry<String, String>> it = values.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, String> entry = it.next();
      logger.debug("{} === {}", entry.getKey(), entry.getValue());
    }    
    // arrayIdBase and refCounter are not used; each call returns a fresh random UUID string, so
    // repeated calls with the same input give different identifiers.
    return UUID.randomUUID().toString();
  }

}
