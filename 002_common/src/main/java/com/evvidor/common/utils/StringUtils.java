package com.evvidor.common.utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringEscapeUtils;

public class StringUtils extends org.apache.commons.lang.StringUtils {
	
	public static String camelCase(String... args) {
		if (args != null && args.length != 0) {
			StringBuilder buf = new StringBuilder();
			buf.append(args[0]);

			for(int i = 1; i < args.length; ++i) {
				String arg = args[i];
				if (arg != null && arg.length() > 0) {
					buf.append(Character.toUpperCase(arg.charAt(0)));
					buf.append(arg.substring(1));
				}
			}

			return buf.toString();
		} else {
			return null;
		}
	}

	public static String camelCaseWithSeparators(String text, String separators) {
		return camelCase(org.apache.commons.lang.StringUtils.split(text, separators));
	}
	
	public static boolean hasProtocolPrefix(StringBuilder uri) {
		int length = uri.length();
		if (uri != null && length >= 3) {
			int max = length;
			if (max > 10) {
				max = 10;
			}
	
			for(int i = 0; i < max; ++i) {
				char c = uri.charAt(i);
				switch(c) {
				case '/':
					return false;
				case ':':
					if ((i < length - 2 && uri.charAt(i + 1) == '/' && uri.charAt(i + 2) == '/') || i == 4 && uri.charAt(0) == 'f' && uri.charAt(1) == 'i' && uri.charAt(2) == 'l' && uri.charAt(3) == 'e') {
						return true;
					}
					return false;
				default:
				}
			}
		}
		return false;
	}

	public static boolean compare(String s1, String s2, int from, int to) {
		for(int i = from; i < to; ++i) {
			if (s1.charAt(i) != s2.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	public static boolean hasDigits(String s) {
		int l = s.length();
		for(int i = 0; i < l; ++i) {
			if (Character.isDigit(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Computes the MD5 hash as a lowercase hex string.
	 * 
	 * @param text It assumes UTF-8 encoding, if that's wrong toMD5(byte[]) should be used
	 */
	public static String toMD5(String text)  {
		try {
			return toMD5(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String toMD5(byte [] text)  {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text);
			StringBuilder md5 = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				String value = Integer.toHexString(0xff & digest[i]);
				md5.append(leftPad(value, 2, '0'));
			}
			return md5.toString();
		} catch (NoSuchAlgorithmException e) {
			// this should *never* happen
			throw new RuntimeException(e);
		}
	}
	
	public static String dasherize(String text) {
		return separate(text, '-');
	}
	
	public static String separate(String text, char separator) {
		StringBuilder builder = new StringBuilder(text.length() + text.length() / 2);
		
		int l = text.length();
		for(int i = 0; i < l; ++i) {
			char c = text.charAt(i);
			if (Character.isUpperCase(c)) {
				if (i != 0) {
					builder.append(separator);
				}
				builder.append(Character.toLowerCase(c));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	public static String ifEmpty(String s, String yes, String no) {
		if (s == null || s.length() == 0) {
			return yes;
		}
		return no;
	}
	
	public static boolean isStringInArray(String s, String[] sArray) {
		if(sArray == null || s == null) return false;
		for(String x: sArray) {
			if(s.equals(x)) {
				return true;
			}
		}
		return false;
	}
	
    public static boolean isNullOrEmpty(String value) {
        if (value != null) {
            if (value.length() == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
    
    public static boolean isNumeric(String str)
    {
      return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }
    
    public static <T> T makeAllPropertiesInObjectHtmlEscape(Object obj) {
    	try {
    		for (Field field : obj.getClass().getDeclaredFields()) {
        		try {
        			String methodSetName = "set";
    				String methodGetName = "get";
    				for (char c : field.getName().toCharArray()) {
    					if(methodSetName.equalsIgnoreCase("SET")){
    						methodSetName = new StringBuilder(methodSetName).append(String.valueOf(c).toUpperCase()).toString();
    					}else{
    						methodSetName = new StringBuilder(methodSetName).append(String.valueOf(c)).toString();
    					}
    					if(methodGetName.equalsIgnoreCase("GET")){
    						methodGetName = new StringBuilder(methodGetName).append(String.valueOf(c).toUpperCase()).toString();
    					}else{
    						methodGetName = new StringBuilder(methodGetName).append(String.valueOf(c)).toString();
    					}
    				}
    				final Method methodSet = obj.getClass().getDeclaredMethod(methodSetName, new Class[]{String.class});
    				final Method methodGet = obj.getClass().getDeclaredMethod(methodGetName, null);
    				final Object cParam[] = new Object[1];
    				cParam[0] = methodGet.invoke(obj, null);
    				if(cParam[0] instanceof String){
    					cParam[0] = StringEscapeUtils.escapeHtml((String)cParam[0]) ;
    				}
					methodSet.invoke(obj, cParam);
    			} catch (Exception e) {
    			}
    		}
    		return (T) obj;
    	} catch (Exception e) {
    		return (T) obj;
    	}
    }
    
    public static String formatPhoneDB(String phoneNumber){
    	String formatPhoneDB = "";
		// Format phone number
		if (phoneNumber != null && phoneNumber.length() > 0) {
			
			formatPhoneDB = phoneNumber.replaceAll("-", "");
			formatPhoneDB = formatPhoneDB.replaceAll("_", "");
		}		
		return formatPhoneDB;
    }
    
    public static String formatPhone(String phoneNumber){    	
		StringBuffer sb = new StringBuffer();
		int i = 1;
		for(char c : phoneNumber.toCharArray()){
			if(i == 3 || i == 6) sb.append(c+"-");
			else sb.append(c);
			
			i++;
		}
		return sb.toString(); 
    }
    
    public static String removeMaskEmpty(String input){
    	String output = "";
		if (input != null && input.length() > 0) {
			output = input.replaceAll("_", "");
		}
		return output;
    }
    
    public static String padPercentString(String input){
    	return new StringBuilder("%").append(input).append("%").toString() ;
    }
}
