/*
 * Extends a role with a membership flag stored under the prefix plus .isMember. The create methods
 * first fill the inherited id and name and then the flag, all from the same prefix. store writes
 * the base keys before the flag, so it writes the same keys the loaders read.
 */
package at.gv.egiz.components.configuration.user.modul.model;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;

import java.util.Map;

public class RoleMember extends Role {

  public static final String KEY_ISMEMBER = ".isMember";

  protected boolean isMember;

  public synchronized boolean isMember() {

    return isMember;
  }

  public synchronized void setMember(boolean isMember) {

    this.isMember = isMember;
  }

  public static void fillRoleMember(RoleMember roleMember, String userId, Map<String, String> configuration) {

    String roleIsMemberKey = userId + RoleMember.KEY_ISMEMBER;

    // A missing key means not a member; Boolean.parseBoolean returns true only for a
    // case-insensitive true, so any other text also gives false.
    boolean isMember = false;
    String bValue = configuration.get(roleIsMemberKey);
    if (bValue != null) {
      isMember = Boolean.parseBoolean(bValue);
    }
    roleMember.setMember(isMember);

  }

  public static void fillRoleMember(RoleMember roleMember, String userId, Configuration configuration)
      throws ConfigurationException {

    String roleIsMemberKey = userId + RoleMember.KEY_ISMEMBER;
    // Passes false as the fallback value, the same default the Map variant uses when the key is
    // missing.
    boolean isMember = configuration.getBooleanValue(roleIsMemberKey, false);
    roleMember.setMember(isMember);

  }

  public static RoleMember createRoleMember(String userId, Map<String, String> configuration) {
    RoleMember roleMember = new RoleMember();

    fillRole(roleMember, userId, configuration);
    fillRoleMember(roleMember, userId, configuration);

    return roleMember;
  }

  public static RoleMember createRoleMember(String userId, Configuration configuration) throws ConfigurationException {
    RoleMember roleMember = new RoleMember();

    fillRole(roleMember, userId, configuration);
    fillRoleMember(roleMember, userId, configuration);

    return roleMember;
  }

  @Override
  public void store(String userId, Configuration configuration) throws ConfigurationException {
    super.store(userId, configuration);
    String roleIsMemberKey = userId + RoleMember.KEY_ISMEMBER;
    configuration.setBooleanValue(roleIsMemberKey, isMember());
  }
}
