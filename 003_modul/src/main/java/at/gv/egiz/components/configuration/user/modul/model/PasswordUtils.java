package at.gv.egiz.components.configuration.user.modul.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * One-way encoding of passwords for storage.
 */
public class PasswordUtils {

  /**
   * SHA-256 over salt and password, Base64 encoded; the same password and salt always give the
   * same value.
   */
  public static String encoded(String password, String salt) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] hash = digest.digest((salt + password).getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(hash);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
