/*
 * Checks the rules the certificates service keeps outside the normal flow. A name that resolves
 * outside the certificates directory is refused on upload and on delete. A failed replacement of
 * the enabled list leaves the old list in place, and deleting a missing file reports
 * FILE_NOT_FOUND. The tests mix HTTP calls through MockMvc with direct calls on the service bean.
 */
package com.obroro.settings.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.obroro.settings.api.JContextTest;
import com.obroro.settings.api.entities.JCertificate;
import com.obroro.settings.api.service.impl.JCertificatesService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class JCertificatesRulesTest extends JContextTest {

	@Autowired
	private JCertificatesService service;

	@Value("${certificates.path}")
	private String certificatesPath;

	@Test
	void aNameOutsideTheCertificatesPathIsRefused() throws Exception {
		// If certificates.path is a directory d, outside is outside.crt next to d, which is where
		// ../outside.crt resolves from inside d. It is removed first so that a leftover file
		// cannot hide a write.
		Path outside = Path.of(certificatesPath).resolveSibling("outside.crt");
		Files.deleteIfExists(outside);
		// The upload reply body must be the text false, and nothing may be written outside.
		mvc.perform(multipart("/api/v1/certificates").file(new MockMultipartFile("file", "../outside.crt", null, "X".getBytes()))
				.header("AuthorizationUser", "ana")).andExpect(content().string("false"));
		assertFalse(Files.exists(outside));

		// The file is created for real so the delete has a target. deleteFile must return false
		// and leave it in place, so the test removes it itself.
		Files.writeString(outside, "X");
		assertFalse(service.deleteFile("../outside.crt", "ana"));
		assertTrue(Files.exists(outside));
		Files.delete(outside);
	}

	@Test
	void aFailedSaveOfTheEnabledCertificatesKeepsTheOldOnesAndIsAnError() throws Exception {
		// Seeds the enabled list with one entry, to compare with after the failure.
		service.saveCertificatesEnables(List.of(new JCertificate("a.crt", "FILE")), "ana");
		// 300 characters plus .crt make a 304-character name.
		String tooLong = "c".repeat(300) + ".crt";
		// The failure must come out of MockMvc as an exception, not as an error status. Afterwards
		// the list must still hold exactly a.crt.
		assertThrows(Exception.class, () -> mvc.perform(post("/api/v1/certificates/enables").header("AuthorizationUser", "ana")
				.contentType(MediaType.APPLICATION_JSON).content("[{\"name\":\"" + tooLong + "\",\"type\":\"FILE\"}]")));
		assertEquals(List.of("a.crt"), service.getCertificatesEnables().stream().map(JCertificate::getName).collect(Collectors.toList()));
	}

	@Test
	void deletingAnAbsentFileIsNotFound() throws Exception {
		mvc.perform(delete("/api/v1/certificates/absent.crt").header("AuthorizationUser", "ana"))
				.andExpect(jsonPath("$.status").value("FILE_NOT_FOUND"));
	}
}
