/*
 * Stores a User through User.store into a file configuration and writes it to a temporary file
 * with synchronize. It then reloads a fresh configuration from that file and looks the user up by
 * name and password. The right pair finds id 7, while a wrong password or an unknown name gives
 * null.
 */
package at.gv.egiz.components.configuration.user.modul.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.gv.egiz.components.configuration.user.modul.model.User;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBasedUserConfigurationTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void findsStoredUserByPasswordOnly() throws Exception {
    File file = folder.newFile("users.properties");
    FileBasedUserConfiguration configuration = new FileBasedUserConfiguration(file);
    User user = new User();
    user.setId(7);
    user.setUsername("alice");
    user.setPassword("secret");
    // The key prefix users.7 matches the id set above.
    user.store("users.7", configuration);
    // Without synchronize the values stay in memory, and the reloaded instance would read an empty
    // file.
    configuration.synchronize();

    FileBasedUserConfiguration reloaded = new FileBasedUserConfiguration(file);
    assertEquals(7, reloaded.findUserByUsernameAndPassword("alice", "secret").getId());
    assertNull(reloaded.findUserByUsernameAndPassword("alice", "wrong"));
    assertNull(reloaded.findUserByUsernameAndPassword("bob", "secret"));
  }
}
