// Stand-in for the maker's process output logger, written from this project's callers: a daemon
// thread copies each line the process prints to the log.
package com.samskivert.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessLogger
{
    public static void copyOutput (final Logger log, final String name, final Process process)
    {
        Thread copier = new Thread(name + " output") {
            @Override public void run () {
                try (BufferedReader in = new BufferedReader(
                         new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        log.info(name + ": " + line);
                    }
                } catch (IOException ioe) {
                    log.warning("Failed reading process output", "name", name, ioe);
                }
            }
        };
        copier.setDaemon(true);
        copier.start();
    }
}
