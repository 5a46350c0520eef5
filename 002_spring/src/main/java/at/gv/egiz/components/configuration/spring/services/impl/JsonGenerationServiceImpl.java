/*
 * Builds the Jackson JSON trees that a client uses to browse configuration modules: a root object
 * pairing a list of schema types with a list of top-level value entries, and a detailed object for
 * any single value id. Each public method first copies the user id and group ids from UserDao into
 * ACLContext, then reads modules through ConfigurationModulService, and clears the context in a
 * finally block with a trace log of the elapsed milliseconds. Value data is always read through an
 * ACLMetadataConfiguration wrapper built after the context is set. getValue dispatches on the
 * schema type: ARRAY and GROUP produce element stubs that the client loads later by URL, while any
 * other type is filled in by NodeBuilder from its JSON schema.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.ConfigurationModul;
import at.gv.egiz.components.configuration.meta.api.Metadata;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.meta.api.MetadataConstants;
import at.gv.egiz.components.configuration.meta.api.SchemaEntry;
import at.gv.egiz.components.configuration.spring.json.JsonConstants;
import at.gv.egiz.components.configuration.spring.json.NodeBuilder;
import at.gv.egiz.components.configuration.spring.meta.TemplateMetaConfiguration;
import at.gv.egiz.components.configuration.spring.model.UserDao;
import at.gv.egiz.components.configuration.spring.services.ConfigurationModulService;
import at.gv.egiz.components.configuration.spring.services.DataUrlService;
import at.gv.egiz.components.configuration.spring.services.JsonGenerationService;
import at.gv.egiz.components.configuration.user.modul.ACLContext;
import at.gv.egiz.components.configuration.user.modul.ACLMetadataConfiguration;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean jsonGenerationService; implementing the two constant interfaces
 * lets the PROPERTY_* keys be used unqualified.
 */
@Service("jsonGenerationService")
public class JsonGenerationServiceImpl implements JsonGenerationService, MetadataConstants, JsonConstants {

	private final static Logger logger = LoggerFactory.getLogger(JsonGenerationServiceImpl.class);

	@Autowired
	DataUrlService dataUrlService;
	
	@Autowired
	ConfigurationModulService configurationModulService;
	
	@Autowired
	NodeBuilder nodeBuilder;
	
	@Autowired
	UserDao userDao;
	
	/* (non-Javadoc)
	 * @see at.gv.egiz.components.configuration.spring.services.JsonGenerationService#getRootObject(java.lang.String)
	 */
	@Override
	public JsonNode getRootObject(String base) throws ConfigurationException {
		// Start time in milliseconds, used only for the trace log in the finally block.
		long startTime=new Date().getTime();
		try {
			ACLContext.setUserId(userDao.getUserId());
			ACLContext.addAllGroupId(userDao.getGroupIds());
			ObjectNode objectNode=JsonNodeFactory.instance.objectNode();
			// getTypeArray sets and clears the ACL context itself, so on return the context set
			// above is already empty.
			JsonNode typeNode=getTypeArray(base);
			objectNode.set(PROPERTY_TYPES, typeNode);
			// getRootValuesArray sets the ACL identity again before reading, so the clear at the
			// end of getTypeArray does not leave it reading without a user.
			JsonNode valueNode=getRootValuesArray(base);
			objectNode.set(PROPERTY_VALUES, valueNode);
			
			return objectNode;
		} finally {
			// Runs on success and on exception alike, so the identity set for this call is not
			// left behind for later work.
			ACLContext.clear();
			long endTime=new Date().getTime();
			
			logger.trace("storage took {} ms",endTime-startTime);
		}
	}
	
	/* (non-Javadoc)
	 * @see at.gv.egiz.components.configuration.spring.services.JsonGenerationService#getTypeArray(java.lang.String)
	 */
	@Override
	public JsonNode getTypeArray(String base) {
		long startTime=new Date().getTime();
		try {
			ACLContext.setUserId(userDao.getUserId());
			ACLContext.addAllGroupId(userDao.getGroupIds());
			// The type list is built from each registered module's schema entries directly,
			// without an ACL wrapper, so it depends only on which modules are registered.
			List<ConfigurationModul> modules=configurationModulService.getRegisteredModules();
			ArrayNode typesArray=JsonNodeFactory.instance.arrayNode();
			Iterator<ConfigurationModul> moduleIterator=modules.iterator();
			while (moduleIterator.hasNext()) {
				ConfigurationModul configurationModul=moduleIterator.next();
				
				Iterator<SchemaEntry> schemaEntryIt=configurationModul.getSchemas().iterator();
				while (schemaEntryIt.hasNext()) {
					SchemaEntry schemaEntry=schemaEntryIt.next();
				
					ObjectNode entryNode=JsonNodeFactory.instance.objectNode();
					
					// Entries are not de-duplicated, so a type name declared by two modules
					// appears twice.
					entryNode.put(PROPERTY_NAME, schemaEntry.typeName);
					entryNode.put(PROPERTY_CLENT_URL, dataUrlService.getTypeURL(schemaEntry.typeName));	
					typesArray.add(entryNode);
				}
			}
			
			
			return typesArray;
		} finally {
			ACLContext.clear();
			long endTime=new Date().getTime();
			
			logger.trace("storage took {} ms",endTime-startTime);
		}
	}
	
