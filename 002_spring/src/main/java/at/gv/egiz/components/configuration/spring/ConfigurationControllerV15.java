/*
 * Serves read-only configuration metadata as JSON under /cfg/v1. Each GET handler asks the
 * injected MetadataConfiguration for one element or a list, turns it into a JSON string through
 * one of the toResponse overloads, and answers 200 with that body. Every handler times itself and
 * logs the duration at debug level in a finally block, so the timing is logged whether the lookup
 * succeeds or fails. Lookup and serialization errors are logged and replaced by
 * GenericServerException. The metadata bean is the only state the handlers share.
 */
package at.gv.egiz.components.configuration.spring;

import at.gv.egiz.components.configuration.api.ConfigurationException;
import at.gv.egiz.components.configuration.meta.api.Metadata;
import at.gv.egiz.components.configuration.meta.api.MetadataConfiguration;
import at.gv.egiz.components.configuration.spring.exceptions.GenericServerException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/cfg/v1")
public class ConfigurationControllerV15 {

  /**
   * Path suffixes joined to the class-level /cfg/v1 prefix. The id routes add /{id:.+}, so a
   * dotted id is captured whole: /cfg/v1/item/a.b gives id "a.b".
   */
  public static final String URL_ALL = "/all";
  public static final String URL_GRP = "/grp";
  public static final String URL_LIST = "/list";
  public static final String URL_ITEM = "/item";

  private static final Logger logger = LoggerFactory.getLogger(ConfigurationControllerV15.class);

  @Autowired
  MetadataConfiguration metadataConfiguration;

  /**
   * Builds a fresh ObjectMapper on each call. An empty list becomes the body [] with status 200,
   * not an error.
   */
  private ResponseEntity<String> toResponse(List<Metadata> metadata)
      throws JsonProcessingException, ConfigurationException {
    ObjectMapper om = new ObjectMapper();
    ResponseEntity<String> entity = ResponseEntity
        .ok()
        .contentType(MediaType.APPLICATION_JSON)
        .body(om.writeValueAsString(metadata));
    return entity;
  }

  /**
   * Single-element variant. Jackson writes a null metadata as the JSON literal null, still with
   * status 200.
   */
  private ResponseEntity<String> toResponse(Metadata metadata)
      throws JsonProcessingException, ConfigurationException {
    ObjectMapper om = new ObjectMapper();
    ResponseEntity<String> entity = ResponseEntity
        .ok()
        .contentType(MediaType.APPLICATION_JSON)
        .body(om.writeValueAsString(metadata));
    return entity;
  }

  @RequestMapping(value = URL_ALL, method = RequestMethod.GET)
  public ResponseEntity<String> getBaseEntries(final HttpServletRequest request) {
    // Milliseconds since the epoch, read again in the finally block. The difference logged there
    // covers both the lookup and the serialization.
    long start = new Date().getTime();
    try {

      // The base is fixed to "all" here, while the other handlers pass the path id through.
      List<Metadata> listMetadata = metadataConfiguration.getBaseElements("all");
      return toResponse(listMetadata);

    } catch (JsonProcessingException | ConfigurationException e) {
      logger.error("Failed to list configuration entries", e);
      // The cause is only logged. The client gets whatever GenericServerException maps to, without
      // the original message.
      throw new GenericServerException();
    } finally {
      long end = new Date().getTime();
      logger.debug("Request to {} took {} ms", request.getRequestURI(), (end - start));
    }
  }

  @RequestMapping(value = URL_LIST + "/{id:.+}", method = RequestMethod.GET)
  public ResponseEntity<String> getListItems(@PathVariable("id") final String id,
      final HttpServletRequest request) {
    long start = new Date().getTime();
    try {

      // Everything after /list/ is the list id, so /cfg/v1/list/x.y asks for list "x.y".
      List<Metadata> listMetadata = metadataConfiguration.getElementsOfList(id);
      return toResponse(listMetadata);

    } catch (JsonProcessingException | ConfigurationException e) {
      logger.error("Failed to list configuration entries", e);
      throw new GenericServerException();
    } finally {
      long end = new Date().getTime();
      logger.debug("Request to {} took {} ms", request.getRequestURI(), (end - start));
    }
  }

  @RequestMapping(value = URL_GRP + "/{id:.+}", method = RequestMethod.GET)
  public ResponseEntity<String> getGroupItems(@PathVariable("id") final String id,
      final HttpServletRequest request) {
    long start = new Date().getTime();
    try {

      // Same flow as the list handler, but the id names a group.
      List<Metadata> listMetadata = metadataConfiguration.getElementsOfGroup(id);
      return toResponse(listMetadata);

    } catch (JsonProcessingException | ConfigurationException e) {
      logger.error("Failed to list configuration entries", e);
      throw new GenericServerException();
    } finally {
      long end = new Date().getTime();
      logger.debug("Request to {} took {} ms", request.getRequestURI(), (end - start));
    }
  }

  @RequestMapping(value = URL_ITEM + "/{id:.+}", method = RequestMethod.GET)
  public ResponseEntity<String> getItem(@PathVariable("id") final String id,
      final HttpServletRequest request) {
    long start = new Date().getTime();
    try {

      // Returns a single metadata object rather than an array, serialized by the single-element
      // toResponse.
      Metadata metadata = metadataConfiguration.getMetadata(id);
      return toResponse(metadata);

    } catch (JsonProcessingException | ConfigurationException e) {
      logger.error("Failed to list configuration entries", e);
      throw new GenericServerException();
    } finally {
      long end = new Date().getTime();
      logger.debug("Request to {} took {} ms", request.getRequestURI(), (end - start));
    }
  }
}
