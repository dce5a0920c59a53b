/*
 * Tests LocationCollect and UploadLocationInfo.from, which turns a LocationInfo into the upload
 * form. The window case builds the same 30-second processing-time windowAll on a throwaway
 * environment and pulls out its operator factory, key selector and key type. It runs them in a
 * keyed harness and advances processing time by hand so the window fires on demand. The other
 * cases call from directly to check how direction degrees become compass words and how an
 * unparsable GPS time is handled.
 */
package com.zw.stream.function;

import com.alibaba.fastjson2.JSON;
import com.zw.stream.entity.LocationInfo;
import com.zw.stream.entity.Message;
import com.zw.stream.entity.UploadLocationInfo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.transformations.OneInputTransformation;
import org.apache.flink.streaming.api.windowing.assigners.TumblingProcessingTimeWindows;
import org.apache.flink.streaming.api.windowing.time.Time;
import org.apache.flink.streaming.util.KeyedOneInputStreamOperatorTestHarness;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LocationCollectTest {

    /**
     * Parses the shared sample record, with message ID 512, into a Message for the given monitor
     * and GPS time.
     */
    private static Message message(String monitorId, String gpsTime) {
        return JSON.parseObject(StringToMessageTest.record(monitorId, 512, gpsTime), Message.class);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void oneConvertedListPerThirtySecondWindow() throws Exception {
        // the window as StreamingJob builds it
        OneInputTransformation<Message, List<UploadLocationInfo>> window = (OneInputTransformation)
                StreamExecutionEnvironment.getExecutionEnvironment()
                        .fromCollection(Collections.emptyList(), TypeInformation.of(Message.class))
                        .windowAll(TumblingProcessingTimeWindows.of(Time.seconds(30)))
                        .process(new LocationCollect())
                        .getTransformation();
        // windowAll sends every element to one constant key, so a keyed harness using the
        // transformation's own selector and key type reproduces the non-parallel window.
        KeyedOneInputStreamOperatorTestHarness<Object, Message, List<UploadLocationInfo>> harness =
                new KeyedOneInputStreamOperatorTestHarness<>(window.getOperatorFactory(),
                        (org.apache.flink.api.java.functions.KeySelector) window.getStateKeySelector(),
                        (TypeInformation) window.getStateKeyType());
        harness.open();
        // At time 1000 both elements fall into the window [0, 30000); setting the time to 30000
        // passes its end and fires it.
        harness.setProcessingTime(1000);
        Message reissued = message("v2", "261217103500");
        reissued.getData().getMsgBody().setReissue(1);
        harness.processElement(message("v1", "261217103000"), 0);
        harness.processElement(reissued, 0);
        // Nothing is emitted before the window closes.
        assertTrue(harness.extractOutputValues().isEmpty());
        harness.setProcessingTime(30000);

        List<List<UploadLocationInfo>> out = harness.extractOutputValues();
        // One firing gives one list holding both records in arrival order.
        assertEquals(1, out.size());
        assertEquals(2, out.get(0).size());
        UploadLocationInfo first = out.get(0).get(0);
        // Reissue 0 maps to dataType 1, and reissue 1 (the second record) maps to dataType 2.
        assertEquals(1, first.getDataType());
        assertEquals("京A-v1", first.getCode());
        assertEquals("D-v1", first.getGpsCode());
        // gpsTime 261217103000 is read as yyMMddHHmmss in the system default zone and returned as
        // epoch milliseconds.
        assertEquals(LocalDateTime.of(2026, 12, 17, 10, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                first.getGatherTime());
        // Degrees are scaled by one million to integers: 39.9087654 gives 39908765 and 116.3974
        // gives 116397400.
        assertEquals(39908765, first.getLatitude());
        assertEquals(116397400, first.getLongitude());
        assertEquals(60.5, first.getSpeed());
        // The record's direction 95 falls in the 90 to 179 quarter.
        assertEquals("东", first.getDirection());
        assertEquals(2, out.get(0).get(1).getDataType());
    }

    @Test
    void directionQuartersAndNegativeDirections() {
        LocationInfo location = message("v1", "261217103000").getData().getMsgBody();
        // Quarter edges: 89 still maps to the first word, while 90, 180 and 359 map to the next
        // three. A negative angle gives an empty string.
        int[] directions = {89, 90, 180, 359, -100};
        String[] expected = {"北", "东", "南", "西", ""};
        for (int i = 0; i < directions.length; i++) {
            location.setDirection(directions[i]);
            assertEquals(expected[i], UploadLocationInfo.from(location).getDirection(), "direction " + directions[i]);
        }
    }

    @Test
    void unparsableGpsTimeGathersAtConversionTime() {
        long before = System.currentTimeMillis();
        UploadLocationInfo info = UploadLocationInfo.from(message("v1", "bad").getData().getMsgBody());
        // With gpsTime "bad" the gather time falls back to the clock during from, so it is at
        // least the reading taken before the call.
        assertTrue(info.getGatherTime() >= before);
    }
}
