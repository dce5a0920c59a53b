/*
 * Polls a JDBC database every 60 seconds for the selected vehicle_id values and emits them as one
 * map from each ID to itself, which feeds the broadcast side of the message filter. open reads
 * db.url, db.username and db.password from the global job parameters and opens the single
 * connection that every poll reuses; close closes it. cancel clears the volatile flag, and the
 * loop exits at its next check.
 */
package com.zw.stream.function;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.source.RichSourceFunction;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VehicleSource extends RichSourceFunction<Map<String, String>> {
	private static final Logger log = LoggerFactory.getLogger(VehicleSource.class);
	private volatile boolean running = true;
	private Connection connection;
	private String url;
	private String username;
	private String password;

	@Override
	public void open(Configuration parameters) throws Exception {
		super.open(parameters);
		ParameterTool params = (ParameterTool) getRuntimeContext().getExecutionConfig().getGlobalJobParameters();
		url = params.get("db.url");
		username = params.get("db.username");
		password = params.get("db.password");
		connection = DriverManager.getConnection(url, username, password);
	}

	@Override
	public void run(SourceFunction.SourceContext<Map<String, String>> ctx) throws Exception {
		while (running) {
			// Each round builds a fresh map, so every emission is a full replacement set rather
			// than a delta.
			Map<String, String> vehicleIds = new HashMap<>();
			try (Statement statement = connection.createStatement()) {
				ResultSet resultSet = statement.executeQuery("select vehicle_id from zw_m_net_car_mapping where platform_id = 5");
				while (resultSet.next()) {
					String vehicleId = resultSet.getString("vehicle_id");
					vehicleIds.put(vehicleId, vehicleId);
				}
				// The map is emitted only after the whole result set has been read; a failed query
				// emits nothing, so downstream keeps the previous set.
				ctx.collect(vehicleIds);
			} catch (SQLException e) {
				log.error("查询转发车辆id列表失败", e);
				// Only SQLState 08003 triggers a reconnect; other SQL errors retry on the same
				// connection next round.
				if ("08003".equals(e.getSQLState())) {
					reconnect();
				}
			}
			// The sleep follows both success and failure, so a cancel takes effect only after it
			// ends.
			TimeUnit.SECONDS.sleep(60);
		}

	}
	private void reconnect() {
		try {
			// If reconnecting fails, the field keeps the old connection and the next poll fails
			// and retries.
			connection = DriverManager.getConnection(url, username, password);
		} catch (SQLException e) {
			log.error("MySQL重连失败", e);
		}
	}

	@Override
	public void cancel() {
		running = false;
	}
	@Override
	public void close() throws Exception {
		super.close();
		if(connection != null){
			connection.close();
		}
	}
}
