/*
 * Wraps another MetadataConfiguration and hides entries the current thread may not read, using
 * per-key ACL values kept in the low-level configuration. For a key K, canAccess reads K.__UID,
 * K.__GID and K.__MODE (an octal string), falling back to owner 0, group 0 and mode 0660. It then
 * hands them to allowAccess, which compares them with the user and groups held in ACLContext for
 * the current thread. Those thread values must be set before any read, since getMetadata and the
 * three list getters all go through canAccess.
 */
package at.gv.egiz.components.configuration.user.modul;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.Metadata;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.meta.api.impl.MetadataConfigurationDecorator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACLMetadataConfiguration extends MetadataConfigurationDecorator implements ACLConstants, IACLMetadataConfiguration {

	/**
	 * Logging facility.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ACLMetadataConfiguration.class);

	
	public ACLMetadataConfiguration(MetadataConfiguration metadataConfiguration) {
		super(metadataConfiguration);
	}
	
	
	/**
	 * Both bits are tested at offset plus a bit index, with read at index 2 and write at index 1.
	 * For mode 0660 (binary 110 110 000) at owner offset 6, bits 8 and 7 are set, so
	 * read-and-write passes; at other offset 0, bits 2 and 1 are clear, so it fails. Asking for
	 * neither read nor write returns false.
	 */
	private boolean checkMode(long mode, long offset, boolean read, boolean write) {
		if (write && read) {
			if (BitOperationUtils.checkBit(mode, offset + BIT_READ) &&
					BitOperationUtils.checkBit(mode, offset + BIT_WRITE)) {
				return true;
			}			
		} else if (write) {
			if (BitOperationUtils.checkBit(mode, offset + BIT_WRITE)){
				return true;
			}
		} else if (read) {
			if (BitOperationUtils.checkBit(mode, offset + BIT_READ)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The checks run in order: root user, root group, owner bits, group bits, then other bits. A
	 * denial at one level falls through to the next, so an owner with mode 0064 can still read
	 * through the group or other bits. A thread whose context was never set has user -1 and group
	 * list [-1], so with the default mode 0660 it is refused.
	 */
	private boolean allowAccess(long resourceUID, long resourceGID, long resourceMode,
			boolean read, boolean write) {

        if (ACLContext.getUserId() == ACL_ROOT_USERID) {
        	// accesss allowed to root (always access all resources in system)
        	return true;
        } else if (ACLContext.hasGroupId(ACL_ROOT_GROUPID)) {
        	// accesss allowed to root group (always access all resources in system)
        	return true;
        } else if ((ACLContext.getUserId() == resourceUID) &&checkMode(resourceMode, UID_OFFSET, read, write)) {
        	// row owner has access
        	return true;
        } else if (ACLContext.hasGroupId(resourceGID) &&checkMode(resourceMode, GID_OFFSET, read, write)) {
        	// group member has access
        	return true;
        } else if (checkMode(resourceMode, OTHER_OFFSET, read, write)) {
        	// others have access
        	return true;
        }
        logger.debug("Access denied to resource!");
        return false;
    }
	
	@Override
	public Metadata getMetadata(String keyIdentifier) throws ConfigurationException {
	    
	    // Only read access is checked here, and a denial returns null rather than throwing.
	    if (canAccess(keyIdentifier, true, false)){
	        return super.getMetadata(keyIdentifier);
	    }
	    return null;
	}
	
	@Override
	public boolean canAccess(String keyIdentifier, boolean read, boolean write)
			throws ConfigurationException {
		
        logger.debug("Checking ACL for Metadata {}" , keyIdentifier);

        // The ACL values are siblings of the resource key, so "users.100" is guarded by
        // "users.100.__UID", "users.100.__GID" and "users.100.__MODE".
        String keyUIDACL = keyIdentifier  + "." + META_ACL_UID;
        String keyGIDACL = keyIdentifier  + "." + META_ACL_GID;
        String keyModeACL = keyIdentifier  + "." + META_ACL_MODE;

        // get raw ACL meta info
        long resourceUID = getLowLevelConfiguration().getLongValue(keyUIDACL, ACL_ROOT_USERID);
        // A missing owner or group counts as root (0), which leaves only the other bits for
        // everyone else.
        long resourceGID = getLowLevelConfiguration().getLongValue(keyGIDACL, ACL_ROOT_GROUPID);
        String mode = getLowLevelConfiguration().getStringValue(keyModeACL, ACL_DEFAULT_MODE_STRING);

       // The mode is parsed in base 8, so "660" becomes 432. A digit such as 9 raises
       // NumberFormatException, which is logged and rethrown as ConfigurationException.
       try {
           // process mode
   	       long modeValue = Long.parseLong(mode, 8);
           return allowAccess(resourceUID, resourceGID, modeValue, read, write);
        } catch (NumberFormatException e) {
            logger.error("Failed to parse mode Value: {}", mode, e);
            throw new ConfigurationException(e);
        }

	}
	
	
	/**
	 * Builds a new list in the original order and leaves the input list unchanged. Each element
	 * costs three low-level lookups through canAccess.
	 */
	private List<Metadata> filterList(List<Metadata> metadataList) throws ConfigurationException {
	    // now we need to check all access to the metadata elements
	    Iterator<Metadata> elementIt = metadataList.iterator();
	    List<Metadata> filterList = new ArrayList<Metadata>();
	    while (elementIt.hasNext()) {
	        Metadata metadata = elementIt.next();
	        if (canAccess(metadata.getId(), true, false)){
	            filterList.add(metadata);
	        }
	    }
	    return filterList;
	}
	
    /**
     * The list getters delegate to the wrapped configuration and drop any element the caller
     * cannot read.
     */
    @Override
    public List<Metadata> getElementsOfList(String list)
            throws ConfigurationException {
        return filterList(super.getElementsOfList(list));
    }

    @Override
    public List<Metadata> getBaseElements(String base)
            throws ConfigurationException {
        return filterList(super.getBaseElements(base));
    }

    @Override
    public List<Metadata> getElementsOfGroup(String group)
            throws ConfigurationException {
        return filterList(super.getElementsOfGroup(group));
    }
	
}
