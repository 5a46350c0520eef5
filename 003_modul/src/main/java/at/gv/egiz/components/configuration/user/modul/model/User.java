/*
 * Represents a user and converts it to and from flat configuration keys under a prefix such as
 * users.7. Scalar fields use suffixes like .firstname, and each role is a RoleMember under
 * prefix.roles.N. Two loaders read a plain Map or a Configuration, and store writes the
 * Configuration form back. Passwords are kept as coded: plus an encoding of the plain text with a
 * per-user salt; setPassword produces that value and FileBasedUserConfiguration checks against it
 * with the same salt.
 */
package at.gv.egiz.components.configuration.user.modul.model;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.MetadataConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class User implements MetadataConstants{
  
  private static final Logger logger = LoggerFactory.getLogger(User.class);
  
  public static final String KEY_ID = ".id";
  public static final String KEY_FIRSTNAME = ".firstname";
  public static final String KEY_USERNAME = ".username";
  public static final String KEY_SURNAME = ".surname";
  public static final String KEY_SSPIN = ".ssPIN";
  public static final String KEY_PASSWORD = ".password";
  public static final String KEY_PASSWORD_SALT = ".passwordSalt";
  public static final String KEY_ROLES = ".roles";

  /**
   * Marks an encoded password value; the Map loader uses it to tell encoded values from plain
   * text, and login verification prepends it before comparing.
   */
  public static final String PASSWORD_PREFIX = "coded:";
  
  protected long id;
  protected String firstname;
  protected String username;
  protected String surname;
  protected String password;
  protected String passwordSalt;
  protected String ssPIN;

  /**
   * The loaders append to this list, so filling a user that already has roles adds to them rather
   * than replacing them.
   */
  protected List<RoleMember> roles = new ArrayList<RoleMember>();

  public synchronized long  getId() {
    return id;
  }

  public synchronized void setId(long id) {
    this.id = id;
  }

  public synchronized String getFirstname() {
    return firstname;
  }

  public synchronized void setFirstname(String firstname) {
    this.firstname = firstname;
  }

  public synchronized String getUsername() {
    return username;
  }

  public synchronized void setUsername(String username) {
    this.username = username;
  }

  public synchronized String getSurname() {
    return surname;
  }

  public synchronized void setSurname(String surname) {
    this.surname = surname;
  }

  public synchronized String getPassword() {
    return password;
  }
  
  public synchronized String getPasswordSalt() {
    return passwordSalt;
  }

  /**
   * Each call draws a fresh random UUID as salt, so setting the same password twice yields
   * different stored values; passing an already encoded value would encode it again.
   */
  public synchronized void setPassword(String password) {
    String salt = UUID.randomUUID().toString();
    this.password = PASSWORD_PREFIX + PasswordUtils.encoded(password, salt);
    this.passwordSalt = salt;
  }

  public synchronized String getSsPIN() {
    return ssPIN;
  }

  public synchronized void setSsPIN(String ssPIN) {
    this.ssPIN = ssPIN;
  }

  public synchronized List<RoleMember> getRoles() {
    return roles;
  }

  public synchronized void setRoles(List<RoleMember> roles) {
    this.roles = roles;
  }

  public static void fillUser(User user, String userId, Map<String, String> configuration) {
    
    String userIdKey = userId + User.KEY_ID;
    String userFirstnameKey = userId + User.KEY_FIRSTNAME;
    String userSurnameKey = userId + User.KEY_SURNAME;
    String userUsernameKey = userId + User.KEY_USERNAME;
    String userPasswordKey = userId + User.KEY_PASSWORD;
    String userSSPINKey = userId + User.KEY_SSPIN;
    
    String userRolesKey = userId + User.KEY_ROLES;
    
    
    // Long.parseLong throws NumberFormatException when the id key is missing or not a number, so
    // every user entry in a Map needs a numeric id.
    user.setId(Long.parseLong(configuration.get(userIdKey)));
    user.setFirstname(configuration.get(userFirstnameKey));
    user.setSurname(configuration.get(userSurnameKey));
    user.setUsername(configuration.get(userUsernameKey));
    
    // plain-text passwords are encoded with a new salt
    String passwordNew = configuration.get(userPasswordKey);
    // Only plain-text values set password and salt here; this variant never reads the salt key, so
    // an encoded, empty or missing value leaves both null.
    if (passwordNew != null && ! (passwordNew.startsWith(PASSWORD_PREFIX) || passwordNew.isEmpty())) {
      user.setPassword(passwordNew);
    }
    
    user.setSsPIN(configuration.get(userSSPINKey));
 
    // Role keys are found by scanning all entries rather than a fixed index range, so gaps in the
    // role numbering do no harm.
    Iterator<Map.Entry<String, String>> entryIt = configuration.entrySet().iterator();
    // Several keys share one role prefix (.id, .name, .isMember), so a set collects each role
    // prefix once.
    Set<String> roleSet = new HashSet<String>();
    while (entryIt.hasNext()) {
      Map.Entry<String, String> entry = entryIt.next();
      if (entry.getKey().startsWith(userRolesKey)) {
        // Finds the dot after the role index. With prefix users.7.roles (13 characters), the key
        // users.7.roles.0.id gives index 15 and the role prefix users.7.roles.0. A key with no dot
        // after the index, such as users.7.roles.0, yields -1 and is skipped.
        int seperatorIndex = entry.getKey().indexOf(".", userRolesKey.length() + 1);
        if (seperatorIndex > 0) {
          String roleKey = entry.getKey().substring(0, seperatorIndex);
          logger.trace("Role key: {}", roleKey);
          
          roleSet.add(roleKey);
        }
      }
    }
    
    Iterator<String> roleIterator = roleSet.iterator();
    while (roleIterator.hasNext()) {
      String role = roleIterator.next();
      user.getRoles().add(RoleMember.createRoleMember(role, configuration));
    }
  }
  
  public static void fillUser(User user, String userId, Configuration configuration) throws ConfigurationException {

    String userIdKey = userId + User.KEY_ID;
    String userFirstnameKey = userId + User.KEY_FIRSTNAME;
    String userSurnameKey = userId + User.KEY_SURNAME;
    String userUsernameKey = userId + User.KEY_USERNAME;
    String userPasswordKey = userId + User.KEY_PASSWORD;
    String userPasswordSaltKey = userId + User.KEY_PASSWORD_SALT;
    String userSSPINKey = userId + User.KEY_SSPIN;
    String userRolesKey = userId + User.KEY_ROLES;
    String userRolesKeySearch = userId + User.KEY_ROLES + "." + "*";

    user.setId(configuration.getLongValue(userIdKey));
    user.setFirstname(configuration.getStringValue(userFirstnameKey));
    user.setSurname(configuration.getStringValue(userSurnameKey));
    user.setUsername(configuration.getStringValue(userUsernameKey));
    
    // Assigned to the fields directly because setPassword would encode the already encoded value
    // again and replace the stored salt, after which no login could match.
    user.password = configuration.getStringValue(userPasswordKey);
    
    user.passwordSalt = configuration.getStringValue(userPasswordSaltKey);
    user.setSsPIN(configuration.getStringValue(userSSPINKey));
    


    // The wildcard search takes the place of the Map variant's full entry scan; the same prefix
    // extraction below then reduces each found key to its role prefix.
    String[] rolesId = configuration.findConfigurationId(userRolesKeySearch);
    Set<String> roleSet = new HashSet<String>();
    for (String role : rolesId) {
      if (role.startsWith(userRolesKey)) {
        int seperatorIndex = role.indexOf(".", userRolesKey.length() + 1);
        if (seperatorIndex > 0) {
          String roleKey = role.substring(0, seperatorIndex);
          logger.trace("Role key: {}", roleKey);
          roleSet.add(roleKey);
        }
      }
    }

    Iterator<String> roleIterator = roleSet.iterator();

    while (roleIterator.hasNext()) {
      String role = roleIterator.next();
      user.getRoles().add(RoleMember.createRoleMember(role, configuration));
    }
  }

  public static User createUser(String userId, Map<String, String> configuration) {
    User user = new User();
    
    fillUser(user, userId, configuration);
    
    return user;
  }
  
  public static User createUser(String userId, Configuration configuration) throws ConfigurationException {
    User user = new User();
    
    fillUser(user, userId, configuration);
    
    return user;
  }
  
  public void store(String userId, Configuration configuration) throws ConfigurationException {
    String userIdKey = userId + User.KEY_ID;
    String userFirstnameKey = userId + User.KEY_FIRSTNAME;
    String userSurnameKey = userId + User.KEY_SURNAME;
    String userUsernameKey = userId + User.KEY_USERNAME;
    String userPasswordKey = userId + User.KEY_PASSWORD;
    String userPasswordSaltKey = userId + User.KEY_PASSWORD_SALT;
    String userSSPINKey = userId + User.KEY_SSPIN;
    
    String userRolesKey = userId + User.KEY_ROLES;
    
    
    configuration.setLongValue(userIdKey, getId());
    configuration.setStringValue(userFirstnameKey, getFirstname());
    configuration.setStringValue(userSurnameKey, getSurname());
    configuration.setStringValue(userUsernameKey, getUsername());
    
    // Password and salt are written only as a pair. A user loaded from a Map with an encoded
    // password has both null, so nothing is written and the configuration keeps whatever
    // credentials it already holds.
    if (getPassword() != null && getPasswordSalt() != null) {
      configuration.setStringValue(userPasswordKey, getPassword());
      configuration.setStringValue(userPasswordSaltKey, getPasswordSalt());
    }

    configuration.setStringValue(userSSPINKey, getSsPIN());
    
    // Roles are renumbered from 0 in list order, e.g. three roles go to users.7.roles.0, .1 and
    // .2, whatever indices they were loaded from.
    int roleIdx = 0;
    Iterator<RoleMember> roleMemberIt = roles.iterator();
    while (roleMemberIt.hasNext()) {
      RoleMember roleMember = roleMemberIt.next();
      String roleKey = userRolesKey + "." + roleIdx;
      roleMember.store(roleKey, configuration);
      roleIdx++;
    }
  }
}
