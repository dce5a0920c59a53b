/*
 * Gathers every message in one time window into a single list of UploadLocationInfo, built from
 * each message's body. Because it is a non-keyed all-window function, each firing emits one list
 * covering all monitors.
 */
package com.zw.stream.function;

import com.zw.stream.entity.Message;
import com.zw.stream.entity.UploadLocationInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.streaming.api.functions.windowing.ProcessAllWindowFunction;
import org.apache.flink.streaming.api.windowing.windows.TimeWindow;
import org.apache.flink.util.Collector;

public class LocationCollect extends ProcessAllWindowFunction<Message, List<UploadLocationInfo>, TimeWindow> {

	@Override
	public void process(Context context, Iterable<Message> messages, Collector<List<UploadLocationInfo>> out)  {
		List<UploadLocationInfo> list = new ArrayList<>();
		for (Message message : messages) {
			UploadLocationInfo info = UploadLocationInfo.from(message.getData().getMsgBody());
			list.add(info);
		}
		// The list keeps the order in which the window's iterable returned the messages.
		out.collect(list);
	}
}
