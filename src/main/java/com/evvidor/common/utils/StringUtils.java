/*
 * Extends Commons Lang StringUtils, so inherited helpers such as leftPad and split sit beside
 * these static ones. It adds camel-casing and dashed naming, URI scheme detection, MD5 hex
 * digests, phone-number mask cleanup, version comparison by padding each dotted part, and a
 * reflective pass that HTML-escapes a bean's String properties. It also maps directory-server
 * "data" sub-codes in error text to messages. The methods share no state; a few just delegate,
 * such as compare to normalisedVersion and toMD5(String) to toMD5(byte[]).
 */
package com.evvidor.common.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class StringUtils extends org.apache.commons.lang.StringUtils
{
  /**
   * The first name is kept as given (a null one appends "null"); each later non-empty name has its
   * first character upper-cased, and null or empty ones are skipped. ("user","first","name") gives
   * "userFirstName"; no names gives null.
   */
  public static String camelCase(String... names)
  {
    if (names == null || names.length == 0) return null;
    StringBuilder buf = new StringBuilder();
    buf.append(names[0]);
    for (int i = 1; i < names.length; i++)
    {
      String name = names[i];
      if (name != null && name.length() > 0)
      {
        buf.append(Character.toUpperCase(name.charAt(0)));
        buf.append(name.substring(1));
      }
    }
    return buf.toString();
  }

  /**
   * ("user_first_name","_") gives "userFirstName"; a null value makes split return null, so the
   * result is null.
   */
  public static String camelCaseWithSeparators(String value, String delim)
  {
    return camelCase(org.apache.commons.lang.StringUtils.split(value, delim));
  }

  public static boolean hasProtocolPrefix(StringBuilder uri)
  {
    if (uri == null) return false;
    int n = uri.length();
    if (n < 3) return false;
    int maxPrefix = n;
    if (maxPrefix > 10) maxPrefix = 10;

    for (int i = 0; i < maxPrefix; i++)
    {
      char ch = uri.charAt(i);
      if (ch == ':')
      {
        if ((i < n - 2 && uri.charAt(i + 1) == '/' && uri.charAt(i + 2) == '/')
            || (i == 4 && uri.charAt(0) == 'f' && uri.charAt(1) == 'i'
                && uri.charAt(2) == 'l' && uri.charAt(3) == 'e'))
        {
          return true;
        }
        return false;
      }
      if (ch == '/')
      {
        return false;
      }
    }
    return false;
  }

  /**
   * Only positions start to end-1 are checked, so both strings must be at least end long or charAt
   * throws; an empty range returns true.
   */
  public static boolean compare(String value1, String value2, int start, int end)
  {
    for (int i = start; i < end; i++)
      if (value1.charAt(i) != value2.charAt(i)) return false;
    return true;
  }

  /**
   * Returns true at the first digit found; empty text gives false.
   */
  public static boolean hasDigits(String value)
  {
    int l = value.length();
    for (int i = 0; i < l; i++)
      if (Character.isDigit(value.charAt(i))) return true;
    return false;
  }

  /**
   * Encodes as UTF-8 first, so equal text always gives the same digest regardless of platform
   * charset.
   */
  public static String toMD5(String content)
  {
    try
    {
      return toMD5(content.getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Masking with 0xFF stops negative bytes sign-extending, and padding keeps two digits per byte:
   * 0x0A becomes "0a", so the result is always 32 characters.
   */
  public static String toMD5(byte[] content)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(content);
      StringBuilder md5 = new StringBuilder();
      for (int i = 0; i < digest.length; i++)
      {
        String value = leftPad(Integer.toHexString(0xFF & digest[i]), 2, '0');
        md5.append(value);
      }
      return md5.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new RuntimeException(e);
    }
  }

  public static String dasherize(String string)
  {
    return separate(string, '-');
  }

  /**
   * Each upper-case letter after index 0 gets c inserted before it and is lower-cased:
   * "myFieldName" gives "my-field-name", "URLPath" gives "u-r-l-path". The builder reserves half
   * the length again for inserted separators.
   */
  public static String separate(String string, char c)
  {
    StringBuilder builder = new StringBuilder(string.length() + string.length() / 2);
    int l = string.length();
    for (int i = 0; i < l; i++)
    {
      char ch = string.charAt(i);
      if (Character.isUpperCase(ch))
      {
        if (i != 0) builder.append(c);
        builder.append(Character.toLowerCase(ch));
      }
      else
      {
        builder.append(ch);
      }
    }
    return builder.toString();
  }

  /**
   * The value itself is never returned: null or empty gives ifEmpty, anything else gives value2.
   */
  public static String ifEmpty(String value, String ifEmpty, String value2)
  {
    if (value == null || value.length() <= 0) return ifEmpty;
    return value2;
  }

  /**
   * A null str or array gives false; null entries in the array never match.
   */
  public static boolean isStringInArray(String str, String[] array)
  {
    if (array == null || str == null) return false;
    for (String s : array)
    {
      if (str.equals(s)) return true;
    }
    return false;
  }
  
  public static boolean isNullOrEmpty(String str)
  {
    if (str == null) return true;
    if (str.length() == 0) return true;
    return false;
  }
  
  /**
   * Optional leading minus, digits, optional fraction: "-12.5" matches, while "1.", ".5" and "+3"
   * do not.
   */
  public static boolean isNumeric(String str)
  {
    return str.matches("-?\\d+(\\.\\d+)?");
  }
  
  /**
   * replace String with Html Entity
   * 
   * @param obj
   * @return obj
   */
  @SuppressWarnings("unchecked")
  public static <T> T makeAllPropertiesInObjectHtmlEscape(final Object obj)
  {
    try
    {
      // Only fields declared on obj's own class are handled; a field "email" needs getEmail() and
      // setEmail(String) declared there. Any field lacking them, or whose call fails, is silently
      // skipped.
      for (Field field : obj.getClass().getDeclaredFields())
      {
        try
        {
          String methodSetName = "set";
          String methodGetName = "get";

          char[] chars = field.getName().toCharArray();

          // The name equals "set"/"get" only before the first character is appended, so only that
          // character is upper-cased.
          for (char item : chars)
          {
            if (methodSetName.equalsIgnoreCase("SET"))
            {
              methodSetName += String.valueOf(item).toUpperCase();
            }
            else
            {
              methodSetName += String.valueOf(item);
            }

            if (methodGetName.equalsIgnoreCase("GET"))
            {
              methodGetName += String.valueOf(item).toUpperCase();
            }
            else
            {
              methodGetName += String.valueOf(item);
            }
          }

          Method methodSet = obj.getClass().getDeclaredMethod(methodSetName, new Class[] { String.class });
          Method methodGet = obj.getClass().getDeclaredMethod(methodGetName, new Class[] {});
          Object[] cParam = new Object[1];
          cParam[0] = methodGet.invoke(obj, new Object[] {});

          // Non-String results are passed back as they are: null is set again, and any other type
          // makes the String setter throw, which skips the field.
          if (cParam[0] instanceof String)
          {
            cParam[0] = StringEscapeUtils.escapeHtml((String) cParam[0]);
          }

          methodSet.invoke(obj, cParam);
        }
        catch (Exception e)
        {
        }
      }
    }
    catch (Exception ex)
    {
    }
    // The same object is returned, cast unchecked to the caller's T.
    return (T) obj;
  }
  
  /**
   * "081-234_5678" gives "0812345678"; null or empty gives "".
   */
  public static String formatPhoneDB(String phoneNumber){
    String formatPhoneDB = "";
    if(phoneNumber != null && phoneNumber.length() >0){
      formatPhoneDB= phoneNumber.replaceAll("-", "");
      formatPhoneDB= formatPhoneDB.replaceAll("_", "");
    }
    return formatPhoneDB;
  }
  /**
   * The counter starts at 1, so a dash follows the 3rd and 6th characters: "0812345678" gives
   * "081-234-5678". Shorter text gets fewer dashes.
   */
  public static String formatPhone(String phoneNumber){
    StringBuffer sb = new StringBuffer();
    int i = 1;
    for(char c: phoneNumber.toCharArray()){
      if(i == 3 || i ==6){
        sb.append(c+"-");
      }else {
        sb.append(c);
      }
      i++;
    }
    return sb.toString();
  }
  /**
   * Strips "_" placeholders; null or empty gives "".
   */
  public static String removeMaskEmpty(String input){
    String output="";
    if(input != null && input.length() > 0){
      output = input.replaceAll("_", "");
    }
    return output;
  }

  public static String padPercentString(String input){
    return "%" + input + "%";
  }

  /**
   * Compares right-aligned padded parts as text: "1.10" against "1.9" compares "   1  10" with "
   * 1   9" and is positive. "1.2" against "1.2.0" is negative, being a prefix.
   */
  public static int compare(String currentVersion, String latestVersion) 
  {
    String s1 = normalisedVersion(currentVersion);
    String s2 = normalisedVersion(latestVersion);
    return s1.compareTo(s2);
  }

  public static String normalisedVersion(String version) {
    return normalisedVersion(version, ".", 4);
}

/**
 * sep is taken literally, so "." is not a regex wildcard; a part longer than maxWidth is kept
 * whole rather than cut.
 */
public static String normalisedVersion(String version, String sep, int maxWidth) 
{
    String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
    StringBuilder sb = new StringBuilder();
    for (String s : split) {
        sb.append(String.format("%" + maxWidth + 's', s));
    }
    return sb.toString();
}

/**
 * Searches for "data <code>" anywhere in the text; the first match in this order wins, and any
 * other text returns the generic message with the whole input appended.
 */
public static String getAuthenticatedExceptionDetailString(String errorCode){
	
//	525 - user not found
//	52e - invalid credentials
//	530 - not permitted to logon at this time
//	531 - not permitted to logon at this workstation
//	532 - password expired
//	533 - account disabled
//	701 - account expired
//	773 - user must reset password
//	775 - user account locked
	if (errorCode.indexOf("data 525") != -1) return "The specified account does not exist.";
	else if (errorCode.indexOf("data 52e") != -1) return "unknown user name or bad password.";
	else if (errorCode.indexOf("data 530") != -1) return "account logon time restriction violation.";
	else if (errorCode.indexOf("data 531") != -1) return "user not allowed to log on to this system.";
	else if (errorCode.indexOf("data 532") != -1) return "password expired.";
	else if (errorCode.indexOf("data 533") != -1) return "account currently disabled.";
	else if (errorCode.indexOf("data 701") != -1) return "account expired.";
	else if (errorCode.indexOf("data 773") != -1) return "user must reset password.";
	else if (errorCode.indexOf("data 775") != -1) return "account locked out.";
	else if (errorCode.indexOf("data 775") != -1) return "account locked out.";
	else return "unexpected error from active directory : "+errorCode;
}

}
