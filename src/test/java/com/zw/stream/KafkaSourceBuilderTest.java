/*
 * Checks what KafkaSourceBuilder.build makes of the job parameters by reading the returned
 * consumer's private fields through reflection, so a renamed field in the Flink Kafka consumer
 * breaks these tests even when behaviour is unchanged. The first case expects the
 * kafka.input.topic value as the single fixed topic and a start from the latest offsets. It also
 * expects bootstrap.servers and group.id copied into the consumer properties, with no auto-commit
 * keys added. The second case expects a missing topic to fail with ParameterTool's required-key
 * message.
 */
package com.zw.stream;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.streaming.connectors.kafka.config.StartupMode;
import org.apache.flink.streaming.connectors.kafka.internals.KafkaTopicsDescriptor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class KafkaSourceBuilderTest {

    @Test
    void consumesTheTopicFromLatestWithOnlyTheGivenKeys() throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("kafka.input.topic", "positions");
        settings.put("bootstrap.servers", "localhost:9092");
        settings.put("group.id", "gps-report");
        SourceFunction<String> source = KafkaSourceBuilder.build(ParameterTool.fromMap(settings));

        // readField with forceAccess true reads topicsDescriptor, startupMode and properties
        // despite their private access.
        KafkaTopicsDescriptor topics = (KafkaTopicsDescriptor) FieldUtils.readField(source, "topicsDescriptor", true);
        assertEquals(Collections.singletonList("positions"), topics.getFixedTopics());
        assertEquals(StartupMode.LATEST, FieldUtils.readField(source, "startupMode", true));
        Properties properties = (Properties) FieldUtils.readField(source, "properties", true);
        assertEquals("localhost:9092", properties.getProperty("bootstrap.servers"));
        assertEquals("gps-report", properties.getProperty("group.id"));
        // The builder must add no auto-commit settings of its own; only the keys the job was given
        // reach the properties.
        assertFalse(properties.containsKey("enable.auto.commit"));
        assertFalse(properties.containsKey("auto.commit.interval.ms"));
    }

    @Test
    void missingTopicStopsTheStart() {
        // Only bootstrap.servers is given, so the topic lookup is what fails, and the exact
        // message text is asserted.
        ParameterTool params = ParameterTool.fromMap(Collections.singletonMap("bootstrap.servers", "localhost:9092"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> KafkaSourceBuilder.build(params));
        assertEquals("No data for required key 'kafka.input.topic'", e.getMessage());
    }
}
