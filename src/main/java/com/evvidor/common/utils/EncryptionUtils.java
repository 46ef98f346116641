/*
 * Encrypts and decrypts strings with AES in ECB mode and PKCS5 padding, and passes the ciphertext
 * around as Base64 text. The one-argument encrypt uses the enum's built-in key. A bad key makes
 * encrypt throw, while decrypt reports every failure as null.
 */
package com.evvidor.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES encryption of texts to Base64: one text and key always give one result.
 */
public class EncryptionUtils {

  /**
   * The UTF-8 bytes of each value become the raw AES key, so a value must encode to 16, 24 or 32
   * bytes.
   */
  public static enum AES_KEY {
    DEFAULT_128_BIT("Evv1dorCommonK3y");

    private String value;

    AES_KEY(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  };

  private EncryptionUtils() {}

  public static String encrypt(String text) {
    return encrypt(text, AES_KEY.DEFAULT_128_BIT.getValue());
  }

  /**
   * Java evaluates cipher(...) before the text argument, so a key of the wrong length fails first
   * and turns into IllegalArgumentException. With a valid key, a null text then throws an uncaught
   * NullPointerException.
   */
  public static String encrypt(String text, String key) {
    try {
      byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
      return Base64.encodeBase64String(encrypted);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException("Can't encrypt with the given key", e);
    }
  }

  /** @return the decrypted text, or null when it can't be decrypted with the key */
  public static String decrypt(String encrypted, String key) {
    // Catching Exception turns a bad key, a null key and a padding mismatch alike into null, so
    // callers cannot tell these causes apart.
    try {
      byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decodeBase64(encrypted));
      return new String(decrypted, StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }

  private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
    // A new Cipher for each call means no cipher state is carried between calls or shared between
    // threads.
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
    return cipher;
  }
}
