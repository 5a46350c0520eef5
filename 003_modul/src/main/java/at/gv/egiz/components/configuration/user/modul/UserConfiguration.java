package at.gv.egiz.components.configuration.user.modul;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.user.modul.model.User;

/**
 * A configuration that can also authenticate. An unknown user or a wrong password yields null
 * rather than an exception.
 */
public interface UserConfiguration extends Configuration {


    /**
     * Retrieves a user using the username and password.
     * 
     * @param username the user name for login
     * @param password the password for login
     * @return the user, null if no user is known or password is wrong
     */
    public User findUserByUsernameAndPassword(String username, String password);
	
}
