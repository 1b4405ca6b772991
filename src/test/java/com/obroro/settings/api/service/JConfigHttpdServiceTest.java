/*
 * Runs the httpd.conf rewriting service on classpath copies of httpd.conf and checks the result
 * line by line. It covers the one-time migration into marked sections, the merging of duplicate
 * VirtualHost blocks, the Listen and certificate sections built from the port and certificate
 * tables, and the fallback after a failed restart. Each test first puts a fresh file in place with
 * writeHttpdConf. After each test the ports go back to the four defaults, because the database is
 * shared with the other test classes.
 */
package com.obroro.settings.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.settings.api.JContextTest;
import com.obroro.settings.api.entities.JCertificate;
import com.obroro.settings.api.entities.JPort;
import com.obroro.settings.api.service.impl.JCertificatesService;
import com.obroro.settings.api.service.impl.JConfigHttpdService;
import com.obroro.settings.api.service.util.JLogUserService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;

/**
 * The rewrites of httpd.conf, on sample files.
 */
class JConfigHttpdServiceTest extends JContextTest {

	@Autowired
	private JConfigHttpdService service;

	@Autowired
	private IPortService portService;

	@Autowired
	private JCertificatesService certificatesService;

	@Autowired
	private JLogUserService logService;

	@Value("${certificates.path}")
	private String certificatesPath;

	/**
	 * 80 and 8989 as enabled http, 443 and 4433 as disabled https; the apply test among the API
	 * tests expects this table.
	 */
	@AfterEach
	void restoreDefaultPorts() {
		portService.update(List.of(new JPort(80, "http", true), new JPort(8989, "http", true),
				new JPort(443, "https", false), new JPort(4433, "https", false)), "ana");
	}

	/**
	 * Counts exact matches only, so indentation and trailing spaces must agree.
	 */
	private long count(List<String> lines, String line) {
		return lines.stream().filter(line::equals).count();
	}

	@Test
	void migrationPreparesTheFileOnce() throws Exception {
		writeHttpdConf("/httpd.conf");
		// Run twice to show that the migration is not repeated: the marker pair appears only once.
		service.verifyFileAndMigrationNewStructureHttpdConf();
		service.verifyFileAndMigrationNewStructureHttpdConf();
		List<String> lines = readHttpdConf();

		// An empty line and the two listen markers must follow directly after ServerRoot.
		int serverRoot = lines.indexOf("ServerRoot \"/etc/httpd\"");
		assertEquals(List.of("", "#CONFIG-LISTEN-BEGIN", "#CONFIG-LISTEN-END"), lines.subList(serverRoot + 1, serverRoot + 4));
		assertEquals(1, count(lines, "#CONFIG-LISTEN-BEGIN"));

		// The wildcard include must be replaced by explicit includes directly after
		// autoindex.conf.
		int include = lines.indexOf("IncludeOptional conf.d/autoindex.conf");
		assertEquals(List.of("IncludeOptional conf.d/welcome.conf", "IncludeOptional conf.d/userdir.conf",
				"IncludeOptional conf.d/php.conf"), lines.subList(include + 1, include + 4));
		assertFalse(lines.contains("IncludeOptional conf.d/*.conf"));

		// the one VirtualHost is split: http keeps the site, https gets it with the SSL lines
		int http = lines.indexOf("<VirtualHost *:80 *:8989>");
		int https = lines.indexOf("<VirtualHost *:443 *:4433>");
		assertTrue(http >= 0 && https > http);
		// indexOf finds the first closing tag, which ends the http block because that block comes
		// first. The https block runs to the end of the file.
		List<String> httpBlock = lines.subList(http, lines.indexOf("</VirtualHost>"));
		List<String> httpsBlock = lines.subList(https, lines.size());
		assertTrue(httpBlock.contains("    DocumentRoot \"/var/www/html\""));
		assertFalse(httpBlock.stream().anyMatch(l -> l.contains("SSL")));
		assertTrue(httpsBlock.contains("    DocumentRoot \"/var/www/html\""));
		assertTrue(httpsBlock.contains("    SSLEngine on"));
		assertTrue(httpsBlock.contains("    SSLCertificateFile /etc/pki/tls/certs/localhost.crt"));
		assertTrue(httpsBlock.contains("    SSLCertificateKeyFile /etc/pki/tls/private/localhost.key"));
		// Within the https block, the certificate marker must come before SSLEngine.
		assertTrue(httpsBlock.indexOf("    #CERTIFICATE-BEGIN") < httpsBlock.indexOf("    SSLEngine on"));
	}

	@Test
	void aStoredMigrationFlagSkipsTheMigration() throws Exception {
		writeHttpdConf("/httpd.conf");
		List<String> unmigrated = readHttpdConf();
		// The first run migrates and stores the flag. Writing the unmigrated text back and running
		// again must leave it untouched, which shows that the stored flag decides and not the
		// file's content.
		service.verifyFileAndMigrationNewStructureHttpdConf();
		Files.write(Path.of(httpdConf), unmigrated);
		service.verifyFileAndMigrationNewStructureHttpdConf();
		assertEquals(unmigrated, readHttpdConf());
	}

