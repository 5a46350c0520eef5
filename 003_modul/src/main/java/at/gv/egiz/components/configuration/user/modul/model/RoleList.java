/*
 * Loads and stores lists of roles kept in flat configuration keys. storeRoleList marks each role
 * with a key ending in .__LI.0 whose value is the list name, and writes the role's fields beside
 * it. The Map loader finds those markers, or bare .id keys, to recover each role's prefix. The
 * MetadataConfiguration loader asks the metadata layer for the list's elements and reads each one
 * from the low-level configuration.
 */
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

public class RoleList implements MetadataConstants {

  public static List<Role> loadRoleList(String roleList, Map<String, String> config) throws ConfigurationException {
    List<Role> roleObjectList = new ArrayList<Role>();

    Iterator<Map.Entry<String, String>> entryIterator = config.entrySet().iterator();

    // Marker suffix written by storeRoleList; for roles.100.__LI.0 = roles, stripping it yields
    // the prefix roles.100.
    String endString = ".__LI.0";

    // A set, because a role found both by its marker and by its .id key must load only once; the
    // returned list follows hash iteration order, not configuration order.
    Set<String> roleIds = new HashSet<String>();

    while (entryIterator.hasNext()) {
      Map.Entry<String, String> entry = entryIterator.next();
      if (entry.getValue().equals(roleList) && entry.getKey().endsWith(endString)) {
        String roleId = entry.getKey().substring(0, entry.getKey().length() - endString.length());
        roleIds.add(roleId);
      } else if (entry.getKey().startsWith(roleList + ".") && entry.getKey().endsWith(Role.KEY_ID)) {
        // A changed role comes without the marker, e.g. "roles.100.id" gives "roles.100".
        roleIds.add(entry.getKey().substring(0, entry.getKey().length() - Role.KEY_ID.length()));
      }
    }

    Iterator<String> roleIterator = roleIds.iterator();
    while (roleIterator.hasNext()) {
      String roleId = roleIterator.next();
      roleObjectList.add(Role.createRole(roleId, config));
    }

    return roleObjectList;
  }

  public static List<Role> loadRoleList(String roleList, MetadataConfiguration config) throws ConfigurationException {
    List<Role> roleObjectList = new ArrayList<Role>();

    List<Metadata> roleElements = config.getElementsOfList(roleList);
    Iterator<Metadata> roleIterator = roleElements.iterator();

    while (roleIterator.hasNext()) {
      Metadata roleElement = roleIterator.next();
      roleObjectList.add(Role.createRole(roleElement.getId(), config.getLowLevelConfiguration()));
    }

    return roleObjectList;
  }
  
  public static void storeRoleList(List<Role> roleObjectList, String roleList, MetadataConfiguration config) throws ConfigurationException {
    Iterator<Role> roleObjectIterator = roleObjectList.iterator();
    
    while (roleObjectIterator.hasNext()) {
      Role roleObject = roleObjectIterator.next();
      // For list roles and id admin this writes roles.admin.__LI.0 = roles and then roles.admin.id
      // and roles.admin.name; two roles with the same id share these keys and the later one
      // overwrites the earlier.
      String roleElement = roleList + "." + roleObject.getId() + "." + "__LI" + "." + "0";
      config.getLowLevelConfiguration().setStringValue(roleElement, roleList);
      roleObject.store(roleList + "." + roleObject.getId(), config.getLowLevelConfiguration());
    }
    
  }

}
