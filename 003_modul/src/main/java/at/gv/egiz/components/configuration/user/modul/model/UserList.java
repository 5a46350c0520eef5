/*
 * Loads and stores lists of users in flat configuration keys, in the same layout RoleList uses for
 * roles. storeUserList writes a .__LI.0 marker, valued with the list name, under each user's
 * prefix and then writes the user's fields. The Map loader derives user prefixes from any key
 * below the list name. The MetadataConfiguration loader reads each element the metadata layer
 * reports.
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

public class UserList implements MetadataConstants {

  public static List<User> loadUserList(String userList, Map<String, String> config) throws ConfigurationException {
    List<User> userObjectList = new ArrayList<User>();

    Iterator<Map.Entry<String, String>> entryIterator = config.entrySet().iterator();

    Set<String> userIds = new HashSet<String>();

    while (entryIterator.hasNext()) {
      Map.Entry<String, String> entry = entryIterator.next();
      if (entry.getKey().startsWith(userList + ".")) {
        // Cuts each key at the dot after the user segment: for list users, users.7.firstname,
        // users.7.__LI.0 and users.7.roles.0.id all give users.7, and the set keeps it once.
        int seperatorIndex = entry.getKey().indexOf(".", userList.length() + 1);
        if (seperatorIndex > 0) {
          String userId = entry.getKey().substring(0, seperatorIndex);
          userIds.add(userId);
        }
      }
    }

    Iterator<String> userIterator = userIds.iterator();
    while (userIterator.hasNext()) {
      String userId = userIterator.next();
      // Every prefix found must carry a numeric .id entry, or User's Map loader throws
      // NumberFormatException and the whole load fails.
      userObjectList.add(User.createUser(userId, config));

    }

    return userObjectList;
  }

  public static List<User> loadUserList(String userList, MetadataConfiguration config) throws ConfigurationException {
    List<User> userObjectList = new ArrayList<User>();

    List<Metadata> userElements = config.getElementsOfList(userList);
    Iterator<Metadata> userIterator = userElements.iterator();

    while (userIterator.hasNext()) {
      Metadata userElement = userIterator.next();
      userObjectList.add(User.createUser(userElement.getId(), config.getLowLevelConfiguration()));
    }

    return userObjectList;
  }

  public static void storeUserList(List<User> userObjectList, String userList, MetadataConfiguration config) throws ConfigurationException {
    Iterator<User> userObjectIterator = userObjectList.iterator();
    
    while (userObjectIterator.hasNext()) {
      User userObject = userObjectIterator.next();
      // The numeric user id forms the key segment, e.g. id 7 in list users writes users.7.__LI.0 =
      // users and then the user's fields under users.7.
      String userElement = userList + "." + userObject.getId() + "." + "__LI" + "." + "0";
      config.getLowLevelConfiguration().setStringValue(userElement, userList);
      userObject.store(userList + "." + userObject.getId(), config.getLowLevelConfiguration());
    }
    
  }

}