	@Test
	void identicalVirtualHostsAreCollapsedWhateverTheIndentOfTheirEnd() throws Exception {
		// Each pass puts the file back and clears the flag, then indents every closing tag by the
		// given amount before migrating.
		for (String indent : new String[] { "", "    " }) {
			writeHttpdConf("/httpd-identical.conf");
			Files.write(Path.of(httpdConf), readHttpdConf().stream()
					.map(l -> l.replace("</VirtualHost>", indent + "</VirtualHost>")).collect(Collectors.toList()));
			service.verifyFileAndMigrationNewStructureHttpdConf();
			List<String> lines = readHttpdConf();
			assertEquals(1, count(lines, "<VirtualHost *:80 *:8989>"));
			assertEquals(1, count(lines, "<VirtualHost *:443 *:4433>"));
			// Closing tags are compared after trimming, so exactly two must remain whatever their
			// indent.
			assertEquals(2, lines.stream().filter(l -> l.trim().equals("</VirtualHost>")).count());
		}
	}

	/**
	 * A systemctl that fails, put in target/test-path, first on the tests' PATH (see pom.xml).
	 */
	@Test
	void aFailedRestartFallsBackToTheDefaultPortsOnce() throws Exception {
		writeHttpdConf("/httpd.conf");
		Path systemctl = Files.createDirectories(Path.of("target/test-path")).resolve("systemctl");
		// The script writes a failure to stderr and exits 1, so every restart in this test fails.
		Files.writeString(systemctl, "#!/bin/sh\necho 'Job for httpd.service failed' >&2\nexit 1\n");
		// Without the execute bit, the script could not be run from PATH.
		systemctl.toFile().setExecutable(true);
		Date start = new Date();
		try {
			service.applyConfig("ana");
			// applyConfig returns before the restart, so 6 s gives the restart and the fallback
			// time to finish. The finally block deletes the script so that later restarts work.
			Thread.sleep(6000);
		} finally {
			Files.delete(systemctl);
		}
		// The action pattern uses SQL LIKE wildcards. Exactly one fallback entry by API_SETTINGS
		// since the start shows the fallback is not retried when its own restart also fails; the
		// status then ends as ERROR_CONFIG.
		assertEquals(1, logService.readByFilters(start, new Date(), "%RESTART_TO_DEFAULT%", "API_SETTINGS",
				PageRequest.of(0, 10)).getTotalElements());
		assertEquals("ERROR_CONFIG", service.statusConfig());
	}

	@Test
	void onlyEnabledPortsListenAndNoCertificatesWithoutHttps() throws Exception {
		writeHttpdConf("/httpd.conf");
		service.verifyFileAndMigrationNewStructureHttpdConf();
		// An update with one port changes only that port, so 80 stays enabled.
		portService.update(List.of(new JPort(8989, "http", false)), "ana");
		service.shellConfigListenPort();
		List<String> lines = readHttpdConf();
		assertEquals(1, count(lines, "    Listen 80  "));
		assertTrue(lines.stream().noneMatch(l -> l.contains("Listen 8989") || l.contains("Listen 443")));
		// With every https port disabled, no certificate section and no SSLEngine line may be
		// written.
		assertTrue(lines.stream().noneMatch(l -> l.contains("#CERTIFICATE-BEGIN") || l.contains("SSLEngine")));
	}

	@Test
	void anEnabledHttpsPortWritesEachCertificateByItsType() throws Exception {
		writeHttpdConf("/httpd.conf");
		service.verifyFileAndMigrationNewStructureHttpdConf();
		// One certificate of each type.
		certificatesService.saveCertificatesEnables(List.of(new JCertificate("a.crt", "FILE"),
				new JCertificate("a.key", "KEY_FILE"), new JCertificate("ca.crt", "CHAIN_FILE")), "ana");
		portService.update(List.of(new JPort(443, "https", true)), "ana");
		service.shellConfigListenPort();
		List<String> lines = readHttpdConf();
		assertEquals(1, count(lines, "    Listen 443  "));
		// The filter marker must sit directly above the certificate marker. The five lines from
		// begin + 7 map FILE, KEY_FILE and CHAIN_FILE to SSLCertificateFile, SSLCertificateKeyFile
		// and SSLCertificateChainFile, each as certificatesPath/name with a trailing space,
		// followed by the end marker. Lines begin + 1 to begin + 6 are not checked.
		int begin = lines.indexOf("    #CERTIFICATE-BEGIN");
		assertEquals("    #CERTIFICATE-FILTER-BEGIN", lines.get(begin - 1));
		assertEquals(List.of("        SSLEngine on ",
				"        SSLCertificateFile " + certificatesPath + "/a.crt ",
				"        SSLCertificateKeyFile " + certificatesPath + "/a.key ",
				"        SSLCertificateChainFile " + certificatesPath + "/ca.crt ",
				"    #CERTIFICATE-END"), lines.subList(begin + 7, begin + 12));
	}
}
