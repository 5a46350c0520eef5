/*
 * Checks a username and password against the user configuration module and records the matched
 * user's id in the injected UserDao. Logout clears that stored state. The module is looked up by
 * name on every login.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.meta.api.ConfigurationModul;
import at.gv.egiz.components.configuration.spring.exceptions.NotAllowedException;
import at.gv.egiz.components.configuration.spring.model.UserDao;
import at.gv.egiz.components.configuration.spring.services.ConfigurationModulService;
import at.gv.egiz.components.configuration.spring.services.UserService;
import at.gv.egiz.components.configuration.user.modul.UserConfiguration;
import at.gv.egiz.components.configuration.user.modul.UserModul;
import at.gv.egiz.components.configuration.user.modul.model.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value="userService")
public class UserServiceImpl implements UserService {
	
	private static final Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);


	@Autowired
	private ConfigurationModulService configurationModulService;

  @Autowired
  UserDao userDao;

	/**
	 * The method is synchronized, so concurrent logins through this service instance run one at a
	 * time while they look up the user and set the UserDao id.
	 */
	@Override
	public synchronized void login(String username, String password) throws NotAllowedException {
		ConfigurationModul userModul = configurationModulService.getModuleByName(UserModul.MODUL_NAME);
		// A missing user module throws the same NotAllowedException as bad credentials, so the
		// caller cannot tell the two apart. Only the log records the missing module.
		if(userModul == null) {
		  logger.error("ConfiguraitonModul {}", UserModul.MODUL_NAME);
	    throw new NotAllowedException();
		}
		// The cast requires the module's configuration access object to be a UserConfiguration.
		// Any other type fails here with a ClassCastException.
		UserConfiguration userConfiguration = (UserConfiguration) userModul.getConfigurationAccess();
    User user = userConfiguration.findUserByUsernameAndPassword(username, password);
    // Unknown credentials throw before the UserDao is touched, so a failed login leaves any
    // earlier id in place.
    if(user == null) {
      throw new NotAllowedException();
    }
    // set user id
    userDao.setUserId(user.getId());
	}

	@Override
	public void logout() {
	  // Logout only resets the UserDao and does not check whether a login happened first.
	  userDao.clear();
	}

}
