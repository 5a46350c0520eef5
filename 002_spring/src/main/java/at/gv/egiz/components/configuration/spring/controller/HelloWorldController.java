/*
 * Handles the web UI's entry pages and the current user's session actions. Page requests fill a
 * ModelMap through showUI and return the view name index2. Small endpoints report the current user
 * id as JSON, log in from a JSON body, log out, and let the root user switch to another user id.
 * User state is read and written through the injected UserDao, while login and logout go through
 * UserService. Refused or failed user actions end in NotAllowedException.
 */
package at.gv.egiz.components.configuration.spring.controller;

import at.gv.egiz.components.configuration.spring.exceptions.NotAllowedException;
import at.gv.egiz.components.configuration.spring.model.UserDao;
import at.gv.egiz.components.configuration.spring.services.UserService;
import at.gv.egiz.components.configuration.user.modul.ACLConstants;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.request.RequestContextHolder;

@Controller
public class HelloWorldController {

	public static final String defaultBase = "all";
	private static final Logger logger = LoggerFactory.getLogger(HelloWorldController.class);
	
	@Autowired
	UserService userService;
	
	@Autowired
	UserDao userDao;
	
	private ObjectMapper mapper = new ObjectMapper();
	 
    /**
     * Puts version, base, uid, section and a session label into the model, with section and base
     * holding the same value. The label is the HTTP session id, " / ", then the user service id,
     * for example "ABC / 7".
     */
    private String showUI(ModelMap model, String base) {
    	
      model.addAttribute("version", "0.1.0");
      model.addAttribute("base", base);
      
      // getSessionId on servlet request attributes creates an HTTP session if none exists yet.
      // currentRequestAttributes throws when no request is bound to the thread.
      String sessionID = RequestContextHolder.currentRequestAttributes().getSessionId();
      sessionID = sessionID + " / " + userDao.getUserServiceId();
      
      logger.info("Request in Session: {}", sessionID);
      
      model.addAttribute("uid", userDao.getUserId());
      model.addAttribute("sessionId", sessionID);
      model.addAttribute("section", base);
      
      return "index2";
    }
    
    @RequestMapping("/uid/{uid}")
    public String setUidTest(ModelMap model, @PathVariable("uid") final String uid) throws NotAllowedException {
      // Parsing comes before the permission check, so a non-numeric uid fails with
      // NumberFormatException for any caller.
      long id = Long.parseLong(uid);
      // only root, who may already access everything, may take another user's id
      if (userDao.getUserId() != ACLConstants.ACL_ROOT_USERID) {
        throw new NotAllowedException();
      }
      
      userDao.setUserId(id);
      
      return showUI(model, defaultBase);
    }
    
    @RequestMapping(value = "/isloggedIn", method = RequestMethod.GET)
    public ResponseEntity<String> isloggedIn(ModelMap model) {  
    	// Builds {"uid": <current id>}. If writing fails, the error is only logged and the 200
    	// response carries a null body.
    	ObjectNode data = JsonNodeFactory.instance.objectNode();
    	data.put("uid", userDao.getUserId());
    	String dataString = null;
    	try {
			dataString = mapper.writeValueAsString(data);
		} catch (JsonProcessingException e) {
			logger.error("Failed to create data json object", e);
		}
    	ResponseEntity<String> entity = ResponseEntity
          .ok()
          .contentType(MediaType.APPLICATION_JSON)
          .body(dataString);
    	return entity;
    }
    
    @RequestMapping(value = "/logout", method = RequestMethod.GET)
    public ResponseEntity<String> logout(ModelMap model) {   	
    	// Answers OK after the call returns. Any exception from logout propagates to Spring rather
    	// than being handled here.
    	userService.logout();
    	ResponseEntity<String> entity = ResponseEntity
          .ok()
          .contentType(MediaType.TEXT_PLAIN)
          .body("OK");
    	return entity;
    }
    
    @RequestMapping(value = "/login", method = RequestMethod.POST)
    public ResponseEntity<String> login(ModelMap model, @RequestBody final String jsonInformation) throws NotAllowedException {   	
    	try {
            // The body looks like {"username":"u","password":"p"}. A missing key makes get return
            // null and asText throw, and the catch below turns that into NotAllowedException.
            JsonNode uploadData = mapper.readTree(jsonInformation);
            JsonNode usernameNode = uploadData.get("username");
            JsonNode passwordNode = uploadData.get("password");
            String username = usernameNode.asText();
            String password = passwordNode.asText();
            if (username != null && password != null) {
            	// A login failure signalled by an exception reaches the catch, is logged and ends
            	// in NotAllowedException; only a normal return yields OK.
            	userService.login(username, password);
            	ResponseEntity<String> entity = ResponseEntity
                		.ok()
                		.contentType(MediaType.TEXT_PLAIN)
                		.body("OK");
            	return entity;
            }
    	} catch (Exception e) {
    		logger.error("Failed to login!", e);
    	}
    	throw new NotAllowedException();
    }
    
    /**
     * Literal mappings such as /logout are more specific and win over this pattern, so only other
     * single-segment paths come here, with the segment as base. A GET to /login, which is mapped
     * for POST only, also lands here with base "login".
     */
    @RequestMapping("/{base}")
    public String indexWithBase(ModelMap model, @PathVariable("base") final String baseVar) {
      return showUI(model, baseVar);
    }
    
    /**
     * The root path shows the default section "all".
     */
    @RequestMapping("/")
    public String index(ModelMap model) {
      return showUI(model, defaultBase);
    }
}
