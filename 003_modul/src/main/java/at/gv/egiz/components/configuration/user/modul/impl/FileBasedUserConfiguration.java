/*
 * Authenticates a user against users kept in a properties file. The superclass loads the file, and
 * the lookup scans every key matching users.*.username. It builds a User from the key prefix of
 * the entry whose username matches, and accepts that user only when the supplied password, encoded
 * with the user's stored salt, equals the stored encoded password.
 */
package at.gv.egiz.components.configuration.user.modul.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.file.PropertiesBasedConfiguration;
import at.gv.egiz.components.configuration.user.modul.UserConfiguration;
import at.gv.egiz.components.configuration.user.modul.model.PasswordUtils;
import at.gv.egiz.components.configuration.user.modul.model.User;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * based on properties files
 */
public class FileBasedUserConfiguration extends PropertiesBasedConfiguration implements UserConfiguration {
    
    private static final Logger logger = LoggerFactory.getLogger(FileBasedUserConfiguration.class);

    public FileBasedUserConfiguration(File configurationFile) throws IOException, ConfigurationException {
        super(configurationFile);
    }

    @Override
    public User findUserByUsernameAndPassword(String username, String password) {
        try {
            String usernameSearch = "users.*.username";
            
            // Each returned id is a full username key such as users.7.username; a
            // ConfigurationException anywhere in the scan ends it and the method returns null.
            String[] usernameIds = findConfigurationId(usernameSearch);
            for (String usernameKey : usernameIds) {
                String usernameCheck = getStringValue(usernameKey);
                if (usernameCheck.equals(username)) {
                    //found user
                    String userId = usernameKey.substring(0, usernameKey.length() - User.KEY_USERNAME.length());
                    
                    // Stripping the .username suffix leaves the user's key prefix, e.g.
                    // users.7.username gives users.7, which User.createUser expands into the
                    // remaining fields and roles.
                    logger.debug("Building userObject {}", userId);
                    User user = User.createUser(userId, this);
                    
                    // Prefix and salt must be combined exactly as User.setPassword built the
                    // stored value or no password could match; a wrong password does not stop the
                    // loop, so a later entry with the same username is still tried.
                    String receivedPass = User.PASSWORD_PREFIX + PasswordUtils.encoded(password, user.getPasswordSalt());
                    if (receivedPass.equals(user.getPassword())) {
                        return user;
                    }
                }
            }
            
        } catch (ConfigurationException e) {
            logger.error("Failed to fetch usersnames", e);
        }
        
        // Reached when no username and password pair matched or the configuration could not be
        // read.
        return null;
    }
}
