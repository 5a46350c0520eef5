/*
 * Stand-in for the outside configuration API, which no registry serves: only the members that the
 * project calls.
 */
package at.gv.egiz.components.configuration.api;

public class ConfigurationException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConfigurationException(String message) {
    super(message);
  }

  public ConfigurationException(Throwable cause) {
    super(cause);
  }
}
