/*
 * Checks that the four contact flags convertPreferContactToInteger packs into one Integer, in the
 * order email, SMS, direct mail, phone, can be read back one at a time by position name.
 */
package com.evvidor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PreferContactUtilsTest {

	@Test
	public void contactFlagsGoToAnIntegerAndBack() {
		Integer emailAndMail = PreferContactUtils.convertPreferContactToInteger(true, false, true, false);
		// Position names match regardless of case, so email and EMAIL name the same flag.
		assertTrue(PreferContactUtils.getPreferContactFromInteger("email", emailAndMail));
		assertFalse(PreferContactUtils.getPreferContactFromInteger("SMS", emailAndMail));
		assertTrue(PreferContactUtils.getPreferContactFromInteger("DIRECTMAIL", emailAndMail));
		assertFalse(PreferContactUtils.getPreferContactFromInteger("PHONE", emailAndMail));
		// An unknown position such as FAX reads as false.
		assertFalse(PreferContactUtils.getPreferContactFromInteger("FAX", emailAndMail));

		Integer all = PreferContactUtils.convertPreferContactToInteger(true, true, true, true);
		for (String position : new String[] { "EMAIL", "SMS", "DIRECTMAIL", "PHONE" }) {
			assertTrue(position, PreferContactUtils.getPreferContactFromInteger(position, all));
			// Zero holds no flag at all.
			assertFalse(position, PreferContactUtils.getPreferContactFromInteger(position, 0));
		}
	}
}
