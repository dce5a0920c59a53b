/*
 * Entry point that builds and runs the streaming pipeline. Parameters loaded from
 * application.properties configure the Kafka string source. That source is connected to a
 * broadcast stream of String-to-String maps from VehicleSource. StringToMessage turns each
 * connected input into a Message. Messages are then grouped into 30-second processing-time
 * windows, processed by LocationCollect and written out through the HttpUpload sink.
 */
package com.zw.stream;

import com.zw.stream.entity.Message;
import com.zw.stream.function.HttpUpload;
import com.zw.stream.function.LocationCollect;
import com.zw.stream.function.StringToMessage;
import com.zw.stream.function.VehicleSource;

import java.util.Map;

import org.apache.flink.api.common.state.MapStateDescriptor;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.datastream.BroadcastStream;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.streaming.api.windowing.assigners.TumblingProcessingTimeWindows;
import org.apache.flink.streaming.api.windowing.time.Time;

public class StreamingJob {
    public static void main(String[] args) throws Exception {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();

        // The path is relative, so the file is resolved against the process's working directory,
        // and a missing file stops the job before anything is built.
        ParameterTool parameters = ParameterTool.fromPropertiesFile("application.properties");
        // Registering the parameters globally lets functions on the task side read them from their
        // runtime context.
        env.getConfig().setGlobalJobParameters(parameters);

        SourceFunction<String> source = KafkaSourceBuilder.build(parameters);

        DataStreamSource<String> stream = env.addSource(source, "kafkaSource");

        // Broadcast state is looked up by descriptor, so any function that reads it needs this
        // same name and the same String/String types.
        MapStateDescriptor<String, String> descriptor =
                new MapStateDescriptor<>("boundVehicleState", Types.STRING, Types.STRING);


        DataStreamSource<Map<String, String>> vehicleStream = env.addSource(new VehicleSource(), "VehicleSource");

        BroadcastStream<Map<String, String>> broadcastStream = vehicleStream.broadcast(descriptor);

        SingleOutputStreamOperator<Message> messageStream = stream.connect(broadcastStream).process(new StringToMessage());


        // windowAll is not keyed, so every message goes through a single window task, which emits
        // one batch every 30 seconds of wall-clock time.
        messageStream
                .windowAll(TumblingProcessingTimeWindows.of(Time.seconds(30)))
                .process(new LocationCollect())
                .name("LocationCollect")
                .addSink(new HttpUpload())
                .name("HttpUpload");

        // Prints the JSON execution plan to stdout before submission, which is useful for checking
        // the operator graph.
        System.out.println(env.getExecutionPlan());

        env.execute("gps-report");
    }

}
