/*
 * Holds a role's id and name and maps them to and from flat configuration keys formed by appending
 * .id and .name to a key prefix. The fill and create methods read either a plain Map or a
 * Configuration. store writes the same two keys back, so a role stored under a prefix reads back
 * with the same id and name from that prefix.
 */
package at.gv.egiz.components.configuration.user.modul.model;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;

import java.util.Map;

public class Role {

  public static final String KEY_ID = ".id";

  public static final String KEY_NAME = ".name";

  protected String id;

  protected String name;

  public synchronized String getId() {
    return id;
  }

  public synchronized void setId(String id) {
    this.id = id;
  }

  public synchronized String getName() {
    return name;
  }

  public synchronized void setName(String name) {
    this.name = name;
  }

  /**
   * The userId argument is the role's full key prefix, e.g. users.7.roles.0 reads
   * users.7.roles.0.id and users.7.roles.0.name; a key absent from the map leaves that field null.
   */
  public static void fillRole(Role role, String userId, Map<String, String> configuration) {

    String roleIdKey = userId + Role.KEY_ID;
    String roleNameKey = userId + Role.KEY_NAME;

    role.setId(configuration.get(roleIdKey));
    role.setName(configuration.get(roleNameKey));

  }

  public static void fillRole(Role role, String userId, Configuration configuration) throws ConfigurationException {
    String roleIdKey = userId + Role.KEY_ID;
    String roleNameKey = userId + Role.KEY_NAME;

    role.setId(configuration.getStringValue(roleIdKey));
    role.setName(configuration.getStringValue(roleNameKey));
  }

  public static Role createRole(String userId, Map<String, String> configuration) {
    Role role = new Role();

    fillRole(role, userId, configuration);

    return role;
  }

  public static Role createRole(String userId, Configuration configuration) throws ConfigurationException {
    Role role = new Role();

    fillRole(role, userId, configuration);

    return role;
  }
  
  /**
   * Writes exactly the keys fillRole reads, so the prefix passed in decides where the role lands
   * and where it must later be read from.
   */
  public void store(String userId, Configuration configuration) throws ConfigurationException {
    String roleIdKey = userId + Role.KEY_ID;
    String roleNameKey = userId + Role.KEY_NAME;
    configuration.setStringValue(roleIdKey, getId());
    configuration.setStringValue(roleNameKey, getName());
  }
}
