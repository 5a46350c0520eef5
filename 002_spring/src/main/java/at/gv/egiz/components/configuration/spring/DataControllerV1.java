/*
 * Exposes configuration data under /data/v1. Single values and whole root objects come as JSON
 * trees from JsonGenerationService, and type schemas come as ready JSON strings from
 * ConfigurationModulService. A POST hands changed, added and deleted entries to
 * JsonStorageService. One ObjectMapper field is shared by all requests for parsing and writing.
 * Read failures become NotFoundException or GenericServerException, while the POST handler reports
 * its own errors as a plain-text 500 response carrying the exception message.
 */
package at.gv.egiz.components.configuration.spring;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.spring.exceptions.GenericServerException;
import at.gv.egiz.components.configuration.spring.exceptions.NotFoundException;
import at.gv.egiz.components.configuration.spring.services.ConfigurationModulService;
import at.gv.egiz.components.configuration.spring.services.JsonGenerationService;
import at.gv.egiz.components.configuration.spring.services.JsonStorageService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/data/v1")
public class DataControllerV1 {

  /**
   * These have no leading slash; Spring joins them with the class mapping, so the routes become
   * /data/v1/value/{id} and /data/v1/type/{id}, where {id:.+} keeps any dots in the id.
   */
  public static final String URL_TYPE_PATH = "type/";
  public static final String URL_VALUE_PATH = "value/";

  @Autowired
  ConfigurationModulService configurationModulService;

  @Autowired
  JsonGenerationService jsonGenerationService;

  @Autowired
  JsonStorageService jsonStorageService;

  private static final Logger logger = LoggerFactory.getLogger(DataControllerV1.class);

  /**
   * Shared by every handler and request. It is never reconfigured after construction.
   */
  private ObjectMapper mapper = new ObjectMapper();

  @RequestMapping(value = URL_VALUE_PATH + "{id:.+}", method = RequestMethod.GET)
  public ResponseEntity<String> getValue(@PathVariable("id") final String id) {
    JsonNode jsonNode = null;

    try {
      jsonNode = jsonGenerationService.getValue(id);
    } catch (ConfigurationException e) {
      logger.error("Failed to generate root Object", e);
      throw new NotFoundException();
    }

    if (jsonNode == null) {
      logger.info("Requested value for id {} not available", id);
      throw new NotFoundException();
    }

    String jsonText = null;

    try {
      jsonText = mapper.writeValueAsString(jsonNode);
    } catch (JsonProcessingException e) {
      logger.error("Failed to generate JSON from root Object", e);
      throw new GenericServerException();
    }

    ResponseEntity<String> entity = ResponseEntity
        .ok()
        .contentType(MediaType.APPLICATION_JSON)
        .body(jsonText);

    return entity;
  }

  @RequestMapping(value = URL_TYPE_PATH + "{id:.+}", method = RequestMethod.GET)
  public ResponseEntity<String> getTypeInformation(@PathVariable("id") final String id) {
    // The schema string is returned verbatim as application/json, without parsing or checking it
    // here. A null result means the type id is unknown.
    String jsonSchema = configurationModulService.getSchemaType(id);

    if (jsonSchema == null) {
      throw new NotFoundException();
    }

    ResponseEntity<String> entity = ResponseEntity
        .ok()
        .contentType(MediaType.APPLICATION_JSON)
        .body(jsonSchema);

    return entity;
  }

  @RequestMapping(value = "/post", method = RequestMethod.POST)
  public ResponseEntity<String> postChanges(@RequestBody final String jsonInformation) {
    try {
      // Expects an object such as {"changed":[...],"added":[...],"deleted":[]}. All three keys
      // must be present and hold arrays, even when empty.
      JsonNode uploadData = mapper.readTree(jsonInformation);
      logger.trace("Uploaded data {}", mapper.writeValueAsString(uploadData));
      JsonNode changedData = uploadData.get("changed");
      JsonNode addedData = uploadData.get("added");
      JsonNode deletedData = uploadData.get("deleted");
      // A missing key makes get return null, so the isArray call throws. That case, an unparsable
      // body and any storage failure all reach the Throwable handler below.
      if (!changedData.isArray() || !addedData.isArray() || !deletedData.isArray()) {
        throw new Exception("Invalid uploaded data");
      }
      // The casts hold because isArray was true for each node. All three arrays go to storage in a
      // single call.
      ArrayNode arrayChangedData = (ArrayNode) changedData;
      ArrayNode arrayAddedData = (ArrayNode) addedData;
      ArrayNode arrayDeletedData = (ArrayNode) deletedData;
      jsonStorageService.storeData(arrayChangedData, arrayAddedData, arrayDeletedData);
    } catch (Throwable e) {
      logger.error("Invalid data in upload!", e);
      return ResponseEntity
          .status(HttpStatus.INTERNAL_SERVER_ERROR)
          .contentType(MediaType.TEXT_PLAIN)
          .body(e.getMessage());
    }
    ResponseEntity<String> entity = ResponseEntity
        .ok()
        .contentType(MediaType.TEXT_PLAIN)
        .body("OK");
    return entity;
  }

  /**
   * No method is given, so any HTTP method on /data/v1/root/{base} reaches this handler.
   */
  @RequestMapping("root/{base}")
  public ResponseEntity<String> getRootInformation(@PathVariable("base") final String base) {


    JsonNode jsonNode = null;
    try {
      jsonNode = jsonGenerationService.getRootObject(base);
    } catch (ConfigurationException e) {
      logger.error("Failed to generate root Object", e);
      // Here a generation error counts as a server error. A null tree is not checked and is
      // written as the JSON text null.
      throw new GenericServerException();
    }

    String jsonText = null;
    try {
      jsonText = mapper.writeValueAsString(jsonNode);
    } catch (JsonProcessingException e) {
      logger.error("Failed to generate JSON from root Object", e);
      throw new GenericServerException();
    }

    ResponseEntity<String> entity = ResponseEntity
        .ok()
        .contentType(MediaType.APPLICATION_JSON)
        .body(jsonText);

    return entity;
  }
}
