package com.obroro.settings.api.service.util;

import com.obroro.settings.api.entities.JCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a command line through sh, optionally in a given directory. The three methods differ only
 * in what they return.
 */
public class JShellUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(JShellUtil.class);

	/**
	 * Reads standard error to its end on its own thread while standard output is read, so a
	 * command that fills one pipe, or keeps writing after a warning, never blocks on the other.
	 */
	private static CompletableFuture<String> readErrorText(Process p) {
		return CompletableFuture.supplyAsync(() -> new BufferedReader(new InputStreamReader(p.getErrorStream()))
				.lines().map(l -> l + "\n").collect(Collectors.joining()), r -> new Thread(r).start());
	}

	/**
	 * Executa o comando.
	 * 
	 * @param command Objeto JCommand contendo linha de comando e diretorio.
	 * @return saida do programa.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static String executeCommand(JCommand command) throws IOException, InterruptedException {

		String line = null;

		LOGGER.debug("Running command " + command.getCommand());

		// The whole string goes to the shell, so pipes, redirections and variables in it are
		// interpreted.
		ProcessBuilder pb = new ProcessBuilder("sh", "-c", command.getCommand());

		if (command.getDirectory() != null) {
			pb.directory(command.getDirectory().toFile());
		}

		Process p = pb.start();

		CompletableFuture<String> errorText = readErrorText(p);

		List<String> message = new ArrayList<>();

		try (BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()))) {

			while ((line = buf.readLine()) != null) {
				LOGGER.trace(line);
				message.add(line);
			}
		}

		List<String> error = new ArrayList<>();

		try (BufferedReader buf = new BufferedReader(new StringReader(errorText.join()))) {

			while ((line = buf.readLine()) != null) {

				LOGGER.trace(line);

				String compare = line.toLowerCase();

				// A line containing any of these phrases, in any case, discards the errors
				// collected so far and the lines after it. The command then counts as
				// successful.
				if (compare.contains("waiting for it to exit...") || compare.contains("nada a ser feito.")
						|| compare.contains("ignorando.") || compare.contains("aviso") || compare.contains("warning")) {
					error.clear();
					break;
				}

				error.add(line);
			}

		}

		// Waits for the process only after both streams have been read.
		p.waitFor();
		p.destroy();

		// Any remaining stderr text makes the call fail, even with exit code 0. The exit code is
		// not checked.
		if (!error.isEmpty()) {
			throw new IOException(error.toString());
		}

		// Lines are joined with no separator, so "a" and "b" give "ab".
		return message.stream().collect(Collectors.joining());
	}
	
	/**
	 * Executa o comando.
	 * 
	 * @param command Objeto JCommand contendo linha de comando e diretorio.
	 * @return saida do programa, uma linha por item.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static List<String> executeCommandAndReturnList(JCommand command) throws IOException, InterruptedException {

		String line = null;

		LOGGER.debug("Running command " + command.getCommand());

		ProcessBuilder pb = new ProcessBuilder("sh", "-c", command.getCommand());

		if (command.getDirectory() != null) {
			pb.directory(command.getDirectory().toFile());
		}

		Process p = pb.start();

		CompletableFuture<String> errorText = readErrorText(p);

		List<String> messages = new ArrayList<>();

		try (BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()))) {

			while ((line = buf.readLine()) != null) {
				LOGGER.trace(line);
				messages.add(line);
			}
		}

		List<String> error = new ArrayList<>();

		try (BufferedReader buf = new BufferedReader(new StringReader(errorText.join()))) {

			while ((line = buf.readLine()) != null) {

				LOGGER.trace(line);

				String compare = line.toLowerCase();

				if (compare.contains("waiting for it to exit...") || compare.contains("nada a ser feito.")
						|| compare.contains("ignorando.") || compare.contains("aviso") || compare.contains("warning")) {
					error.clear();
					break;
				}

				error.add(line);
			}

		}

		p.waitFor();
		p.destroy();

		if (!error.isEmpty()) {
			throw new IOException(error.toString());
		}

		// One item per output line, without the line break.
		return messages;
	}

	/**
	 * Executa o comando.
	 * 
	 * @param command Objeto JCommand contendo linha de comando e diretorio.
	 * @return codigo de saida do programa.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static Integer executeCommandExitValue(JCommand command) throws IOException, InterruptedException {

		String line = null;

		LOGGER.debug("Running command " + command.getCommand());

		ProcessBuilder pb = new ProcessBuilder("sh", "-c", command.getCommand());

		if (command.getDirectory() != null) {
			pb.directory(command.getDirectory().toFile());
		}

		Process p = pb.start();

		CompletableFuture<String> errorText = readErrorText(p);

		List<String> message = new ArrayList<>();

		try (BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()))) {

			while ((line = buf.readLine()) != null) {
				LOGGER.trace(line);
				message.add(line);
			}
		}

		List<String> error = new ArrayList<>();

		try (BufferedReader buf = new BufferedReader(new StringReader(errorText.join()))) {

			while ((line = buf.readLine()) != null) {

				LOGGER.trace(line);

				String compare = line.toLowerCase();

				if (compare.contains("waiting for it to exit...") || compare.contains("nada a ser feito.")
						|| compare.contains("ignorando.") || compare.contains("aviso") || compare.contains("warning")) {
					error.clear();
					break;
				}

				error.add(line);
			}

		}

		p.waitFor();

		// Read before destroy. A nonzero code with no stderr text is returned, not thrown.
		int exitvalue = p.exitValue();

		p.destroy();

		if (!error.isEmpty()) {
			throw new IOException(error.toString());
		}

		return exitvalue;
	}

}
