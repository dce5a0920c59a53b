/*
 * Builds the job's Kafka source from a ParameterTool. build reads the required input topic and
 * gets consumer properties from createProperties, which copies only the four listed settings that
 * are present. The consumer decodes each record as a plain string with SimpleStringSchema and
 * starts at the latest offsets.
 */
package com.zw.stream;

import java.util.Properties;

import org.apache.flink.api.common.serialization.SimpleStringSchema;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.streaming.connectors.kafka.FlinkKafkaConsumer;

public class KafkaSourceBuilder {
    /**
     * create the kafka source with the given params
     * @param params
     * @return
     */
    public static SourceFunction<String> build(ParameterTool params) {
        // getRequired throws if the topic key is missing, so the job fails at startup instead of
        // running without a topic.
        String inputTopic = params.getRequired("kafka.input.topic");
        Properties kafkaProperties = createProperties(params);
        FlinkKafkaConsumer<String> kafkaConsumer = new FlinkKafkaConsumer<>(inputTopic, new SimpleStringSchema(), kafkaProperties);
        // Starting from the latest offsets ignores committed group offsets, so records already on
        // the topic when the job starts are not read.
        kafkaConsumer.setStartFromLatest();
        return kafkaConsumer;
    }

    private static Properties createProperties(ParameterTool params) {
        Properties properties = new Properties();
        retrieveProperty(params, properties, "bootstrap.servers");
        retrieveProperty(params, properties, "enable.auto.commit");
        retrieveProperty(params, properties, "group.id");
        retrieveProperty(params, properties, "auto.commit.interval.ms");
        return properties;
    }

    /**
     * Absent keys are left out entirely rather than set to null, so Kafka's own defaults apply for
     * them.
     */
    private static void retrieveProperty(ParameterTool params, Properties properties, String key) {
        if (params.has(key)) {
            properties.put(key, params.get(key));
        }
    }
}
