/*
 * Checks license handling against files in a fresh temporary folder for each test, so each case
 * starts with no license.key and no jlo.conf. Keys are produced with the same encryption helper
 * the license code uses, and a key made from other content than this host's must be refused.
 */
package com.evvidor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LicenseUtils licenseUtils = LicenseUtils.getInstance();

	private void write(String fileName, String content) throws Exception {
		FileUtils.writeStringToFile(new File(folder.getRoot(), fileName), content, StandardCharsets.UTF_8);
	}

	@Test
	public void missingOrWrongKeysAreRefused() throws Exception {
		String path = folder.getRoot().getPath();
		// An empty folder has no license.key, so no license exists.
		assertFalse(licenseUtils.checkExistingLicense(path));
		write("license.key", EncryptionUtils.encrypt("not this host"));
		assertFalse(licenseUtils.checkExistingLicense(path));

		String config = EncryptionUtils.encrypt("USER_LIMIT=10,EXPIRE=31/12/2099");
		assertFalse(licenseUtils.checkNewKey(null, config, path));
		assertFalse(licenseUtils.checkNewKey(EncryptionUtils.encrypt("not this host"), config, path));
		// A refused key must leave no jlo.conf behind.
		assertFalse("a refused key is not written", new File(folder.getRoot(), "jlo.conf").exists());
	}

	@Test
	public void expirationIsReadFromTheConfigFile() throws Exception {
		String path = folder.getRoot().getPath();
		// Without jlo.conf the license counts as not expired, and its expiry date is empty.
		assertFalse(licenseUtils.isLicenseExpired(path));
		assertEquals("", licenseUtils.getExpirationDate(path));

		// An EXPIRE value in the past marks the license expired, and the date is returned as
		// written.
		write("jlo.conf", EncryptionUtils.encrypt("USER_LIMIT=10,EXPIRE=31/12/2015"));
		assertTrue(licenseUtils.isLicenseExpired(path));
		assertEquals("31/12/2015", licenseUtils.getExpirationDate(path));
	}
}
