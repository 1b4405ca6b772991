/*
 * Runs the program in profile prod on its own in-memory H2 database, which also gives it a Spring
 * context separate from the profile-test classes. It checks that API requests are refused over the
 * licence and that saving the alias rewrites the SSH greeting file. The greeting file is removed
 * once before the class, so any greeting read here is one the program wrote.
 */
package com.obroro.settings.api;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obroro.settings.api.entities.JConfig;
import com.obroro.settings.api.service.IConfigService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

/**
 * Profile prod on an empty database: the licence is in force and the SSH greeting is written
 * (as root, to /etc/sshgreetings.txt, which is put back as it was afterwards).
 */
@TestPropertySource(properties = { "profile=prod", "spring.datasource.url=jdbc:h2:mem:prod" })
class JLicenseProdTest extends JContextTest {

	private static final Path GREETING = Path.of("/etc/sshgreetings.txt");

	// Earlier bytes of the greeting file, or null when there was none; null tells restoreGreeting
	// to delete instead of write.
	private static byte[] greetingBefore;

	@Autowired
	private IConfigService configService;

	@BeforeAll
	static void keepGreeting() throws Exception {
		greetingBefore = Files.exists(GREETING) ? Files.readAllBytes(GREETING) : null;
		Files.deleteIfExists(GREETING);
	}

	@AfterAll
	static void restoreGreeting() throws Exception {
		if (greetingBefore == null) {
			Files.deleteIfExists(GREETING);
		} else {
			Files.write(GREETING, greetingBefore);
		}
	}

	@Test
	void requestsAreRefusedWithTheLicenceClientsReason() throws Exception {
		// Expects 402 Payment Required with a status reason that mentions the licence, even for
		// the version endpoint.
		mvc.perform(get("/api/v1/system/version")).andExpect(status().isPaymentRequired())
				.andExpect(status().reason(containsString("licence")));
	}

	@Test
	void theGreetingCarriesTheAlias() throws Exception {
		// Before any alias is saved here, the greeting has the monitoring notice and no Customer
		// line.
		String greeting = Files.readString(GREETING);
		assertTrue(greeting.contains("All connections are monitored"));
		assertFalse(greeting.contains("Customer:"));

		// saveAlias rewrites the greeting at once; the Customer line starts with three spaces.
		configService.saveAlias(new JConfig("ALIAS", "Loja 7"), "ana");
		assertTrue(Files.readString(GREETING).contains("   Customer: Loja 7"));

		// a version file without the version leaves the version line out
		Path version = Path.of("/var/www/html/version.json");
		// Keeps any existing version file so the finally block can write it back, or delete the
		// file if there was none before.
		byte[] before = Files.exists(version) ? Files.readAllBytes(version) : null;
		Files.createDirectories(version.getParent());
		try {
			// Both an empty file and an object without version must still let the greeting be
			// written with the new alias.
			for (String json : new String[] { "", "{}" }) {
				Files.writeString(version, json);
				configService.saveAlias(new JConfig("ALIAS", "Loja 8"), "ana");
				assertTrue(Files.readString(GREETING).contains("   Customer: Loja 8"));
			}
		} finally {
			if (before == null) {
				Files.delete(version);
			} else {
				Files.write(version, before);
			}
		}
	}
}
