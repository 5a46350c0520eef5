/*
 * Logs a user in with username and password, or logs them out.
 */
package at.gv.egiz.components.configuration.spring.services;

import at.gv.egiz.components.configuration.spring.exceptions.NotAllowedException;

public interface UserService {

	void login(String username, String password) throws NotAllowedException;
	
	void logout();
}
