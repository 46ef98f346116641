/*
 * Binds a license to the local host: it builds "IP=<address>,HOSTNAME=<name>", takes its MD5 hex
 * digest, and encrypts that digest with EncryptionUtils' default 128-bit AES key to get the
 * expected first key. checkNewKey accepts a first key equal to that value plus a second key that
 * decrypts, and stores them as license.key and jlo.conf under a caller-given directory.
 * checkExistingLicense later compares the stored license.key with a freshly generated value. The
 * config file holds an encrypted "USER_LIMIT=n,EXPIRE=dd/MM/yyyy" string, which is decrypted and
 * split into a map to read the expiry date. The class is a lazily created singleton, so its one
 * date format is shared by all callers.
 */
package com.evvidor.common.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.codec.binary.Hex;

public class LicenseUtils {
  /**
   * EXPIRE values must use this day/month/year pattern, or isLicenseExpired cannot parse them.
   */
  private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

  public static enum License {
    IP, HOSTNAME
  };

  public static enum Config {
    USER_LIMIT, EXPIRE
  };

  /**
   * Names of the two files kept under the directory passed to the public methods.
   */
  private static enum FileName {
    LICENSE("license.key"), CONFIG("jlo.conf");

    private String name;

    FileName(String name) {
      this.name = name;
    }
  };

  private LicenseUtils() {}

  /**
   * Holder idiom: INSTANCE is created only when getInstance first touches LazyHolder, and JVM
   * class initialization makes exactly one.
   */
  private static class LazyHolder {
    private static final LicenseUtils INSTANCE = new LicenseUtils();
  }

  public static LicenseUtils getInstance() {
    return LazyHolder.INSTANCE;
  }

