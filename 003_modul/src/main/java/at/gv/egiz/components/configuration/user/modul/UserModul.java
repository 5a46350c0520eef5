/*
 * Configuration module that manages users and roles stored in a file-based user configuration.
 * When the class loads, a static initializer builds one configuration store from the file named by
 * the system property and one metadata view from a classpath properties file, and every instance
 * shares them. Each instance loads JSON schemas for the USER and ROLE types. storeChanges writes
 * changed and then added users and roles, deletes the removed ids, and rebuilds each user's role
 * membership from the current role list before synchronizing. buildArrayIdentifier assigns numeric
 * ids to new list entries.
 */
package at.gv.egiz.components.configuration.user.modul;

import at.gv.egiz.components.configuration.api.Configuration;
import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.file.PropertiesBasedConfiguration;
import at.gv.egiz.components.configuration.meta.api.ConfigurationModul;
import at.gv.egiz.components.configuration.meta.api.ConfigurationStorageException;
import at.gv.egiz.components.configuration.meta.api.Metadata;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.meta.api.MetadataConstants;
import at.gv.egiz.components.configuration.meta.api.SchemaEntry;
import at.gv.egiz.components.configuration.meta.api.impl.BaseMetadataConfiguration;
import at.gv.egiz.components.configuration.user.modul.impl.FileBasedUserConfiguration;
import at.gv.egiz.components.configuration.user.modul.model.Role;
import at.gv.egiz.components.configuration.user.modul.model.RoleList;
import at.gv.egiz.components.configuration.user.modul.model.User;
import at.gv.egiz.components.configuration.user.modul.model.UserList;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserModul implements ConfigurationModul, MetadataConstants {
	
	/**
	 * Logging facility.
	 */
	private static final Logger logger = LoggerFactory.getLogger(UserModul.class);

	/**
	 * the system property naming the user configuration file
	 */
	public final static String CONFIG_FILE_PROPERTY = "user.properties";

	public final static String MODUL_NAME = "UserModul";

	/**
	 * Keyname for the user OA.
	 */
	public final static String USERS_LIST = "users";
	/**
	 * Keyname for the role OA.
	 */
	public final static String ROLES_LIST = "roles";

	
	/**
	 * Static and shared by every instance, so a change made through one module is seen by all of
	 * them.
	 */
	private static Configuration config;
	private static Configuration meta;
	
	private static MetadataConfiguration metadata;

	
	static {
		
		logger.info("Loading class {}", UserModul.class.getName());

		// load configuration
		String cfgFile = System.getProperty(CONFIG_FILE_PROPERTY);
		logger.info("Loading Userbase configuration from {}", cfgFile);
		
		// Throwing from the static initializer makes class initialization fail, so any first use
		// of UserModul then ends in ExceptionInInitializerError.
		if (cfgFile == null) {
			throw new RuntimeException("Please configure user.properties to provide user database");
		}
		
		// These exceptions are only logged and not rethrown, so class loading still completes.
		try {
		
			// create configuration
			config = new FileBasedUserConfiguration(
					new File(cfgFile));

			meta = new PropertiesBasedConfiguration(UserModul.class.getResourceAsStream("/userModul/meta.properties"));

			metadata = new BaseMetadataConfiguration(config,
					meta);

		} catch (IOException e) {
			logger.error("Failed to build configuration in user modul!", e);
		} catch (ConfigurationException e1) {
			logger.error("Failed to build configuration in user modul!", e1);
		}

	}
	
	
	/**
	 * Reads the classpath resource into a string and appends it as a schema under the given type
	 * name. On an IOException nothing is appended. IOUtils.closeQuietly accepts a null stream, so
	 * the finally block works even when the resource could not be opened.
	 */
	private void loadType(String name, String resource) {
		InputStream is = null;
		try {
			SchemaEntry entry = new SchemaEntry();
			is = UserModul.class.getResourceAsStream(resource);
			entry.jsonSchema = IOUtils.toString(is);
			entry.typeName = name;
			schemaList.add(entry);
		} catch (IOException e) {
			logger.error("Failed to load Type OA!", e);
		} finally{
			IOUtils.closeQuietly(is);
		}
	}
	
	/**
	 * schemaList is declared below, but its field initializer runs before the constructor body, so
	 * the list already exists when loadType adds to it.
	 */
	public UserModul() {
		loadType("USER", "/userModul/types/user.json");
		loadType("ROLE", "/userModul/types/role.json");
	}

	/**
	 * Returns the field itself, so callers share the instance's list.
	 */
	public List<SchemaEntry> getSchemas(){
		return schemaList;
	}
	
	private List<SchemaEntry> schemaList = new ArrayList<SchemaEntry>();
	
	
	public String getName() {
		return MODUL_NAME;
	}
	
	@Override
	public String getPrefix() {
		return "user";
	}

	@Override
	public Configuration getConfigurationAccess() {
		return config;
	}

	@Override
	public MetadataConfiguration getMetadataConfiguration() {
		return metadata;
	}

	/**
	 * Runs in a fixed order: changed users, changed roles, added users, added roles, deletions, a
	 * membership rebuild, then synchronize. The first ConfigurationException stops the rest and is
	 * rethrown as ConfigurationStorageException, and this method does not undo the steps already
	 * done.
	 */
	@Override
	public void storeChanges(Map<String, String> changed,
			Map<String, String> added, List<String> deleted) throws ConfigurationStorageException {
		
		logger.debug("============================================");
		logger.debug("=========== {} Changes ==========", getName());
		Iterator<Map.Entry<String, String>> changeIt = changed.entrySet().iterator();
		while (changeIt.hasNext()) {
			Map.Entry<String, String> entry = changeIt.next();
			logger.debug("{} === {}", entry.getKey(), entry.getValue());
		}
		
		try {
			List<User> userList = UserList.loadUserList(USERS_LIST, changed);
			UserList.storeUserList(userList, USERS_LIST, this.getMetadataConfiguration());
		} catch (ConfigurationException e1) {
			logger.error("Failed to add configuration store!", e1);
			throw new ConfigurationStorageException(e1);
		}

		try {
			List<Role> roleList = RoleList.loadRoleList(ROLES_LIST, changed);
			RoleList.storeRoleList(roleList, ROLES_LIST, this.getMetadataConfiguration());
		} catch (ConfigurationException e1) {
			logger.error("Failed to add configuration store!", e1);
			throw new ConfigurationStorageException(e1);
		}
	
		
		logger.debug("============================================");
		logger.debug("=========== {} Additions ==========", getName());
		Iterator<Map.Entry<String, String>> addedIt = added.entrySet().iterator();
		while (addedIt.hasNext()) {
			Map.Entry<String, String> entry = addedIt.next();
			logger.debug("{} === {}", entry.getKey(), entry.getValue());
		}
		try {
			List<User> userList = UserList.loadUserList(USERS_LIST, added);
			UserList.storeUserList(userList, USERS_LIST, this.getMetadataConfiguration());
		} catch (ConfigurationException e1) {
			logger.error("Failed to add configuration store!", e1);
			throw new ConfigurationStorageException(e1);
		}

		try {
			List<Role> roleList = RoleList.loadRoleList(ROLES_LIST, added);
			RoleList.storeRoleList(roleList, ROLES_LIST, this.getMetadataConfiguration());
		} catch (ConfigurationException e1) {
			logger.error("Failed to add configuration store!", e1);
			throw new ConfigurationStorageException(e1);
		}

		logger.debug("============================================");
		logger.debug("=========== {} Deletions==========", getName());

		Iterator<String> deletedIt = deleted.iterator();
		while (deletedIt.hasNext()) {
			String entry = deletedIt.next();
			logger.debug("{}", entry);
			try {
				config.deleteIds(entry);
			} catch (ConfigurationException e) {
				logger.error("Failed to add configuration store!", e);
				throw new ConfigurationStorageException(e);
			}

		}
		
		// TODO: Warning! Reset membership with role list only aware of current roles does not keep membership for deleted roles!
		
		try {
			// Rebuilds every user's roles section. For users.100 holding roles.0 with id 101
			// (member) and roles.1 with id 102 (not member), and current roles 101 and 103, the
			// result is roles.0 with id 101 (member true) and roles.1 with id 103 (member false).
			List<Metadata> usersList = metadata
					.getElementsOfList(USERS_LIST);
			List<Metadata> rolesList = metadata
					.getElementsOfList(ROLES_LIST);

			Iterator<Metadata> userIt = usersList.iterator();
			while (userIt.hasNext()) {
				Metadata user = userIt.next();
				String rolesId = user.getId() + ".roles.";

				String roleIdElement = ".id";
				List<String> rolesMember = new ArrayList<String>();
				
				// Pattern.quote makes the dots in the prefix and suffix literal, and only a
				// numeric index is accepted. Any found key that does not match aborts the whole
				// store with ConfigurationStorageException.
				Pattern roleMatcher = Pattern.compile(
						Pattern.quote(rolesId) + 
						"([0-9]+)" + 
						Pattern.quote(roleIdElement));
				String[] roles = config.findConfigurationId(rolesId + "*" + roleIdElement);
				for (String role : roles) {
					Matcher matcher = roleMatcher.matcher(role);
					if (!matcher.matches()) {
						throw new ConfigurationStorageException("inconsistency in User module!");
					}
					String rolePath =rolesId + matcher.group(1);
					String rolePathID = rolePath + ".id";
					String rolePathMember = rolePath + ".isMember";
					if (config.getBooleanValue(rolePathMember, false)) {
						// Membership is kept as role id strings and tested later with contains
						// against each current role's id string.
						rolesMember.add(config.getStringValue(rolePathID));
					}

				}
				// clean roles section
				config.deleteIds(rolesId+"*");
				// Indexes restart at 0 for every user because the old section was deleted first,
				// so the rewritten entries run without gaps.
				int roleIdx = 0;
				Iterator<Metadata> roleIt = rolesList.iterator();
				while (roleIt.hasNext()) {
					Metadata roleMetadata = roleIt.next();
					String roleIdKey = roleMetadata.getId() + ".id";
					String roleNameKey = roleMetadata.getId() + ".name";
					String roleId = config.getStringValue(roleIdKey);
					String roleName = config.getStringValue(roleNameKey);
					
					String rolePath = rolesId + roleIdx;
					String rolePathID = rolePath + ".id";
					String rolePathName = rolePath + ".name";
					String rolePathMember = rolePath + ".isMember";
					
					config.setStringValue(rolePathID, roleId);
					config.setStringValue(rolePathName, roleName);
					config.setBooleanValue(rolePathMember, rolesMember.contains(roleId));
					
					roleIdx++;
				}
				
			}
			
		} catch (ConfigurationException e) {
			logger.error("Failed to add configuration store!", e);
			throw new ConfigurationStorageException(e);
		}

		try {
			// The store is synchronized only after every earlier step has succeeded.
			config.synchronize();
		} catch (ConfigurationException e) {
			logger.error("Failed to synchronize configuration store!", e);
			throw new ConfigurationStorageException(e);
		}

		
		
	}

	/**
	 * Returns the new id and also stores it in properties under ".id". Only the users and roles
	 * lists are accepted.
	 */
	@Override
	public String buildArrayIdentifier(String arrayId, int refCounter,
			Map<String, String> properties) throws ConfigurationException {
		logger.debug("Adding to array: {}", arrayId);
		logger.debug("============================================");
		logger.debug("=========== {} Adding Properties ==========", getName());
		String id = null;
		if (USERS_LIST.equals(arrayId)) {
			// the identifier is the highest existing id plus one plus refCounter (at least 100)
			String search = arrayId  + "." + "*" + ".id";
			String[] userIds = config.findConfigurationId(search);
			// The next id is the highest existing id plus one plus refCounter, never below 100. No
			// entries gives 100; ids 100 and 105 give 106 for the first addition of a request and
			// 107 for the second.
			long currentId = 99;
			for (String idKey : userIds) {
				// the search also finds the ids of each user's roles, "users.<n>.roles.<m>.id"
				if (idKey.contains(User.KEY_ROLES + ".")) {
					continue;
				}
				long userID = config.getLongValue(idKey);
				if (userID > currentId) {
					currentId = userID;
				}
			}
			currentId += 1 + refCounter;
			id = String.valueOf(currentId);
		} else if (ROLES_LIST.equals(arrayId)) {
			// the identifier is the highest existing id plus one plus refCounter (at least 100)
			String search = arrayId  + "." + "*" + ".id";
			String[] roleIds = config.findConfigurationId(search);
			long currentId = 99;
			for (String idKey : roleIds) {
				// Unlike the users branch, every key the search finds is used here.
				long roleID = config.getLongValue(idKey);
				if (roleID > currentId) {
					currentId = roleID;
				}
			}
			currentId += 1 + refCounter;
			id = String.valueOf(currentId);
		}
		
		// Any arrayId other than the users or roles list leaves id null, so the call fails here.
		if (id == null) {
			throw new ConfigurationException("Failed to determine array identifier!");
		}
		
		if (ROLES_LIST.equals(arrayId) || USERS_LIST.equals(arrayId)) {
			Iterator<Map.Entry<String, String>> changeIt = properties.entrySet().iterator();
			while (changeIt.hasNext()) {
				Map.Entry<String, String> entry = changeIt.next();
				logger.debug("{} === {}", entry.getKey(), entry.getValue());
			}
			properties.put(".id", id);			
		} else {
			throw new ConfigurationException("Unkown Array List!");
		}
		return id;
	}

}
