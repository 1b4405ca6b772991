/*
 * Pairs a shell command string, fixed at construction, with an optional directory, as handed to
 * JShellUtil.executeCommand; the one-argument constructor leaves the directory null.
 */
package com.obroro.settings.api.entities;

import java.nio.file.Path;

public class JCommand {
    private final String command;
    private Path directory;

    public JCommand(String command) {
        this.command = command;
    }

    public JCommand(String command, Path directory) {
        this.command = command;
        this.directory = directory;
    }

    public String getCommand() {
        return command;
    }

    public Path getDirectory() {
        return directory;
    }

}
