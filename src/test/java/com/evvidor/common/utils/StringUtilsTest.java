/*
 * Pins down the string helpers' output for concrete inputs: joining words, MD5 hex, separating
 * words with dashes, phone masks, version comparison and directory login error texts.
 */
package com.evvidor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void camelCaseJoinsTheWords() {
		// Empty words are skipped and each later word starts in upper case; no words at all gives
		// null.
		assertEquals("firstNameX", StringUtils.camelCase("first", "name", "", "x"));
		assertEquals("firstName", StringUtils.camelCaseWithSeparators("first_name", "_"));
		assertNull(StringUtils.camelCase());
	}

	@Test
	public void toMD5GivesLowercaseHexWithLeadingZeros() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.toMD5("abc"));
		// The digest is padded to 32 hex digits, so a leading zero is kept.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", StringUtils.toMD5("a"));
	}

	@Test
	public void dasherizeSeparatesTheUpperCaseLetters() {
		assertEquals("prefer-contact-utils", StringUtils.dasherize("PreferContactUtils"));
	}

	@Test
	public void phoneFormats() {
		assertEquals("081-234-5678", StringUtils.formatPhone("0812345678"));
		// Dashes and underscore mask characters are removed, and null becomes an empty string.
		assertEquals("0812345678", StringUtils.formatPhoneDB("081-234-567_8"));
		assertEquals("", StringUtils.formatPhoneDB(null));
		assertEquals("0812", StringUtils.removeMaskEmpty("08_1_2"));
	}

	@Test
	public void compareOrdersVersionsByTheirParts() {
		// Parts compare as numbers, so 10 ranks above 9 and 1.10 above 1.2.
		assertTrue(StringUtils.compare("1.2.10", "1.2.9") > 0);
		assertTrue(StringUtils.compare("1.2", "1.10") < 0);
		assertEquals(0, StringUtils.compare("2.0.1", "2.0.1"));
	}

	@Test
	public void directoryErrorCodesGiveTheirTexts() {
		// Only the code after data decides the text; an unknown code is echoed after a generic
		// prefix.
		assertEquals("unknown user name or bad password.",
				StringUtils.getAuthenticatedExceptionDetailString("LDAP: error code 49 - 80090308: LdapErr: DSID-0C0903A9, data 52e, v1db1"));
		assertEquals("account locked out.", StringUtils.getAuthenticatedExceptionDetailString("data 775"));
		assertEquals("unexpected error from active directory : data 999", StringUtils.getAuthenticatedExceptionDetailString("data 999"));
	}
}