	/* (non-Javadoc)
	 * @see at.gv.egiz.components.configuration.spring.services.JsonGenerationService#getRootValuesArray(java.lang.String)
	 */
	@Override
	public JsonNode getRootValuesArray(String base) throws ConfigurationException {
		long startTime=new Date().getTime();
		try {
			ACLContext.setUserId(userDao.getUserId());
			ACLContext.addAllGroupId(userDao.getGroupIds());
			List<ConfigurationModul> modules=configurationModulService.getRegisteredModules();
			ArrayNode valuesArray=JsonNodeFactory.instance.arrayNode();
			
			Iterator<ConfigurationModul> moduleIterator=modules.iterator();
			while (moduleIterator.hasNext()) {
				ConfigurationModul configurationModul=moduleIterator.next();
				// The wrapper is built after ACLContext is filled, so base-element lookup runs
				// with the current user and groups in place.
				MetadataConfiguration aclMetaConfiguration=new ACLMetadataConfiguration(configurationModul.getMetadataConfiguration());
				List<Metadata> baseElementList=aclMetaConfiguration.getBaseElements(base);
				Iterator<Metadata> baseElementIt=baseElementList.iterator();
				
				while (baseElementIt.hasNext()) {
					Metadata metadata=baseElementIt.next();
					
					// Client ids are the module prefix followed by the metadata id, e.g. prefix
					// "p" and id "x" give "px"; getValue and JsonStorageServiceImpl recover "x" by
					// cutting off the prefix length.
					String id=configurationModul.getPrefix()+metadata.getId();
					String type=metadata.getSchemaType();
					
					
					ObjectNode entryNode=JsonNodeFactory.instance.objectNode();
					
					entryNode.put(PROPERTY_ID, id);
					entryNode.put(PROPERTY_TYPE, type);
					entryNode.put(PROPERTY_CLENT_URL, dataUrlService.getValueURL(id));
					
					// A label is sent as a one-element array of {label: "Name", value: <label>};
					// getValue uses the same shape so the client reads labels uniformly.
					if (metadata.getLabel()!=null) {
						ArrayNode descArray=JsonNodeFactory.instance.arrayNode();
						ObjectNode desc=JsonNodeFactory.instance.objectNode();
						desc.put(PROPERTY_CLENT_LABEL, "Name");
						desc.put(PROPERTY_VALUE, metadata.getLabel());
						descArray.add(desc);

						
						entryNode.set(PROPERTY_CLENT_LABEL, descArray);
					}
					
					if (metadata.getDescription()!=null) {
						entryNode.put(PROPERTY_CLENT_DESC, metadata.getDescription());
					}
					
					valuesArray.add(entryNode);
				}
			}
			
			return valuesArray;
		} finally {
			ACLContext.clear();
			long endTime=new Date().getTime();
			
			logger.trace("storage took {} ms",endTime-startTime);
		}
	}
	
