package at.gv.egiz.components.configuration.user.modul.model;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.Metadata;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.meta.api.MetadataConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A role belongs to a list through a marker key "<list>.<id>.__LI.0" whose value is the list name.
 */
public class RoleList implements MetadataConstants {

  public static List<Role> loadRoleList(String userList, Map<String, String> config) throws ConfigurationException {
    List<Role> userObjectList = new ArrayList<Role>();

    Iterator<Map.Entry<String, String>> entryIterator = config.entrySet().iterator();

    // Must match the marker suffix that storeRoleList writes.
    String endString = ".__LI.0";

    Set<String> roleIds = new HashSet<String>();

    while (entryIterator.hasNext()) {
      Map.Entry<String, String> entry = entryIterator.next();
      // Both the value and the suffix are checked, so markers of other lists are skipped.
      if (entry.getValue().equals(userList) && entry.getKey().endsWith(endString)) {
        // E.g. "roles.admin.__LI.0" gives the role prefix "roles.admin".
        String roleId = entry.getKey().substring(0, entry.getKey().length() - endString.length());
        roleIds.add(roleId);
      } else if (entry.getKey().startsWith(userList + ".") && entry.getKey().endsWith(Role.KEY_ID)) {
        // A changed role comes without the marker, e.g. "roles.100.id" gives "roles.100".
        roleIds.add(entry.getKey().substring(0, entry.getKey().length() - Role.KEY_ID.length()));
      }
    }

    // Comes from a HashSet, so the order of the result is not defined and duplicate markers give
    // one role.
    Iterator<String> userIterator = roleIds.iterator();
    while (userIterator.hasNext()) {
      String roleId = userIterator.next();
      userObjectList.add(Role.createRole(roleId, config));
    }

    return userObjectList;
  }

  public static List<Role> loadRoleList(String userList, MetadataConfiguration config) throws ConfigurationException {
    List<Role> userObjectList = new ArrayList<Role>();

    List<Metadata> userElements = config.getElementsOfList(userList);
    Iterator<Metadata> userIterator = userElements.iterator();

    while (userIterator.hasNext()) {
      Metadata userElement = userIterator.next();
      userObjectList.add(Role.createRole(userElement.getId(), config.getLowLevelConfiguration()));
    }

    return userObjectList;
  }
  
  public static void storeRoleList(List<Role> userObjectList, String userList, MetadataConfiguration config) throws ConfigurationException {
    Iterator<Role> userObjectIterator = userObjectList.iterator();
    
    while (userObjectIterator.hasNext()) {
      Role userObject = userObjectIterator.next();
      // The role's prefix "<list>.<id>" is the same one loadRoleList derives from this marker.
      String userElement = userList + "." + userObject.getId() + "." + "__LI" + "." + "0";
      config.getLowLevelConfiguration().setStringValue(userElement, userList);
      userObject.store(userList + "." + userObject.getId(), config.getLowLevelConfiguration());
    }
    
  }

}
