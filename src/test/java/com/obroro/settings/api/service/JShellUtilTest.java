package com.obroro.settings.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obroro.settings.api.entities.JCommand;
import com.obroro.settings.api.service.util.JShellUtil;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class JShellUtilTest {

	@Test
	void textOnStandardErrorFailsTheCall() {
		IOException e = assertThrows(IOException.class,
				() -> JShellUtil.executeCommand(new JCommand("echo saida; echo falhou >&2")));
		assertEquals("[falhou]", e.getMessage());
	}

	@Test
	void aWarningLineClearsTheErrors() throws Exception {
		assertEquals("ab", JShellUtil.executeCommand(new JCommand("echo a; echo b; echo falhou >&2; echo 'Aviso: nada' >&2")));
	}

	@Test
	void theExitValueFormReturnsTheCodeWithoutThrowing() throws Exception {
		assertEquals(3, JShellUtil.executeCommandExitValue(new JCommand("exit 3")));
	}
}
