/*
 * Drives the settings API through MockMvc, one test per job: storing and listing ports, the alias,
 * applying httpd.conf, certificates, the leucopbx route, international-call protection, the audit
 * log and the API document. Requests that change state pass the acting user in the
 * AuthorizationUser header or, for the leucopbx and international-calls routes, as a username
 * parameter. The database and files outlive each test in the shared context. For that reason the
 * tests that add ports delete them again, and the tests that toggle routes end with the route off
 * and the protection on.
 */
package com.obroro.settings.api;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.matchesPattern;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obroro.settings.api.config.JApplicationStartup;
import com.obroro.settings.api.entities.JConfig;
import com.obroro.settings.api.enums.EConfig;
import com.obroro.settings.api.respository.IConfigRepository;
import com.obroro.settings.api.respository.IPortRepository;
import com.obroro.settings.api.service.IConfigService;
import com.obroro.settings.api.service.impl.JLeucoPbxServiceImpl;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/**
 * One short test for each job of the settings API.
 */
class JApiJobsTest extends JContextTest {

	/**
	 * Prefix of every versioned endpoint; the paths appended to it have no leading slash.
	 */
	private static final String V1 = "/api/v1/";

	@Autowired
	private IPortRepository portRepository;

	@Autowired
	private IConfigRepository configRepository;

	@Autowired
	private IConfigService configService;

	@Autowired
	private JApplicationStartup startup;

	/**
	 * Read from the certificates.path property so the upload test can check the written file on
	 * disk.
	 */
	@Value("${certificates.path}")
	private String certificatesPath;

	/**
	 * First checks what start-up leaves behind: the four default ports and an alias row. It then
	 * switches the leucopbx route on and international-call protection off and reruns the start-up
	 * listener directly. The listener gets a null event, so the test relies on it not reading the
	 * event. Start-up is expected to switch the route off and turn the protection back on.
	 */
	@Test
	void startupSeedsPortsAndAliasAndAutoBlocks() throws Exception {
		for (int number : new int[] { 80, 8989, 443, 4433 }) {
			assertNotNull(portRepository.readByNumber(number));
		}
		assertNotNull(configService.readConfigByKey(EConfig.ALIAS_FLUX.value()));

		JLeucoPbxServiceImpl.executeScript("enable");
		// The second argument is the acting user; the value false is stored as text.
		configService.save(new JConfig(EConfig.SECURE_INTERNATIONAL_CALLS.value(), "false"), "ana");
		startup.onApplicationEvent(null);
		mvc.perform(get(V1 + "leucopbx/status")).andExpect(jsonPath("$.status").value(false));
		mvc.perform(get(V1 + "international-calls/status")).andExpect(jsonPath("$.status").value(true));
	}

	/**
	 * The body must itself begin with the digits, so it is plain text and not JSON. The trailing
	 * .* accepts a suffix, so both 1.4.2 and 1.4.2-SNAPSHOT match.
	 */
	@Test
	void versionIsTheBuildVersion() throws Exception {
		mvc.perform(get(V1 + "system/version")).andExpect(status().isOk())
				.andExpect(content().string(matchesPattern("\\d+\\.\\d+\\.\\d+.*")));
	}

	/**
	 * With no type all four default ports must appear; with type=https, 443 and 4433 must appear
	 * and no entry may have type http. hasItems only checks inclusion, so ports added by other
	 * tests do not fail it.
	 */
	@Test
	void portsAreListedAllOrByType() throws Exception {
		mvc.perform(get(V1 + "ports")).andExpect(jsonPath("$.data[*].number", hasItems(80, 8989, 443, 4433)));
		mvc.perform(get(V1 + "ports").param("type", "https"))
				.andExpect(jsonPath("$.data[*].number", hasItems(443, 4433)))
				.andExpect(jsonPath("$.data[*].type", not(hasItem("http"))));
	}

