package welredex.native_ultralite;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** One DatabaseManager per JVM, shared by the tests; each test works in a folder of its own. */
final class TestSupport {
    private static DatabaseManager manager;

    /**
     * Synchronized so parallel tests share one lazily built manager.
     */
    static synchronized DatabaseManager manager() throws SQLException {
        if (manager == null) manager = new DatabaseManager();
        return manager;
    }

    static Path folder() throws IOException {
        Path dir = Files.createTempDirectory("jul");
        // Deletion waits for JVM exit, so folders outlive their test.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (var files = Files.walk(dir)) {
                // Reverse order lists children before their parents, so each directory is empty
                // when deleted.
                files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException e) {
                // left for the system to clean
            }
        }));
        return dir;
    }

    static String file(Path dir, String name, String text) throws IOException {
        Path file = dir.resolve(name);
        Files.writeString(file, text);
        return file.toString();
    }

    interface Job { void run() throws Exception; }

    /** Runs the job and checks that it fails with the SQL code. */
    static SQLException fails(int code, Job job) throws Exception {
        // Any exception other than SQLException propagates.
        try {
            job.run();
        } catch (SQLException e) {
            assertEquals(e.getMessage(), code, e.getErrorCode());
            return e;
        }
        fail("no SQLException " + code);
        // fail always throws; this return only satisfies the compiler.
        return null;
    }
}
