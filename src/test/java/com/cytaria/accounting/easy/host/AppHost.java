package com.cytaria.accounting.easy.host;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone the app runs on: Robolectric, with this JVM's command line reading as the app's process
 * name, as both Application classes check it before they start anything.
 */
public class AppHost extends RobolectricTestRunner {
    /**
     * Must equal the app's package, or both Application classes skip their start-up.
     */
    public static final String PROCESS_NAME = "com.cytaria.accounting.easy";

    static {
        // Runs once when the runner class loads, before Robolectric builds any Application.
        setProcessName(PROCESS_NAME);
    }

    public AppHost(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Writes the name over the JVM's own argv, so /proc/self/cmdline reads exactly that name. */
    private static void setProcessName(String name) {
        try {
            String stat = new String(Files.readAllBytes(Paths.get("/proc/self/stat")), StandardCharsets.US_ASCII);
            // Fields after the command name in brackets, which may hold spaces; arg_start and
            // arg_end are fields 48 and 49.
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).trim().split(" ");
            long start = Long.parseLong(fields[48 - 3]);
            long end = Long.parseLong(fields[49 - 3]);
            // Zero-filled to the whole argv area, so the old arguments are erased and the name
            // ends in NUL. A name longer than the area makes arraycopy throw.
            byte[] bytes = new byte[(int) (end - start)];
            byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(nameBytes, 0, bytes, 0, nameBytes.length);
            // Linux lets a process write its own memory through /proc/self/mem, which also makes
            // this Linux-only.
            try (RandomAccessFile mem = new RandomAccessFile("/proc/self/mem", "rw")) {
                mem.seek(start);
                mem.write(bytes);
            }
        } catch (Exception e) {
            // Stops the run at class load instead of starting the app under the wrong process
            // name.
            throw new IllegalStateException("cannot set the process name", e);
        }
    }
}