	/**
	 * A JSON array saves two ports in one request with one status. Both rows are deleted at the
	 * end because later tests share the database.
	 */
	@Test
	void severalPortsAreSavedAtOnce() throws Exception {
		mvc.perform(post(V1 + "ports").header("AuthorizationUser", "ana").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"number\":8100,\"type\":\"http\",\"enable\":true},{\"number\":8143,\"type\":\"https\",\"enable\":false}]"))
				.andExpect(jsonPath("$.status").value("PORTS_SAVED_WITH_SUCCESS"));
		assertTrue(portRepository.readByNumber(8100).getEnable());
		assertEquals("https", portRepository.readByNumber(8143).getType());
		portRepository.deleteByNumber(8100);
		portRepository.deleteByNumber(8143);
	}

	@Test
	void onePortIsSavedAndMarksThePortsChanged() throws Exception {
		// Resets the changed-port flag first, so the later check proves that this save set it to
		// true and not an earlier test.
		configService.save(new JConfig(EConfig.CHANGED_PORT.value(), "false"), "ana");
		mvc.perform(post(V1 + "ports/save").header("AuthorizationUser", "ana").contentType(MediaType.APPLICATION_JSON)
				.content("{\"number\":8200,\"type\":\"http\",\"enable\":true}"))
				.andExpect(jsonPath("$.status").value("PORT_SAVED_WITH_SUCCESS"));
		assertNotNull(portRepository.readByNumber(8200));
		assertEquals("true", configService.readConfigByKey(EConfig.CHANGED_PORT.value()).getValue());
		portRepository.deleteByNumber(8200);
	}

	/**
	 * The first save is not checked itself. The delete is checked by its status and by 8300 being
	 * missing from the full list.
	 */
	@Test
	void aStoredPortIsDeleted() throws Exception {
		mvc.perform(post(V1 + "ports/save").header("AuthorizationUser", "ana").contentType(MediaType.APPLICATION_JSON)
				.content("{\"number\":8300,\"type\":\"http\",\"enable\":false}"));
		mvc.perform(delete(V1 + "ports/8300").header("AuthorizationUser", "ana"))
				.andExpect(jsonPath("$.status").value("PORT_DELETED_WITH_SUCCESS"));
		mvc.perform(get(V1 + "ports")).andExpect(jsonPath("$.data[*].number", not(hasItem(8300))));
	}

	@Test
	void aPortTheSystemListensOnIsUsed() throws Exception {
		// Port 0 makes the OS pick a free ephemeral port. The socket stays bound inside
		// try-with-resources, so the endpoint must see the port as in use, and it reports this as
		// the text true.
		try (ServerSocket socket = new ServerSocket(0)) {
			mvc.perform(get(V1 + "ports/used/" + socket.getLocalPort())).andExpect(jsonPath("$.status").value("true"));
		}
	}

	@Test
	void theAliasIsSavedCleanedInOneRow() throws Exception {
		// Saving twice must still leave one row, because the config key is the primary key.
		// Cleaning turns '  Loja #1 <São Paulo>! ' into 'Loja 1 São Paulo': #, <, > and ! are
		// dropped, the accented letter is kept and the outer spaces are trimmed.
		for (int i = 0; i < 2; i++) {
			mvc.perform(post(V1 + "config/alias").header("AuthorizationUser", "ana").contentType(MediaType.APPLICATION_JSON)
					.content("{\"alias\":\"  Loja #1 <São Paulo>! \"}"))
					.andExpect(jsonPath("$.status").value("CONFIG_SAVED_WITH_SUCCESS"));
		}
		mvc.perform(get(V1 + "config/alias")).andExpect(jsonPath("$.alias").value("Loja 1 São Paulo"));
		// Counts rows by their toString form, JConfig{key=ALIAS, value=...}. The comma after ALIAS
		// keeps longer keys that begin with ALIAS from matching.
		assertEquals(1, configRepository.findAll().stream().filter(c -> c.toString().contains("key=ALIAS,")).count());
	}

	@Test
	void httpdConfIsAppliedAndApacheRestarted() throws Exception {
		// Puts a fresh, unmigrated httpd.conf in place, so the apply migrates it before writing
		// the listen and VirtualHost sections.
		writeHttpdConf("/httpd.conf");
		mvc.perform(post(V1 + "config/httpd").header("AuthorizationUser", "ana")).andExpect(status().isOk());
		// SETTING right after the request shows that the restart runs after the response. About
		// 2.5 s later the status is expected to be CONFIGURED.
		mvc.perform(get(V1 + "config/httpd/status")).andExpect(jsonPath("$.status").value("SETTING"));
		// Lines are joined with newlines so that a marker pair spread over two lines can be
		// matched. The Listen line must match exactly, with four spaces before it and two after.
		String conf = String.join("\n", readHttpdConf());
		assertTrue(conf.contains("#CONFIG-LISTEN-BEGIN\n#LISTEN-PORT-BEGIN"));
		assertTrue(conf.contains("    Listen 80  \n"));
		assertTrue(conf.contains("<VirtualHost *:80 *:8989>"));
		assertTrue(conf.contains("<VirtualHost *:443 *:4433>"));
		Thread.sleep(2500);
		mvc.perform(get(V1 + "config/httpd/status")).andExpect(jsonPath("$.status").value("CONFIGURED"));
		// After a successful apply, 8989 is expected to stay enabled in the port table.
		assertTrue(portRepository.readByNumber(8989).getEnable());
	}

	@Test
	void certificatesAreUploadedListedAndDeleted() throws Exception {
		// The multipart part must be named file. Its original file name becomes the stored name,
		// and the reply body is the bare text true.
		mvc.perform(multipart(V1 + "certificates").file(new MockMultipartFile("file", "job.crt", null, "CERT".getBytes()))
				.header("AuthorizationUser", "ana")).andExpect(content().string("true"));
		// The uploaded bytes must land unchanged under certificates.path.
		assertEquals("CERT", Files.readString(Path.of(certificatesPath, "job.crt")));
		mvc.perform(get(V1 + "certificates")).andExpect(jsonPath("$.data[*].name", hasItem("job.crt")));
		mvc.perform(delete(V1 + "certificates/job.crt").header("AuthorizationUser", "ana"))
				.andExpect(jsonPath("$.status").value("FILE_DELETED_WITH_SUCCESS"));
		assertFalse(Files.exists(Path.of(certificatesPath, "job.crt")));
	}

	@Test
	void certificateEnablesAreReplaced() throws Exception {
		mvc.perform(post(V1 + "certificates/enables").header("AuthorizationUser", "ana").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"name\":\"a.crt\",\"type\":\"FILE\"},{\"name\":\"a.key\",\"type\":\"KEY_FILE\"}]"))
				.andExpect(jsonPath("$.status").value("CERTIFICATES_SAVED_WITH_SUCCESS"));
		mvc.perform(post(V1 + "certificates/enables").header("AuthorizationUser", "ana").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"name\":\"b.crt\",\"type\":\"CHAIN_FILE\"}]"));
		mvc.perform(get(V1 + "certificates/enables")).andExpect(jsonPath("$.data.length()").value(1))
				.andExpect(jsonPath("$.data[0].name").value("b.crt"))
				.andExpect(jsonPath("$.data[0].type").value("CHAIN_FILE"));
	}

	@Test
	void leucoPbxRouteIsEnabledAndDisabled() throws Exception {
		// Disables first, without checking the reply, so that enabling starts from a known state.
		// Duration 60000 and the user are sent as request parameters.
		mvc.perform(post(V1 + "leucopbx/disable").param("username", "ana"));
		mvc.perform(post(V1 + "leucopbx/enable").param("username", "ana").param("duration", "60000"))
				.andExpect(jsonPath("$.status").value("SUCCESSFULLY_ENABLED"));
		mvc.perform(get(V1 + "leucopbx/status")).andExpect(jsonPath("$.status").value(true));
		mvc.perform(post(V1 + "leucopbx/disable").param("username", "ana"))
				.andExpect(jsonPath("$.status").value("SUCCESSFULLY_DISABLED"));
		mvc.perform(get(V1 + "leucopbx/status")).andExpect(jsonPath("$.status").value(false));
	}

	@Test
	void internationalCallsProtectionIsDisabledAndEnabled() throws Exception {
		mvc.perform(post(V1 + "international-calls/disable").param("username", "ana"))
				.andExpect(jsonPath("$.status").value("SUCCESSFULLY_DISABLED"));
		mvc.perform(get(V1 + "international-calls/status")).andExpect(jsonPath("$.status").value(false));
		mvc.perform(post(V1 + "international-calls/enable").param("username", "ana"))
				.andExpect(jsonPath("$.status").value("SUCCESSFULLY_ENABLED"));
		mvc.perform(get(V1 + "international-calls/status")).andExpect(jsonPath("$.status").value(true));
	}

	@Test
	void changesAreInTheAuditLog() throws Exception {
		// Uses a user name of its own, so filtering the log by that user finds this entry at
		// content[0]. The expected action text has the shape JConfig.toString gives for the
		// changed key and value.
		mvc.perform(post(V1 + "international-calls/disable").param("username", "auditor"));
		mvc.perform(get(V1 + "log/user").param("user", "auditor"))
				.andExpect(jsonPath("$.data.content[0].user").value("auditor"))
				.andExpect(jsonPath("$.data.content[0].action", containsString("secureInternationalCalls, value=false")));
		// Turns protection back on for later tests; the reply is not checked.
		mvc.perform(post(V1 + "international-calls/enable").param("username", "auditor"));
	}

	@Test
	void apiDocsDescribeTheApiButTheHiddenParts() throws Exception {
		mvc.perform(get("/v2/api-docs")).andExpect(status().isOk())
				.andExpect(jsonPath("$.paths['/api/v1/ports']").exists())
				.andExpect(jsonPath("$.paths['/api/v1/leucopbx/enable']").exists())
				.andExpect(jsonPath("$.paths['/api/v1/ports/save']").doesNotExist())
				.andExpect(jsonPath("$.paths['/api/v1/log/user']").doesNotExist());
	}
}
