/*
 * Checks that port-in-use detection compares whole port numbers. It also checks that the ports
 * endpoint refuses to delete the default ports with 403 and reports ports it does not know.
 */
package com.obroro.settings.api.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.obroro.settings.api.JContextTest;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class JPortRulesTest extends JContextTest {

	@Autowired
	private IPortService service;

	@Test
	void portUseMatchesTheWholePortNumber() throws Exception {
		// Port 0 lets the system pick a free port, and the socket keeps it listening until the
		// block ends.
		try (ServerSocket socket = new ServerSocket(0)) {
			String port = String.valueOf(socket.getLocalPort());
			assertTrue(service.portIsUsedBySystem(port));
			// a prefix of a port in use, as :80 is of :8080, is not in use
			assertFalse(service.portIsUsedBySystem(port.substring(0, port.length() - 1)));
			// Text after the number, here a shell operator, must make the match fail rather than
			// pass.
			assertFalse(service.portIsUsedBySystem(port + " || true"));
		}
	}

	@Test
	void theDefaultPortsCantBeDeleted() throws Exception {
		for (String number : new String[] { "80", "8989", "443", "4433" }) {
			// Each default port must give 403 and the IMPOSSIBLE_DELETE_THIS_PORT status, with the
			// request made in the name of user "ana".
			mvc.perform(delete("/api/v1/ports/" + number).header("AuthorizationUser", "ana"))
					.andExpect(status().isForbidden())
					.andExpect(jsonPath("$.status").value("IMPOSSIBLE_DELETE_THIS_PORT"));
		}
	}

	@Test
	void anUnknownPortIsNotFound() throws Exception {
		// Only the body status is checked here, not the HTTP code.
		mvc.perform(delete("/api/v1/ports/9999").header("AuthorizationUser", "ana"))
				.andExpect(jsonPath("$.status").value("PORT_NOT_FOUND"));
	}
}
