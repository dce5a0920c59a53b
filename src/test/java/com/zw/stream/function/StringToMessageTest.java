/*
 * Tests StringToMessage, the broadcast process function that parses raw JSON records into Message
 * objects. It forwards only the records for vehicles in the latest broadcast set. Each case wraps
 * it in a non-keyed broadcast operator harness with the job's map-state descriptor, and can
 * restore a snapshot before open. The cases cover forwarding of bound vehicles and dropping of
 * unbound vehicles, other message IDs, null IDs and malformed JSON. They also cover a later
 * broadcast replacing the whole set, and the private per-vehicle last GPS time surviving snapshot
 * and restore. record is also the sample input for the other test classes.
 */
package com.zw.stream.function;

import com.zw.stream.entity.Message;
import com.zw.stream.entity.VehicleStatus;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.flink.api.common.state.MapStateDescriptor;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.runtime.checkpoint.OperatorSubtaskState;
import org.apache.flink.streaming.api.operators.co.CoBroadcastWithNonKeyedOperator;
import org.apache.flink.streaming.util.BroadcastOperatorTestHarness;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StringToMessageTest {

    /** The broadcast descriptor as StreamingJob builds it. */
    private static final MapStateDescriptor<String, String> BOUND =
            new MapStateDescriptor<>("boundVehicleState", Types.STRING, Types.STRING);

    /**
     * msgId is written unquoted, so null yields JSON null; it sets only desc.msgID, while
     * msgHead.msgID stays 512. monitorId also gives the name 京A-<id> and the device number D-<id>.
     * gpsTime is inserted verbatim, and the position, speed 60.5 and direction 95 are fixed.
     */
    static String record(String monitorId, Object msgId, String gpsTime) {
        return "{\"desc\":{\"monitorId\":\"" + monitorId + "\",\"msgID\":" + msgId + "},"
                + "\"data\":{\"msgHead\":{\"msgID\":512,\"mobile\":\"13800000001\"},"
                + "\"msgBody\":{\"reissue\":0,\"monitorInfo\":{\"monitorName\":\"京A-" + monitorId
                + "\",\"deviceNumber\":\"D-" + monitorId + "\"},\"gpsTime\":\"" + gpsTime + "\","
                + "\"latitude\":39.9087654,\"longitude\":116.3974,\"gpsSpeed\":60.5,\"direction\":95}}}";
    }

    private static BroadcastOperatorTestHarness<String, Map<String, String>, Message> harness(
            StringToMessage function, OperatorSubtaskState restored) throws Exception {
        BroadcastOperatorTestHarness<String, Map<String, String>, Message> harness =
                new BroadcastOperatorTestHarness<>(new CoBroadcastWithNonKeyedOperator<>(function,
                        Collections.singletonList(BOUND)), 1, 1, 0);
        // initializeState must run before open for the snapshot to be applied.
        if (restored != null) {
            harness.initializeState(restored);
        }
        harness.open();
        return harness;
    }

    @Test
    void forwardsLocationsOfBoundVehicles() throws Exception {
        BroadcastOperatorTestHarness<String, Map<String, String>, Message> harness = harness(new StringToMessage(), null);
        // Key and value are both the monitor ID, so these tests do not show which of the two the
        // function checks.
        harness.processBroadcastElement(Collections.singletonMap("v1", "v1"), 0);
        harness.processElement(record("v1", 512, "261217103000"), 0);

        List<Message> out = harness.extractOutputValues();
        assertEquals(1, out.size());
        assertEquals("v1", out.get(0).getDesc().getMonitorId());
        assertEquals("D-v1", out.get(0).getData().getMsgBody().getMonitorInfo().getDeviceNumber());
        assertEquals("13800000001", out.get(0).getData().getMsgHead().getMobile());
    }

    @Test
    void dropsUnboundOtherMessagesAndBadRecords() throws Exception {
        BroadcastOperatorTestHarness<String, Map<String, String>, Message> harness = harness(new StringToMessage(), null);
        // This record is sent before any broadcast, so no vehicle is bound yet and it is dropped.
        harness.processElement(record("v1", 512, "261217103000"), 0);
        harness.processBroadcastElement(Collections.singletonMap("v1", "v1"), 0);
        // Unbound v2, message ID 513, a null ID and non-JSON text are each dropped without failing
        // the operator.
        harness.processElement(record("v2", 512, "261217103000"), 0);
        harness.processElement(record("v1", 513, "261217103000"), 0);
        harness.processElement(record("v1", null, "261217103000"), 0);
        harness.processElement("{not json", 0);
        assertTrue(harness.extractOutputValues().isEmpty());

        // a later broadcast replaces the whole set
        harness.processBroadcastElement(Collections.singletonMap("v2", "v2"), 0);
        // v1 is no longer bound after the second broadcast, so only the v2 record passes.
        harness.processElement(record("v1", 512, "261217103000"), 0);
        harness.processElement(record("v2", 512, "261217103000"), 0);
        assertEquals(1, harness.extractOutputValues().size());
        assertEquals("v2", harness.extractOutputValues().get(0).getDesc().getMonitorId());
    }

    @Test
    void lastGpsTimeSurvivesSnapshotAndRestore() throws Exception {
        BroadcastOperatorTestHarness<String, Map<String, String>, Message> harness = harness(new StringToMessage(), null);
        harness.processBroadcastElement(Collections.singletonMap("v1", "v1"), 0);
        harness.processElement(record("v1", 512, "261217103000"), 0);
        harness.processElement(record("v1", 512, "261217103500"), 0);
        // The snapshot is taken after both records, so the state saved for v1 holds the later
        // time.
        OperatorSubtaskState snapshot = harness.snapshot(1, 1);
        harness.close();

        StringToMessage restored = new StringToMessage();
        // A fresh instance is restored and closed without input, so its vehicles map can only come
        // from the snapshot.
        harness(restored, snapshot).close();
        // The expected value is 261217103500 read as yyMMddHHmmss in the system zone, the later of
        // the two records.
        long expected = LocalDateTime.of(2026, 12, 17, 10, 35).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals(expected, lastTime(restored, "v1"));
    }

    @Test
    void unparsableGpsTimeIsStillForwardedAtProcessingTime() throws Exception {
        StringToMessage function = new StringToMessage();
        BroadcastOperatorTestHarness<String, Map<String, String>, Message> harness = harness(function, null);
        harness.processBroadcastElement(Collections.singletonMap("v1", "v1"), 0);
        long before = System.currentTimeMillis();
        // An unparsable time does not drop the record; the vehicle's last time becomes the
        // processing clock instead.
        harness.processElement(record("v1", 512, "not-a-time"), 0);

        assertEquals(1, harness.extractOutputValues().size());
        assertTrue(lastTime(function, "v1") >= before);
    }

    @SuppressWarnings("unchecked")
    private static long lastTime(StringToMessage function, String monitorId) throws IllegalAccessException {
        // Reads the private vehicles map by reflection; a monitor with no entry makes the
        // following call throw NullPointerException.
        Map<String, VehicleStatus> vehicles = (Map<String, VehicleStatus>) FieldUtils.readField(function, "vehicles", true);
        return vehicles.get(monitorId).getLastTime();
    }
}
