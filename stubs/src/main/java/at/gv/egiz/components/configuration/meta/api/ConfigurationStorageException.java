/*
 * Stand-in for the outside configuration metadata API, which no registry serves: only the members
 * that the project calls.
 */
package at.gv.egiz.components.configuration.meta.api;

public class ConfigurationStorageException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConfigurationStorageException(String message) {
    super(message);
  }

  public ConfigurationStorageException(Throwable cause) {
    super(cause);
  }
}
