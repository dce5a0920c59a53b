#!/usr/bin/env bash
# Brings up on this machine what the job runs beside: MariaDB with the bound-vehicle table, a
# single-node Kafka broker (KRaft) with the input topic, and the upload receiver stand-in of stubs/.
# Ports, topic and key come from application.properties; data and logs go to $DATA.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
DATA=${DATA:-/tmp/gps-report}
mkdir -p "$DATA"
prop() { sed -n "s/^$1=//p" "$root/application.properties"; }
port_open() { (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null; }
wait_port() {
  for _ in $(seq 90); do port_open "$1" && return 0; sleep 1; done
  echo "nothing listens on port $1; see $DATA/*.log" >&2; exit 1
}

# MariaDB: the database, user and password that db.url, db.username and db.password of
# application.properties name
if ! command -v mariadbd >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
port_open 3306 || service mariadb start > "$DATA/mariadb.log" 2>&1
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS gps_report;
CREATE USER IF NOT EXISTS 'gps'@'localhost' IDENTIFIED BY 'gps';
GRANT ALL ON gps_report.* TO 'gps'@'localhost';
SQL
mariadb -uroot gps_report < "$root/src/main/resources/zw_m_net_car_mapping.sql"

# Kafka: the broker's jars resolved through Maven, storage formatted once, the topic created
[ -s "$DATA/kafka.classpath" ] ||
  mvn -B -q -f "$root/services/kafka-pom.xml" dependency:build-classpath -Dmdep.outputFile="$DATA/kafka.classpath"
kafka_cp=$(cat "$DATA/kafka.classpath")
kafka() { java -cp "$kafka_cp" "$@"; }
cat > "$DATA/server.properties" <<EOF
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9093
listeners=PLAINTEXT://localhost:9092,CONTROLLER://localhost:9093
controller.listener.names=CONTROLLER
log.dirs=$DATA/kafka
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
EOF
[ -f "$DATA/kafka/meta.properties" ] ||
  kafka kafka.tools.StorageTool format -t "$(kafka kafka.tools.StorageTool random-uuid)" -c "$DATA/server.properties"
if ! port_open 9092; then
  nohup java -cp "$kafka_cp" kafka.Kafka "$DATA/server.properties" > "$DATA/kafka.log" 2>&1 &
fi
wait_port 9092
kafka org.apache.kafka.tools.TopicCommand --bootstrap-server "$(prop bootstrap.servers)" --create --if-not-exists \
  --topic "$(prop kafka.input.topic)" --partitions 1 --replication-factor 1

# The upload receiver stand-in, on the port of upload.url
port=$(prop upload.url | sed -E 's|^[a-z]+://[^:/]+:([0-9]+).*|\1|')
if ! port_open "$port"; then
  nohup java "$root/stubs/UploadReceiver.java" "$port" "$(prop app.key)" "$(prop app.secret)" > "$DATA/receiver.log" 2>&1 &
fi
wait_port "$port"
echo "MariaDB on 3306, Kafka on 9092, upload receiver on $port; logs in $DATA"
