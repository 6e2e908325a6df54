package com.storyrock.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs shell commands as real processes.
 */
public final class ShellUtil {

    private ShellUtil() {
    }

    /**
     * Runs the command, appends what it prints to output and waits for it to end.
     *
     * @param command        the program and its arguments
     * @param output         receives what the command prints
     * @param environment    the whole environment as NAME=value, or null to inherit this process's
     * @param directory      the working folder, or null for the current one
     * @param timeoutSeconds how long to wait before the command is killed, or 0 to wait as long as it runs
     * @param includeErrors  whether the command's error output goes to output too; otherwise it is discarded
     * @return the command's exit code, or -1 when it was killed at the timeout
     */
    public static int execCommand(String[] command, StringBuffer output, String[] environment, File directory,
            int timeoutSeconds, boolean includeErrors) throws IOException, InterruptedException {
        // A null directory runs the command in this process's working folder.
        ProcessBuilder builder = new ProcessBuilder(command).directory(directory).redirectErrorStream(includeErrors);
        if (!includeErrors) {
            // The error stream is discarded rather than left unread, so a command that writes much
            // error output can't block on a full pipe.
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        }
        if (environment != null) {
            // The inherited environment is replaced entirely. Each entry splits at its first '=',
            // so a value may hold more '='. An entry without '=' throws
            // StringIndexOutOfBoundsException.
            builder.environment().clear();
            for (String variable : environment) {
                int split = variable.indexOf('=');
                builder.environment().put(variable.substring(0, split), variable.substring(split + 1));
            }
        }
        Process process = builder.start();
        // Output is drained on another thread while waiting, so a command printing more than the
        // pipe holds doesn't stall waitFor.
        CompletableFuture<String> printed = CompletableFuture.supplyAsync(() -> read(process.getInputStream()));
        // On timeout the process is killed and nothing it printed is appended.
        if (timeoutSeconds > 0 && !process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            return -1;
        }
        int exitCode = process.waitFor();
        // join waits for the stream to end. A read failure surfaces as a CompletionException.
        output.append(printed.join());
        return exitCode;
    }

    private static String read(InputStream in) {
        try (in) {
            // Decoded with the platform's default charset.
            return new String(in.readAllBytes(), Charset.defaultCharset());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
