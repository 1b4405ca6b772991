/*
 * Pins down how executeCommand treats the two output streams. Standard output lines are joined
 * with no separator, so a and b give "ab". Any standard error line makes the call throw an
 * IOException listing those lines, unless a later warning line ("Aviso" or "warning") clears them.
 * executeCommandExitValue instead returns the exit code.
 */
package com.obroro.settings.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obroro.settings.api.entities.JCommand;
import com.obroro.settings.api.service.util.JShellUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class JShellUtilTest {

	@Test
	void textOnStandardErrorFailsTheCall() {
		// The "saida" output is dropped when the call fails, and the message is the bracketed list
		// of error lines.
		IOException e = assertThrows(IOException.class,
				() -> JShellUtil.executeCommand(new JCommand("echo saida; echo falhou >&2")));
		assertEquals("[falhou]", e.getMessage());
	}

	@Test
	void aWarningLineClearsTheErrors() throws Exception {
		assertEquals("ab", JShellUtil.executeCommand(new JCommand("echo a; echo b; echo falhou >&2; echo 'Aviso: nada' >&2")));
	}

	@Test
	void muchTextOnStandardErrorDoesNotBlockTheCommand() {
		// 100000 lines exceed a pipe buffer, so the child would stall if standard error were not
		// drained while it runs; the preemptive timeout turns such a hang into a failure.
		assertEquals("fim", assertTimeoutPreemptively(Duration.ofSeconds(20),
				() -> JShellUtil.executeCommand(new JCommand("echo warning >&2; seq 100000 >&2; echo fim"))));
	}

	@Test
	void theCommandRunsToItsEndAfterAWarning() throws Exception {
		// The file is created only to get a unique name and is deleted at once, so its later
		// existence proves that touch ran.
		Path end = Files.createTempFile("shell", ".end");
		Files.delete(end);
		// With standard output closed and a warning already seen, the call must still wait through
		// the sleep and the second error line until touch has run.
		JShellUtil.executeCommand(new JCommand("exec >&-; echo warning >&2; sleep 1; echo mais >&2; touch " + end));
		assertTrue(Files.exists(end));
		Files.delete(end);
	}

	@Test
	void theExitValueFormReturnsTheCodeWithoutThrowing() throws Exception {
		assertEquals(3, JShellUtil.executeCommandExitValue(new JCommand("exit 3")));
	}
}
