/*
 * Applies a client's batch of changed, added and deleted JSON objects to the configuration modules
 * that own their ids. storeData is synchronized, so calls on one instance run one batch at a time;
 * it fills ACLContext from UserDao, checks access through ACLMetadataConfiguration, and collects
 * each item into a ModuleChanges keyed by module prefix. Values are flattened to key/value pairs
 * by NodeBuilder. Only after all three lists have been collected does it call storeChanges per
 * module, so an error while collecting stores nothing. ConfigurationException is rewrapped as
 * ConfigurationStorageException, and the ACL context is cleared in finally.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.ConfigurationModul;
import at.gv.egiz.components.configuration.meta.api.ConfigurationStorageException;
import at.gv.egiz.components.configuration.meta.api.MetadataConstants;
import at.gv.egiz.components.configuration.spring.json.JsonConstants;
import at.gv.egiz.components.configuration.spring.json.NodeBuilder;
import at.gv.egiz.components.configuration.spring.meta.ModuleChanges;
import at.gv.egiz.components.configuration.spring.model.UserDao;
import at.gv.egiz.components.configuration.spring.services.ConfigurationModulService;
import at.gv.egiz.components.configuration.spring.services.JsonStorageService;
import at.gv.egiz.components.configuration.user.modul.ACLConstants;
import at.gv.egiz.components.configuration.user.modul.ACLContext;
import at.gv.egiz.components.configuration.user.modul.ACLMetadataConfiguration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean jsonStorageService; the constant interfaces supply PROPERTY_*,
 * META_ACL_* and ACL names unqualified.
 */
@Service("jsonStorageService")
public class JsonStorageServiceImpl implements JsonStorageService,JsonConstants, MetadataConstants,ACLConstants {

	@Autowired
	ConfigurationModulService configurationModulService;
	
	@Autowired
	NodeBuilder nodeBuilder;
	
	@Autowired
	UserDao userDao;
	
	private static final Logger logger=LoggerFactory.getLogger(JsonStorageServiceImpl.class);
	