	/* (non-Javadoc)
	 * @see at.gv.egiz.components.configuration.spring.services.JsonGenerationService#getValue(java.lang.String)
	 */
	@Override
	public JsonNode getValue(String id) throws ConfigurationException {
		long startTime=new Date().getTime();
		try {
			ACLContext.setUserId(userDao.getUserId());
			ACLContext.addAllGroupId(userDao.getGroupIds());
			ConfigurationModul configurationModul=configurationModulService.findModuleByID(id);			
			// An unknown id yields null rather than an exception, so callers must treat null as
			// not found.
			if (configurationModul==null) {
				logger.info("No configuration modul found for id {}",id);
				return null;
			}
			
			// Drops as many leading characters as the prefix has; the remainder is the key the
			// metadata configuration is addressed by.
			String strippedId=id.substring(configurationModul.getPrefix().length());
			
			MetadataConfiguration metaConfiguration=new ACLMetadataConfiguration(configurationModul.getMetadataConfiguration());
			// The stripped id must name existing metadata, because the result is dereferenced in
			// the debug log without a null check.
			Metadata metadata=metaConfiguration.getMetadata(strippedId);
			
			logger.debug("Got metadata: {}",metadata.toString());
			// The returned id is rebuilt from the metadata's own id rather than copied from the
			// request.
			String valueId=configurationModul.getPrefix()+metadata.getId();
			
			String type=metadata.getSchemaType();
			ObjectNode entryNode=JsonNodeFactory.instance.objectNode();
			
			entryNode.put(PROPERTY_ID, valueId);
			entryNode.put(PROPERTY_TYPE, type);
			
			
			
			if (metadata.getLabel()!=null) {
				ArrayNode descArray=JsonNodeFactory.instance.arrayNode();
				ObjectNode desc=JsonNodeFactory.instance.objectNode();
				desc.put(PROPERTY_CLENT_LABEL, "Name");
				desc.put(PROPERTY_VALUE, metadata.getLabel());
				descArray.add(desc);

				
				entryNode.set(PROPERTY_CLENT_LABEL, descArray);
			}
			
			if (metadata.getDescription()!=null) {
				entryNode.put(PROPERTY_CLENT_DESC, metadata.getDescription());
			}
			
			JsonNode valueNode=null;
			
	
			if ("ARRAY".equals(type)) {
				logger.debug("Handling {} type","ARRAY");
				ArrayNode arrayNode=JsonNodeFactory.instance.arrayNode();
				
				// Array settings are stored as sibling keys of the list id, e.g. strippedId "list"
				// gives "list.__ADD", "list.__DEL" and "list.__CTY".
				String addKey=strippedId+"."+"__ADD";
				String delKey=strippedId+"."+"__DEL";
				String cTypeKey=strippedId+"."+"__CTY";
				
				// Add and delete flags default to false when the key is absent.
				boolean addValue=metaConfiguration.getLowLevelMetaConfiguration().getBooleanValue(addKey,false);
				boolean delValue=metaConfiguration.getLowLevelMetaConfiguration().getBooleanValue(delKey,false);
				String componentType=metaConfiguration.getLowLevelMetaConfiguration().getStringValue(cTypeKey);
				
				
				entryNode.put(PROPERTY_ADD,addValue);
				entryNode.put(PROPERTY_DEL,delValue);
				
				// The element type must have a JSON schema; otherwise a ConfigurationException
				// ends the call, and the finally block still clears the ACL context.
				JsonNode schemaNode=configurationModulService.getJsonSchemaType(componentType);
				if (schemaNode==null) {
					logger.error("No JSON schema for type {}!!!",componentType);
					throw new ConfigurationException("No JSON schema for type "+componentType);
				}
				
				// The "__TE" subtree is rendered through TemplateMetaConfiguration as a blank
				// model for new elements; its client id "<valueId>.__NEW" is the marker
				// JsonStorageServiceImpl strips when storing an added element.
				JsonNode templateNode=nodeBuilder.getNode(strippedId+"."+"__TE","", schemaNode, new TemplateMetaConfiguration(metaConfiguration));
				// Read without a null check; it is only dereferenced inside the ObjectNode branch
				// below.
				Metadata templateMetadata=metaConfiguration.getMetadata(strippedId+"."+"__TE");
				
				// Only ObjectNode templates receive type, ids, template flag, label and
				// description; any other result, null included, is attached unchanged at the
				// add-template key.
				if ((templateNode!=null) && (templateNode instanceof ObjectNode)) {
					((ObjectNode)templateNode).put(PROPERTY_CLENT_TYPE, componentType);
					((ObjectNode)templateNode).put(PROPERTY_CLENT_ID,valueId+"."+"__NEW");
					((ObjectNode)templateNode).put(PROPERTY_CLENT_ARRAY_ID, valueId);
					((ObjectNode)templateNode).put(PROPERTY_CLENT_ISTEMPLATE,true);
					
					if (templateMetadata.getLabel()!=null) {
						ArrayNode descArray=JsonNodeFactory.instance.arrayNode();
						ObjectNode desc=JsonNodeFactory.instance.objectNode();
						desc.put(PROPERTY_CLENT_LABEL, "Name");
						desc.put(PROPERTY_VALUE, templateMetadata.getLabel());
						descArray.add(desc);
						
						((ObjectNode)templateNode).set(PROPERTY_CLENT_LABEL, descArray);
					}
					
					
					if (templateMetadata.getDescription()!=null) {
						((ObjectNode)templateNode).put(PROPERTY_CLENT_DESC, templateMetadata.getDescription());
					}
				}
				
				entryNode.set(PROPERTY_ADD_TEMPLATE,templateNode);
				// Each list element becomes a stub with load set to false and its own value URL,
				// so its content is fetched by a later getValue call.
				List<Metadata> arrayElements=metaConfiguration.getElementsOfList(strippedId);
				
				Iterator<Metadata> arrayElementIterator=arrayElements.iterator();
				while (arrayElementIterator.hasNext()) {
					Metadata arrayElement=arrayElementIterator.next();
					
					String elementID=configurationModul.getPrefix()+arrayElement.getId();
					
					String elementType=arrayElement.getSchemaType();
					// An element without its own schema type falls back to the "<elementId>.__CTY"
					// entry in the low-level meta configuration.
					if (elementType==null) {
						elementType=metaConfiguration.getLowLevelMetaConfiguration().getStringValue(arrayElement.getId()+"."+"__CTY");
					}
					
					ObjectNode objectNode=JsonNodeFactory.instance.objectNode();
					
					objectNode.put(PROPERTY_ID, elementID);
					objectNode.put(PROPERTY_TYPE, elementType);
					
					objectNode.put(PROPERTY_CLENT_URL, dataUrlService.getValueURL(elementID));
					objectNode.put(PROPERTY_LOAD,false);
					
					
					// Element labels come from the list's metadata, pairing componentIDS with
					// componentLabel by index, so componentLabel must be at least as long; e.g.
					// ids ["name"], labels ["Name"] and element "e1" read the configuration value
					// "e1.name".
					if (metadata.getComponentIDS()!=null) {
						ArrayNode descArray=JsonNodeFactory.instance.arrayNode();	
						
						for (int i=0;i<metadata.getComponentIDS().length;i++) {
							String cid=metadata.getComponentIDS()[i];
							String fullPropID=arrayElement.getId()+"."+cid;
							String clabel=metadata.getComponentLabel()[i];
							
						
							ObjectNode desc=JsonNodeFactory.instance.objectNode();
							desc.put(PROPERTY_CLENT_LABEL, clabel);
							desc.put(PROPERTY_VALUE, metaConfiguration.getLowLevelConfiguration().getStringValue(fullPropID));
							descArray.add(desc);
						}
								
						
						objectNode.set(PROPERTY_CLENT_LABEL, descArray);
					}
					
					
					// Every element of the list gets the list's single component description.
					if (metadata.getComponentDescription()!=null) {
						objectNode.put(PROPERTY_CLENT_DESC, metadata.getComponentDescription());
					}
					
					arrayNode.add(objectNode);
				}
						
				valueNode=arrayNode;
			} else if ("GROUP".equals(type)) {
				logger.debug("Handling {} type","GROUP");
				
				ArrayNode arrayNode=JsonNodeFactory.instance.arrayNode();
				
				// Unlike list elements, group members take label and description from their own
				// metadata.
				List<Metadata> arrayElements=metaConfiguration.getElementsOfGroup(strippedId);
				
				Iterator<Metadata> arrayElementIterator=arrayElements.iterator();
				while (arrayElementIterator.hasNext()) {
					Metadata arrayElement=arrayElementIterator.next();
					
					String elementID=configurationModul.getPrefix()+arrayElement.getId();
					
					String elementType=arrayElement.getSchemaType();
					if (elementType==null) {
						elementType=metaConfiguration.getLowLevelMetaConfiguration().getStringValue(arrayElement.getId()+"."+"__CTY");
					}
					ObjectNode objectNode=JsonNodeFactory.instance.objectNode();				
					objectNode.put(PROPERTY_ID, elementID);
					objectNode.put(PROPERTY_TYPE, elementType);
					
					objectNode.put(PROPERTY_CLENT_URL, dataUrlService.getValueURL(elementID));
					objectNode.put(PROPERTY_LOAD,false);
					
					if (arrayElement.getLabel()!=null) {
						ArrayNode descArray=JsonNodeFactory.instance.arrayNode();
						ObjectNode desc=JsonNodeFactory.instance.objectNode();
						desc.put(PROPERTY_CLENT_LABEL, "Name");
						desc.put(PROPERTY_VALUE, arrayElement.getLabel());
						descArray.add(desc);
							
						objectNode.set(PROPERTY_CLENT_LABEL, descArray);
					}
					
					if (arrayElement.getDescription()!=null) {
						objectNode.put(PROPERTY_CLENT_DESC, arrayElement.getDescription());
					}
	
					arrayNode.add(objectNode);
				}
						
				valueNode=arrayNode;
			} else {
				logger.debug("Handling {} type",type);
				
				// Plain types need a schema too; NodeBuilder then fills the value from the
				// ACL-wrapped configuration under strippedId.
				JsonNode schemaNode=configurationModulService.getJsonSchemaType(type);
				if (schemaNode==null) {
					logger.error("No JSON schema for type {}!!!",type);
					throw new ConfigurationException("No JSON schema for type "+type);
				}
				
				valueNode=nodeBuilder.getNode(strippedId,"", schemaNode, metaConfiguration);

			}
			
			entryNode.set(PROPERTY_VALUE,valueNode);
			
			return entryNode;
		} finally {
			ACLContext.clear();
			long endTime=new Date().getTime();
			
			logger.trace("storage took {} ms",endTime-startTime);

		}
	}
}
