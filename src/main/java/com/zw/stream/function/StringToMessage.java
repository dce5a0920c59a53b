/*
 * Parses raw JSON strings into Message objects. Only messages whose monitor ID is in the latest
 * broadcast set and whose msgID equals 512 are forwarded. Each broadcast update replaces the whole
 * set. For each forwarded message a per-monitor VehicleStatus holding the last GPS time is kept in
 * a plain map, checkpointed as union list state. Records that fail to parse or check are logged
 * and dropped.
 */
package com.zw.stream.function;

import com.alibaba.fastjson2.JSON;
import com.zw.stream.ConstantUtils;
import com.zw.stream.entity.Message;
import com.zw.stream.entity.MsgDesc;
import com.zw.stream.entity.VehicleStatus;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.flink.api.common.state.BroadcastState;
import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.state.MapStateDescriptor;
import org.apache.flink.api.common.state.OperatorStateStore;
import org.apache.flink.api.common.state.ReadOnlyBroadcastState;
import org.apache.flink.api.common.typeinfo.TypeHint;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.functions.co.BroadcastProcessFunction;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 解析json为Message对象，仅转发已绑定车辆的位置消息(msgID 512)
 *
 */
public class StringToMessage extends BroadcastProcessFunction<String, Map<String, String>, Message> implements CheckpointedFunction {
	private final static Logger log = LoggerFactory.getLogger(StringToMessage.class);
	/**
	 * Only key presence is checked when filtering; the values are never read here.
	 */
	private final MapStateDescriptor<String, String> boundVehicleState = new MapStateDescriptor<>(
			"boundVehicleState", Types.STRING, Types.STRING);

	/**
	 * Operator-local map shared by every monitor this subtask sees; it is filled lazily by
	 * fetchState.
	 */
	private transient volatile Map<String, VehicleStatus> vehicles = null;
	private transient ListState<Tuple2<String, VehicleStatus>> unionVehicles;
	/**
	 * Ensures the restored union state is copied into the map at most once for this instance.
	 */
	private boolean restoredFromOldState;



	public void open(Configuration parameters) throws Exception {
		super.open(parameters);
		// initializeState runs before open and may already hold restored state
		if (vehicles == null) {
			vehicles = new HashMap<>();
		}
	}

	@Override
	public void processBroadcastElement(Map<String, String> value, Context ctx, Collector<Message> out) throws Exception {
		final BroadcastState<String, String> broadcastState = ctx.getBroadcastState(boundVehicleState);
		// Clearing before putAll makes the state equal exactly the latest map; an empty map blocks
		// every message until the next update.
		broadcastState.clear();
		broadcastState.putAll(value);
	}

	@Override
	public void processElement(String value, ReadOnlyContext ctx, Collector<Message> out) {
		try{
			Message message = JSON.parseObject(value, Message.class);
			MsgDesc desc = message.getDesc();
			String monitorId = desc.getMonitorId();

			final ReadOnlyBroadcastState<String, String> boundVehicles = ctx.getBroadcastState(boundVehicleState);
			// Before the first broadcast arrives the state is empty, so every message is dropped.
			if(!boundVehicles.contains(monitorId)){
				return;
			}
			Integer msgId = desc.getMsgID();
			// msgId is unboxed here, so a missing msgID throws a NullPointerException, which the
			// catch below logs.
			if(512 != msgId){
				return;
			}
			sendMessage(out, message, monitorId);
		}catch (Exception e){
			log.error("解析kafka数据异常", e);
		}
	}

	private void sendMessage(Collector<Message> out, Message message, String monitorId) {
		long gpsTime = parseGpsTime(message);
		// The first message for a monitor stores a new status with its parsed GPS time.
		final VehicleStatus vehicleStatus = fetchState(monitorId, new VehicleStatus(gpsTime, false));
		out.collect(message);
		// fetchState returns the instance held in the map, so this setter updates the stored state
		// directly.
		vehicleStatus.setLastTime(gpsTime);
	}

	private long parseGpsTime(Message message) {
		// A null gpsTime becomes the string "20null", which fails to parse and takes the fallback
		// below.
		String gpsTime = "20" + message.getData().getMsgBody().getGpsTime();
		long time;
		try {
			time = DateUtils.parseDate(gpsTime, ConstantUtils.DATE_FORMAT).getTime();
		} catch (ParseException e) {
			//TODO 需不需要处理
			log.error("gpsTime格式错误: {}", gpsTime);
			// On a parse failure the wall-clock time stands in for the GPS time.
			time = System.currentTimeMillis();
		}
		return time;
	}

	private VehicleStatus fetchState(String monitorId, VehicleStatus defaultState) {
		VehicleStatus vehicleStatus;
		try {
			vehicleStatus = vehicles.get(monitorId);
			if(vehicleStatus == null){
				vehicles.put(monitorId, defaultState);
				vehicleStatus = defaultState;
			}
		} catch (Exception e) {
			// On this path the default is returned but not stored, so the later setLastTime does
			// not reach the map.
			vehicleStatus = defaultState;
		}
		return vehicleStatus;
	}

	@Override
	public void snapshotState(FunctionSnapshotContext context) throws Exception {
		// Each checkpoint rewrites the full list from the map, so removed or changed entries are
		// not left behind.
		unionVehicles.clear();
		for (Map.Entry<String, VehicleStatus> entry : vehicles.entrySet()) {
			unionVehicles.add(new Tuple2<>(entry.getKey(), entry.getValue()));
		}
	}

	@Override
	public void initializeState(FunctionInitializationContext context) throws Exception {
		OperatorStateStore stateStore = context.getOperatorStateStore();
		// With union list state, every subtask receives all subtasks' entries on restore, so after
		// rescaling each instance holds the status of every monitor.
		unionVehicles = stateStore.getUnionListState(new ListStateDescriptor<>("vehicles", TypeInformation.of(new TypeHint<Tuple2<String, VehicleStatus>>(){})));

		// initializeState runs before open, so the map must be created here for restored entries
		// to have somewhere to go.
		if (vehicles == null) {
			vehicles = new HashMap<>();
		}
		if(context.isRestored() && !restoredFromOldState){
			restoredFromOldState = true;
			for (Tuple2<String, VehicleStatus> tuple : unionVehicles.get()) {
				vehicles.put(tuple.f0, tuple.f1);
			}
		}
	}
}
