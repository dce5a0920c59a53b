/*
 * Tests VehicleSource, which reads bound vehicle IDs from a database and emits them as one map.
 * Each case points it at an in-memory H2 database in MySQL mode and runs it on its own thread with
 * a list-backed context. It stops the source once that thread is seen in a timed wait, which is
 * taken as the sleep after the first query. The first case loads the shipped table schema and
 * expects only the rows whose second value is 5. The second uses an empty database and expects a
 * failed query to emit nothing.
 */
package com.zw.stream.function;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.functions.ListSourceContext;
import org.apache.flink.streaming.api.operators.StreamSource;
import org.apache.flink.streaming.util.AbstractStreamOperatorTestHarness;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VehicleSourceTest {

    @Test
    void emitsTheIdsBoundToPlatformFive() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
        // so the source's own connection still sees the table.
        String url = "jdbc:h2:mem:bound;MODE=MySQL;DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(url, "sa", "");
             Statement statement = connection.createStatement()) {
            // the table as shipped with the job
            statement.execute(new String(VehicleSourceTest.class.getResourceAsStream("/zw_m_net_car_mapping.sql")
                    .readAllBytes(), StandardCharsets.UTF_8));
            // v3 has 4, so it must be left out.
            statement.execute("insert into zw_m_net_car_mapping values ('v1', 5), ('v2', 5), ('v3', 4)");
        }
        List<Map<String, String>> emitted = run(url);

        Map<String, String> expected = new HashMap<>();
        expected.put("v1", "v1");
        expected.put("v2", "v2");
        // Each poll delivers all bound IDs in a single map, with the ID as both key and value.
        assertEquals(Collections.singletonList(expected), emitted);
    }

    @Test
    void sqlErrorEmitsNothingAndKeepsRunning() throws Exception {
        // no table in this database: the query fails
        assertTrue(run("jdbc:h2:mem:empty;MODE=MySQL;DB_CLOSE_DELAY=-1").isEmpty());
    }

    /** Runs the source until its first 60-second sleep and returns what it emitted before it. */
    private static List<Map<String, String>> run(String url) throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("db.url", url);
        settings.put("db.username", "sa");
        settings.put("db.password", "");
        VehicleSource source = new VehicleSource();
        AbstractStreamOperatorTestHarness<Map<String, String>> harness =
                new AbstractStreamOperatorTestHarness<>(new StreamSource<>(source), 1, 1, 0);
        // The URL and credentials reach the source through the global job parameters, which are
        // set before open.
        harness.getExecutionConfig().setGlobalJobParameters(ParameterTool.fromMap(settings));
        harness.open();

        List<Map<String, String>> emitted = new CopyOnWriteArrayList<>();
        Thread runner = new Thread(() -> {
            try {
                source.run(new ListSourceContext<>(emitted));
            } catch (Exception ignored) {
                // interrupted in its sleep
            }
        });
        runner.start();
        // Checks every 10 ms until the runner is in a timed wait, so the list holds only what the
        // first query produced.
        while (runner.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        // Cancelling and then interrupting wakes the sleeping thread; the exception this raises is
        // swallowed in the runner, so join returns.
        source.cancel();
        runner.interrupt();
        runner.join();
        harness.close();
        return emitted;
    }
}