  /**
   * Returns true only when license.key exists, is non-blank after trimming, and equals the key
   * generated now from the host's current IP and hostname; a missing file prints a stack trace and
   * yields false.
   */
  public boolean checkExistingLicense(String filePath) throws UnknownHostException {
    String licenseFromFile = this.readLicenseFromFile(filePath, FileName.LICENSE.name);
    if (licenseFromFile != null && !licenseFromFile.isEmpty()) {
      String license = this.generateLicense();
      if (license.equals(licenseFromFile)) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  // key1 must match the license generated for this host; key2 must decrypt to a config
  public boolean checkNewKey(String key1, String key2, String filePath) throws UnknownHostException {
    String license = this.generateLicense();
    if (!license.equals(key1)) {
      System.out.println("license invalid");
      return false;
    }
    String config = EncryptionUtils.decrypt(key2, EncryptionUtils.AES_KEY.DEFAULT_128_BIT.getValue());
    if (config == null) {
      System.out.println("config invalid");
      return false;
    }
    try {
      this.writeLicenseToFile(filePath, FileName.LICENSE.name, key1);
      this.writeLicenseToFile(filePath, FileName.CONFIG.name, key2);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Returns false when jlo.conf is missing or empty. The parsed date is midnight at the start of
   * the EXPIRE day, so the license counts as expired from the first moment of that day.
   */
  public boolean isLicenseExpired(String filePath) throws ParseException {
    String configStr = this.readLicenseFromFile(filePath, FileName.CONFIG.name);
    if (configStr != null && !configStr.isEmpty()) {
      Map<Config, String> configMap = this.parseConfigToMap(configStr);
      Date expireDate = this.sdf.parse(configMap.get(Config.EXPIRE));
      return new Date().after(expireDate);
    }
    return false;
  }

  /**
   * Plain, unencrypted host key: 32 lowercase hex characters from Hex.encodeHex over the 16-byte
   * digest.
   */
  public String generateAuthorizedKey() throws UnknownHostException {
    return this.generateMD5(this.getAuthorizedStr());
  }

  /**
   * Returns the raw EXPIRE text unparsed, or "" when the config file is missing or empty.
   */
  public String getExpirationDate(String filePath) {
    String configStr = this.readLicenseFromFile(filePath, FileName.CONFIG.name);
    if (configStr != null && !configStr.isEmpty()) {
      Map<Config, String> configMap = this.parseConfigToMap(configStr);
      return configMap.get(Config.EXPIRE);
    }
    return "";
  }

  private String generateLicense() throws UnknownHostException {
    return EncryptionUtils.encrypt(this.generateAuthorizedKey(),
        EncryptionUtils.AES_KEY.DEFAULT_128_BIT.getValue());
  }

  /**
   * Entries are split on "," and then on "="; only names equal to a Config constant are kept, and
   * a repeated name overwrites the earlier value. "USER_LIMIT=100,EXPIRE=dd/MM/yyyy" gives
   * {USER_LIMIT:"100", EXPIRE:"dd/MM/yyyy"}; null decryption returns null.
   */
  private Map<Config, String> parseConfigToMap(String configStr) {
    String config = EncryptionUtils.decrypt(configStr,
        EncryptionUtils.AES_KEY.DEFAULT_128_BIT.getValue());
    if (config == null)
      return null;
    String[] configs = config.split(",");
    Map<Config, String> configMap = new HashMap<>();
    for (String entry : configs) {
      String[] pair = entry.split("=");
      for (Config key : Config.values()) {
        if (key.name().equals(pair[0])) {
          configMap.put(key, pair[1]);
        }
      }
    }
    return configMap;
  }

  /**
   * Lines are joined with no separator and the result is trimmed; a missing file prints its stack
   * trace and returns null.
   */
  private String readLicenseFromFile(String filePath, String fileName) {
    File licenseFile = new File(this.getAbsoluteFilePath(filePath, fileName));
    try (Scanner reader = new Scanner(licenseFile)) {
      StringBuilder licenseStr = new StringBuilder();
      while (reader.hasNextLine()) {
        licenseStr.append(reader.nextLine());
      }
      return licenseStr.toString().trim();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Replaces any existing content (append is false); no directories are created, so the target
   * directory must already exist.
   */
  private void writeLicenseToFile(String filePath, String fileName, String data)
      throws IOException {
    File fileToWrite = new File(this.getAbsoluteFilePath(filePath, fileName));
    try (FileWriter writer = new FileWriter(fileToWrite, false)) {
      writer.write(data);
    }
  }

  /**
   * A separator is appended only when the path does not already end in one: with "/", "conf"
   * becomes "conf/license.key" and "conf/" stays as is. For "" both sides are -1, so just the file
   * name is returned.
   */
  private String getAbsoluteFilePath(String filePath, String fileName) {
    if (filePath.lastIndexOf(File.separator) != (filePath.length() - 1)) {
      filePath += File.separator;
    }
    return filePath + fileName;
  }

  /**
   * Both parts come from InetAddress.getLocalHost, so the key depends on how this machine resolves
   * its own name and address.
   */
  private String getAuthorizedStr() throws UnknownHostException {
    StringBuilder license = new StringBuilder();
    String separator = ",";
    license.append(License.IP.name() + "=" + NetAddressUtils.getHostIpAddress());
    license.append(separator);
    license.append(License.HOSTNAME.name() + "=" + NetAddressUtils.getHostName());
    return license.toString();
  }

  /**
   * Returns null if UTF-8 or MD5 were unavailable, though every Java platform must provide both.
   */
  private String generateMD5(String text) {
    try {
      byte[] bytesOfMessage = text.getBytes("UTF-8");
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] thedigest = md.digest(bytesOfMessage);
      return new String(Hex.encodeHex(thedigest));
    } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
      return null;
    }
  }

  /**
   * Produces the plain config text in exactly the layout parseConfigToMap splits back apart.
   */
  private String genConfig(int userLimit, String expireDate) {
    StringBuilder license = new StringBuilder();
    String separator = ",";
    license.append(Config.USER_LIMIT.name() + "=" + userLimit);
    license.append(separator);
    license.append(Config.EXPIRE.name() + "=" + expireDate);
    return license.toString();
  }

  /**
   * Run on the target host to print the MD5 key, key1 and key2 for a fixed user limit of 100; it
   * uses EncryptionUtils' one-argument encrypt.
   */
  public static void main(String... args) throws ParseException, UnknownHostException {
    LicenseUtils licenseUtils = LicenseUtils.getInstance();
    String authorizationKey = licenseUtils.generateMD5(licenseUtils.getAuthorizedStr());
    String key1 = EncryptionUtils.encrypt(authorizationKey);
    System.out.println("Authorization Key: " + authorizationKey);
    System.out.println("key1: " + key1);
    String configStr = licenseUtils.genConfig(100, "31/12/2015");
    System.out.println("key2: " + EncryptionUtils.encrypt(configStr));
  }
}
