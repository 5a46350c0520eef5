package at.gv.egiz.components.configuration.user.modul;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;

/**
 * A MetadataConfiguration that can also answer whether the requested read and/or write access to a
 * key is allowed.
 */
public interface IACLMetadataConfiguration extends MetadataConfiguration {

    /**
     * Checks available access modes for an resource.
     * 
     * @param keyIdentifier the resource keyid to check.
     * @param read Read operation.
     * @param write Write operation.
     * @return true, if access is allowed.
     */
    public abstract boolean canAccess(String keyIdentifier, boolean read,
            boolean write) throws ConfigurationException;

}