	/* (non-Javadoc)
	 * @see at.gv.egiz.components.configuration.spring.services.JsonStorageService#storeData(com.fasterxml.jackson.databind.node.ArrayNode, com.fasterxml.jackson.databind.node.ArrayNode, com.fasterxml.jackson.databind.node.ArrayNode)
	 */
	@Override
	public synchronized void storeData(ArrayNode changed, ArrayNode added,
			ArrayNode deleted) throws ConfigurationStorageException {
		
		long startTime=new Date().getTime();
		try {
			// The identity must be set before any ACLMetadataConfiguration is asked about access
			// below.
			ACLContext.setUserId(userDao.getUserId());
			ACLContext.addAllGroupId(userDao.getGroupIds());
			
			//analyze all changes to separate the related modules
			Map<String,ModuleChanges> changesMap=new HashMap<String,ModuleChanges>();		
			
			Iterator<JsonNode> changedIterator=changed.iterator();
	
			//handle changed objects
			while (changedIterator.hasNext()) {
				JsonNode changedObject=changedIterator.next();
				
				// Each changed item needs id and type fields; a missing value is rejected
				// explicitly just below.
				String id=changedObject.get(PROPERTY_ID).asText();
				String type=changedObject.get(PROPERTY_TYPE).asText();
				JsonNode valueNode=changedObject.get(PROPERTY_VALUE);
				
				
				if (valueNode==null) {
					throw new ConfigurationStorageException("value not defined for object "+id);
				}
				
				// An id with no owning module aborts the whole batch before anything is stored.
				ConfigurationModul configurationModul=configurationModulService.findModuleByID(id);	
				if (configurationModul==null) {
					throw new ConfigurationStorageException("Failed to locate configuration module!");
				}
					
	
				ACLMetadataConfiguration configuration=new ACLMetadataConfiguration(configurationModul.getMetadataConfiguration());
				
				// One ModuleChanges per prefix is shared by all three loops, so a module touched
				// by several lists is written once.
				ModuleChanges moduleChanges=changesMap.get(configurationModul.getPrefix());
				if (moduleChanges==null) {
					moduleChanges=new ModuleChanges(configurationModul);
					changesMap.put(configurationModul.getPrefix(), moduleChanges);
				}
				

					
				String strippedId=id.substring(configurationModul.getPrefix().length());
					
				// List objects are never changed as a whole; their elements are changed, added or
				// deleted individually.
				if ("ARRAY".equals(type)) {				
					throw new ConfigurationStorageException("Cannot change an ARRAY type object! "+strippedId);
				}
				
				if (!configuration.canAccess(strippedId,false,true)) {
					throw new ConfigurationStorageException("Access not allowed to object "+strippedId);
				}
				
				
				JsonNode schemaNode=configurationModulService.getJsonSchemaType(type);
				if (schemaNode==null) {
					logger.error("No JSON schema for type {}!!!",type);
					throw new ConfigurationStorageException("No JSON schema for type "+type);
				}
				
				// NodeBuilder writes flattened values into the module's changed map and removals
				// into its deleted set, keyed under strippedId.
				nodeBuilder.storeNode(strippedId,"", schemaNode, valueNode, moduleChanges.getChanged(),moduleChanges.getDeleted());
			
			}
			
			//handle added objects
			Iterator<JsonNode> addedIterator=added.iterator();
			
			// Counts additions per list within this batch so several new elements of one list get
			// distinct indices.
			Map<String, Integer> refCounterMap=new HashMap<String, Integer>();
			
			while (addedIterator.hasNext()) {
				JsonNode addedObject=addedIterator.next();
				
				String id=addedObject.get(PROPERTY_ID).asText();
				String type=addedObject.get(PROPERTY_TYPE).asText();
				JsonNode valueNode=addedObject.get(PROPERTY_VALUE);
				
				
				if (valueNode==null) {
					throw new ConfigurationStorageException("value not defined for object "+id);
				}
				
				ConfigurationModul configurationModul=configurationModulService.findModuleByID(id);	
				if (configurationModul==null) {
					throw new ConfigurationStorageException("Failed to locate configuration module!");
				}
					
	
				ModuleChanges moduleChanges=changesMap.get(configurationModul.getPrefix());
				if (moduleChanges==null) {
					moduleChanges=new ModuleChanges(configurationModul);
					changesMap.put(configurationModul.getPrefix(), moduleChanges);
				}
				
				ACLMetadataConfiguration configuration=new ACLMetadataConfiguration(configurationModul.getMetadataConfiguration());
				
					
				String strippedId=id.substring(configurationModul.getPrefix().length());
					
				// Ids of new elements end in ".__NEW" as issued by the generation service's
				// template; "list.__NEW" becomes "list". The marker is cut only when it is not at
				// position 0.
				int markerIdx=strippedId.indexOf(".__NEW");
				if (markerIdx>0) {
					strippedId=strippedId.substring(0, markerIdx);
				}
				
				logger.debug("Prefix list identifier {}",strippedId);
				
				if ("ARRAY".equals(type)) {				
					throw new ConfigurationStorageException("Cannot change an ARRAY type object! "+strippedId);
				}
				
				// Adding is checked against the "<list>.__ADD" key, the same key whose flag
				// getValue reports to the client.
				if (!configuration.canAccess(strippedId+"."+"__ADD",false,true)) {
					throw new ConfigurationStorageException("Access not allowed to object "+strippedId);
				}
				
				
				JsonNode schemaNode=configurationModulService.getJsonSchemaType(type);
				if (schemaNode==null) {
					logger.error("No JSON schema for type {}!!!",type);
					throw new ConfigurationStorageException("No JSON schema for type "+type);
				}
				
				//prepare map of keys
				Map<String, String> addingValue=new HashMap<String, String>();
				// Flattened with an empty base id into a local map, so keys are relative to the
				// new element and receive its prefix below.
				nodeBuilder.storeNode("", "", schemaNode, valueNode, addingValue,null);
				
				
				//Set ACL
				addingValue.put("."+META_ACL_UID, String.valueOf(userDao.getUserId()));
				addingValue.put("."+META_ACL_GID, String.valueOf(userDao.getPrimaryGroupId()));
				addingValue.put("."+META_ACL_MODE, ACLConstants.ACL_DEFAULT_MODE_STRING);
				addingValue.put(".__LI.0", strippedId);

				
				// First addition to a list uses 0, later ones count up, e.g. three adds to "list"
				// get 0, 1 and 2.
				int refCounter=0;
				if (refCounterMap.containsKey(strippedId)) {
					refCounter=refCounterMap.get(strippedId);
					refCounter++;
				}
				refCounterMap.put(strippedId, refCounter);
				
				
				// The final prefix is "<list>.<identifier>", where the module derives the
				// identifier from list id, counter and the new values.
				String correctPrefix=strippedId+"."+moduleChanges.getModul().buildArrayIdentifier(strippedId, refCounter,addingValue);
				
				logger.debug("Storing as: "+correctPrefix);
	
				Iterator<Map.Entry<String, String>> entryIt=addingValue.entrySet().iterator();
				while (entryIt.hasNext()) {
					Map.Entry<String, String> entry=entryIt.next();
					
					moduleChanges.getAdded().put(correctPrefix+entry.getKey(),entry.getValue());
				}
				
				addingValue.clear();
			}
			
			//handle deleted objects
			Iterator<JsonNode> deletedIterator=deleted.iterator();
			while (deletedIterator.hasNext()) {
				JsonNode deletedObject=deletedIterator.next();
				
				// Deleted items only need an id; type and value are ignored.
				String id=deletedObject.get(PROPERTY_ID).asText();
				
				ConfigurationModul configurationModul=configurationModulService.findModuleByID(id);	
				if (configurationModul==null) {
					throw new ConfigurationStorageException("Failed to locate configuration module!");
				}
					
	
				ACLMetadataConfiguration configuration=new ACLMetadataConfiguration(configurationModul.getMetadataConfiguration());
				
				ModuleChanges moduleChanges=changesMap.get(configurationModul.getPrefix());
				if (moduleChanges==null) {
					moduleChanges=new ModuleChanges(configurationModul);
					changesMap.put(configurationModul.getPrefix(), moduleChanges);
				}
					
				String strippedId=id.substring(configurationModul.getPrefix().length());
					

				if (!configuration.canAccess(strippedId,false,true)) {
					throw new ConfigurationStorageException("Access not allowed to object "+strippedId);
				}
				
				moduleChanges.getDeleted().add(strippedId);
			}
			
			// Stores run only after every list was checked; HashMap iteration leaves the order of
			// modules unspecified.
			Iterator<ModuleChanges> modulesIterator=changesMap.values().iterator();
			while (modulesIterator.hasNext()) {
				ModuleChanges changes=modulesIterator.next();
				
				logger.info("Storing module changes in {}",changes.getModul().getName());
				changes.storeChanges();
			}
			
		} catch (ConfigurationException e) {
			// Errors from lookups and storage reach callers as ConfigurationStorageException.
			throw new ConfigurationStorageException(e);
		} finally {
			ACLContext.clear();
			long endTime=new Date().getTime();
			
			logger.trace("storage took {} ms",endTime-startTime);
		}

	}
}
