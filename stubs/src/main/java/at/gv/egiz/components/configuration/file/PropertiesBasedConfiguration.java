/*
 * Stand-in for the outside properties-file configuration, which no registry serves: only the
 * members that the project calls.
 */
package at.gv.egiz.components.configuration.file;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * A configuration held in a java.util.Properties. Read from a stream it is kept in memory only;
 * read from a file, synchronize writes it back to that file.
 */
public class PropertiesBasedConfiguration implements Configuration {

  private final Properties properties = new Properties();

  private final File configurationFile;

  public PropertiesBasedConfiguration(InputStream inputStream) throws IOException, ConfigurationException {
    if (inputStream == null) {
      throw new IOException("Configuration resource not found");
    }
    try (InputStream is = inputStream) {
      properties.load(is);
    }
    configurationFile = null;
  }

  public PropertiesBasedConfiguration(File configurationFile) throws IOException, ConfigurationException {
    try (InputStream is = new FileInputStream(configurationFile)) {
      properties.load(is);
    }
    this.configurationFile = configurationFile;
  }

  /** Turns a search string into a regular expression: '*' matches any run of characters. */
  private static Pattern toPattern(String searchString, String suffix) {
    StringBuilder regex = new StringBuilder();
    String[] parts = searchString.split("\\*", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        regex.append(".*");
      }
      regex.append(Pattern.quote(parts[i]));
    }
    return Pattern.compile(regex.append(suffix).toString());
  }

  private String required(String id) throws ConfigurationException {
    String value = getStringValue(id);
    if (value == null) {
      throw new ConfigurationException("No value for " + id);
    }
    return value;
  }

  private static long parseLong(String value) throws ConfigurationException {
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      throw new ConfigurationException(e);
    }
  }

  @Override
  public String getStringValue(String id) throws ConfigurationException {
    return properties.getProperty(id);
  }

  @Override
  public String getStringValue(String id, String defaultValue) throws ConfigurationException {
    return properties.getProperty(id, defaultValue);
  }

  @Override
  public long getLongValue(String id) throws ConfigurationException {
    return parseLong(required(id));
  }

  @Override
  public long getLongValue(String id, long defaultValue) throws ConfigurationException {
    String value = getStringValue(id);
    return value == null ? defaultValue : parseLong(value);
  }

  @Override
  public boolean getBooleanValue(String id) throws ConfigurationException {
    return Boolean.parseBoolean(required(id).trim());
  }

  @Override
  public boolean getBooleanValue(String id, boolean defaultValue) throws ConfigurationException {
    String value = getStringValue(id);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  @Override
  public double getDoubleValue(String id) throws ConfigurationException {
    try {
      return Double.parseDouble(required(id).trim());
    } catch (NumberFormatException e) {
      throw new ConfigurationException(e);
    }
  }

  @Override
  public synchronized void setStringValue(String id, String value) throws ConfigurationException {
    if (value == null) {
      properties.remove(id);
    } else {
      properties.setProperty(id, value);
    }
  }

  @Override
  public void setLongValue(String id, long value) throws ConfigurationException {
    setStringValue(id, String.valueOf(value));
  }

  @Override
  public void setBooleanValue(String id, boolean value) throws ConfigurationException {
    setStringValue(id, String.valueOf(value));
  }

  @Override
  public synchronized String[] findConfigurationId(String searchString) throws ConfigurationException {
    Pattern pattern = toPattern(searchString, "");
    return properties.stringPropertyNames().stream()
        .filter(key -> pattern.matcher(key).matches()).sorted().toArray(String[]::new);
  }

  @Override
  public synchronized void deleteIds(String idSearch) throws ConfigurationException {
    // a key below a matching key is that key, a dot and anything after it
    Pattern pattern = toPattern(idSearch, "(\\..*)?");
    properties.stringPropertyNames().stream()
        .filter(key -> pattern.matcher(key).matches()).forEach(properties::remove);
  }

  @Override
  public synchronized void synchronize() throws ConfigurationException {
    if (configurationFile == null) {
      return;
    }
    try (OutputStream os = new FileOutputStream(configurationFile)) {
      properties.store(os, null);
    } catch (IOException e) {
      throw new ConfigurationException(e);
    }
  }
}
