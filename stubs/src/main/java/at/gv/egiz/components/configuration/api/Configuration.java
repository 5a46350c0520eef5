/*
 * Stand-in for the outside configuration API, which no registry serves: only the members that the
 * project calls.
 */
package at.gv.egiz.components.configuration.api;

/**
 * Flat key/value configuration with dotted keys. In a search string '*' stands for any run of
 * characters, dots included.
 */
public interface Configuration {

  /** @return the value, or null when the key is absent */
  String getStringValue(String id) throws ConfigurationException;

  String getStringValue(String id, String defaultValue) throws ConfigurationException;

  /** Fails when the key is absent or holds no number. */
  long getLongValue(String id) throws ConfigurationException;

  long getLongValue(String id, long defaultValue) throws ConfigurationException;

  /** Fails when the key is absent. */
  boolean getBooleanValue(String id) throws ConfigurationException;

  boolean getBooleanValue(String id, boolean defaultValue) throws ConfigurationException;

  /** Fails when the key is absent or holds no number. */
  double getDoubleValue(String id) throws ConfigurationException;

  /** A null value removes the key. */
  void setStringValue(String id, String value) throws ConfigurationException;

  void setLongValue(String id, long value) throws ConfigurationException;

  void setBooleanValue(String id, boolean value) throws ConfigurationException;

  /** @return the keys that the search string matches, sorted */
  String[] findConfigurationId(String searchString) throws ConfigurationException;

  /** Removes every key that the search string matches and every key below such a key. */
  void deleteIds(String idSearch) throws ConfigurationException;

  /** Writes the values back to where they came from, where there is such a place. */
  void synchronize() throws ConfigurationException;
}
