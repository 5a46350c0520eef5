/*
 * Integration tests that call the backend over HTTP. Each test instance owns one HttpClient with a
 * CookieManager, so a login makes later calls from that instance run in the logged-in session.
 * JUnit makes a new instance for each test, so each test starts anonymous, and `new BackendIT()`
 * gives a second, separate session. The helpers send requests, assert the status and parse the
 * JSON, and build store bodies from changed, added and deleted arrays. userFile reads what the
 * backend wrote to the user database. Added names end in System.nanoTime, so repeated runs against
 * the same backend don't clash.
 */
package at.gv.egiz.components.configuration.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Runs against the backend that the jetty-maven-plugin starts, over HTTP with a session cookie.
 */
public class BackendIT {

  private static final String BASE_URL = "http://localhost:8080";

  private final ObjectMapper mapper = new ObjectMapper();

  /**
   * The CookieManager keeps the session cookie set by /login; without it every request would start
   * a new anonymous session.
   */
  private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

  private HttpResponse<String> get(String path) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(BASE_URL + path)).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  private HttpResponse<String> post(String path, String json) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(BASE_URL + path))
        .header("Content-Type", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
  }

  /**
   * The path is the assertion message, so a failure names the request before any non-JSON error
   * body is parsed.
   */
  private JsonNode json(String path) throws Exception {
    HttpResponse<String> response = get(path);
    assertEquals(path, 200, response.statusCode());
    return mapper.readTree(response.body());
  }

  /**
   * Returns only the status so tests can assert rejections such as 403. The values go into the
   * JSON unescaped, so they must not contain quote characters.
   */
  private int login(String username, String password) throws Exception {
    return post("/login", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").statusCode();
  }

  /**
   * Each argument is pasted into its array as comma-separated JSON objects; an empty string gives
   * an empty array, as in store("", x, "").
   */
  private void store(String changed, String added, String deleted) throws Exception {
    HttpResponse<String> response = post("/data/v1/post",
        "{\"changed\":[" + changed + "],\"added\":[" + added + "],\"deleted\":[" + deleted + "]}");
    assertEquals(response.body(), 200, response.statusCode());
  }

  /**
   * The id userusers.__NEW with id 0 asks for a new element of the list userusers;
   * addedUsersGetTheirOwnIds checks that each added user gets an id of its own.
   */
  private String addUser(String username, String password) {
    return "{\"id\":\"userusers.__NEW\",\"type\":\"USER\",\"value\":{\"id\":0,\"username\":\"" + username
        + "\",\"firstname\":\"F\",\"surname\":\"S\",\"password\":\"" + password + "\",\"ssPIN\":\"\",\"roles\":[]}}";
  }

  /** The user database that the started backend writes. */
  private String userFile() throws Exception {
    // The system property user.database must name the file; without it Paths.get receives null and
    // throws.
    return new String(Files.readAllBytes(Paths.get(System.getProperty("user.database"))));
  }

  /** The id of the element of list whose first label has the given value, or null. */
  private String findElement(String list, String labelValue) throws Exception {
    // Compares the value of the first label of each element and returns the id of the first match.
    for (JsonNode element : json("/data/v1/value/" + list).get("value")) {
      if (labelValue.equals(element.get("label").get(0).get("value").asText())) {
        return element.get("id").asText();
      }
    }
    return null;
  }

  @Test
  public void pagesShowSectionAndSessionUser() throws Exception {
    HttpResponse<String> index = get("/");
    assertEquals(200, index.statusCode());
    assertTrue(index.body().contains("<span id=\"section\">all</span>"));
    // Anonymous visitors see uid -1.
    assertTrue(index.body().contains("<span id=\"uid\">-1</span>"));
    assertTrue(get("/demo").body().contains("<span id=\"section\">demo</span>"));
    // Without a login, /uid/0 is refused with 403.
    assertEquals(403, get("/uid/0").statusCode());
    assertEquals(-1, json("/isloggedIn").get("uid").asLong());
    login("admin", "admin");
    // Admin logs in as uid 0, which loginChecksPasswordAndLogoutEndsIt shows. Visiting /uid/5 then
    // makes /isloggedIn report 5, so that page switches the session's user.
    assertTrue(get("/uid/5").body().contains("<span id=\"uid\">5</span>"));
    assertEquals(5, json("/isloggedIn").get("uid").asLong());
  }

  @Test
  public void loginChecksPasswordAndLogoutEndsIt() throws Exception {
    assertEquals(403, login("admin", "wrong"));
    assertEquals(403, login("nobody", "admin"));
    // A body without a password is refused like a wrong one.
    assertEquals(403, post("/login", "{\"username\":\"admin\"}").statusCode());
    assertEquals(-1, json("/isloggedIn").get("uid").asLong());
    assertEquals(200, login("admin", "admin"));
    assertEquals(0, json("/isloggedIn").get("uid").asLong());
    assertEquals("OK", get("/logout").body());
    assertEquals(-1, json("/isloggedIn").get("uid").asLong());
  }

  @Test
  public void rootListsTypesAndOnlyReadableEntries() throws Exception {
    // Anonymous callers see all three types but no values, because none of the entries is readable
    // without a login.
    JsonNode anonymous = json("/data/v1/root/all");
    assertEquals(3, anonymous.get("types").size());
    assertEquals(0, anonymous.get("values").size());
    login("admin", "admin");
    String values = json("/data/v1/root/all").get("values").toString();
    assertTrue(values.contains("\"id\":\"userusers\""));
    assertTrue(values.contains("\"id\":\"userroles\""));
    assertTrue(values.contains("\"id\":\"demooas\""));
    assertTrue(values.contains("\"id\":\"demosettings\""));
  }

  @Test
  public void typeAnswersSchemaOr404() throws Exception {
    assertEquals("object", json("/data/v1/type/OA").get("type").asText());
    assertEquals(404, get("/data/v1/type/NOPE").statusCode());
  }

  @Test
  public void valueAnswersObjectArrayAndGroup() throws Exception {
    login("admin", "admin");
    JsonNode object = json("/data/v1/value/demooas.1").get("value");
    assertEquals("Service portal", object.get("name").asText());
    assertTrue(object.get("active").asBoolean());
    assertEquals(100, object.get("maxSessions").asLong());
    // Values come back typed: a boolean, a long and a double, not as strings.
    assertEquals(600.0, object.get("timeout").asDouble(), 0.0);

    JsonNode array = json("/data/v1/value/userusers");
    assertTrue(array.get("add").asBoolean() && array.get("del").asBoolean());
    // The add template carries the same __NEW id that addUser sends.
    assertEquals("userusers.__NEW", array.get("addTemplate").get("__id").asText());
    assertEquals("", array.get("addTemplate").get("username").asText());
    // The admin element is userusers.0, matching admin's uid 0.
    assertEquals("userusers.0", findElement("userusers", "admin"));

    JsonNode group = json("/data/v1/value/demosettings").get("value");
    assertEquals("demosettings.defaults", group.get(0).get("id").asText());
    assertEquals(404, get("/data/v1/value/nothing").statusCode());
  }

  @Test
  public void postStoresUsersAndRejectsInvalidBody() throws Exception {
    login("admin", "admin");
    String username = "user" + System.nanoTime();
    store("", addUser(username, "secret"), "");
    String id = findElement("userusers", username);
    // Strips the module prefix; for example "userusers.12" becomes "users.12", the key prefix used
    // in the user file.
    String elementId = id.substring("user".length());
    // A new instance has its own cookie jar, so this login does not replace this test's admin
    // session.
    assertEquals(200, new BackendIT().login(username, "secret"));

    // Only the firstname holds "F" (the surname is "S"), so the replace changes that one field.
    String changed = json("/data/v1/value/" + id).get("value").toString().replace("\"F\"", "\"Changed\"");
    store("{\"id\":\"" + id + "\",\"type\":\"USER\",\"value\":" + changed + "}", "", "");
    assertEquals("Changed", json("/data/v1/value/" + id).get("value").get("firstname").asText());
    assertTrue(userFile().contains(elementId + ".firstname=Changed"));
    // Storing the value as it was read back, password field included, must leave the original
    // password working.
    assertEquals(200, new BackendIT().login(username, "secret"));
    // A change that omits the password field must also be accepted; store asserts 200.
    store("{\"id\":\"" + id + "\",\"type\":\"USER\",\"value\":" + changed.replaceAll("\"password\":\"[^\"]*\",", "") + "}", "", "");

    // A deleted entry needs only its id.
    store("", "", "{\"id\":\"" + id + "\"}");
    assertEquals(null, findElement("userusers", username));

    store("{\"id\":\"demooas.1\",\"type\":\"OA\",\"value\":{\"name\":\"X\",\"url\":\"u\",\"active\":true,"
        + "\"maxSessions\":3,\"timeout\":1.5}}", "", "");
    HttpResponse<String> invalid = post("/data/v1/post", "{\"changed\":[]}");
    // A body that has only "changed" is refused with 500, and the error text names the missing
    // addedData.
    assertEquals(500, invalid.statusCode());
    assertTrue(invalid.body().contains("addedData"));
  }

  @Test
  public void addedUsersGetTheirOwnIds() throws Exception {
    login("admin", "admin");
    String first = "first" + System.nanoTime();
    String second = "second" + System.nanoTime();
    String third = "third" + System.nanoTime();
    store("", addUser(first, "a"), "");
    // Two users added in one post must get distinct ids, as well as an id different from the user
    // added in a separate post.
    store("", addUser(second, "b") + "," + addUser(third, "c"), "");
    String firstId = findElement("userusers", first);
    String secondId = findElement("userusers", second);
    String thirdId = findElement("userusers", third);
    assertTrue(firstId != null && secondId != null && thirdId != null);
    assertNotEquals(firstId, secondId);
    assertNotEquals(firstId, thirdId);
    assertNotEquals(secondId, thirdId);
  }

  @Test
  public void renamedRoleKeepsItsName() throws Exception {
    login("admin", "admin");
    String name = "role" + System.nanoTime();
    store("", "{\"id\":\"userroles.__NEW\",\"type\":\"ROLE\",\"value\":{\"id\":0,\"name\":\"" + name + "\"}}", "");
    String id = findElement("userroles", name);
    long roleId = json("/data/v1/value/" + id).get("value").get("id").asLong();
    assertNotEquals(100, roleId);
    // Renaming keeps the role's id, so the file key stays roles.<id>.name.
    store("{\"id\":\"" + id + "\",\"type\":\"ROLE\",\"value\":{\"id\":" + roleId + ",\"name\":\"" + name + "x\"}}", "", "");
    assertEquals(name + "x", json("/data/v1/value/" + id).get("value").get("name").asText());
    assertTrue(userFile().contains("roles." + roleId + ".name=" + name + "x"));
    store("", "{\"id\":\"userroles.__NEW\",\"type\":\"ROLE\",\"value\":{\"id\":0,\"name\":\"" + name + "y\"}}", "");
    JsonNode roles = json("/data/v1/value/userusers.0").get("value").get("roles");
    String file = userFile();
    // After another role is added, each role reference of user 0 in the file must still match the
    // id that the backend serves.
    for (int i = 0; i < roles.size(); i++) {
      assertTrue(file.contains("users.0.roles." + i + ".id=" + roles.get(i).get("id").asText()));
    }
  }

  @Test
  public void configurationMetadataIsServed() throws Exception {
    JsonNode all = json("/cfg/v1/all");
    // The order of /cfg/v1/all is fixed: general comes first and an ARRAY entry second.
    assertEquals("general", all.get(0).get("id").asText());
    assertEquals("ARRAY", all.get(1).get("schemaType").asText());
    assertEquals("User interface", json("/cfg/v1/item/general.ui").get("label").asText());
    JsonNode list = json("/cfg/v1/list/modules");
    assertEquals(2, list.size());
    assertEquals("modules.demo", list.get(0).get("id").asText());
    JsonNode group = json("/cfg/v1/grp/general");
    assertEquals(2, group.size());
    assertEquals("general.session", group.get(0).get("id").asText());
  }
}
