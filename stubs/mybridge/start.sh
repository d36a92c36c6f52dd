#!/usr/bin/env bash
# Starts the MyBridge stand-in (stubs/mybridge/MyBridgeRelay.java) in the background on
# 127.0.0.1:PORT (argument, else $MYBRIDGE_PORT, else 4407, Params' pref_servidor_port default),
# unless something already listens there. It relays to the database on 127.0.0.1 at the port the
# client's C command names (the stand-in MariaDB of stubs/start.sh, 7707). Log and pid: target/mybridge-PORT.log, .pid.
set -euo pipefail

PORT="${1:-${MYBRIDGE_PORT:-4407}}"
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"

listening() { timeout 1 bash -c "exec 3<>/dev/tcp/127.0.0.1/$PORT" 2>/dev/null; }

if listening; then
	echo "MyBridge stand-in: 127.0.0.1:$PORT already listening"
	exit 0
fi

JAR="$HOME/.m2/repository/mysql/mysql-connector-java/5.1.49/mysql-connector-java-5.1.49.jar"
if [ ! -f "$JAR" ]; then
	(cd "$ROOT" && mvn -q -B dependency:get -Dartifact=mysql:mysql-connector-java:5.1.49)
fi
if [ ! -f "$JAR" ]; then
	echo "MyBridge stand-in: $JAR not found" >&2
	exit 1
fi

mkdir -p "$ROOT/target"
LOG="$ROOT/target/mybridge-$PORT.log"
nohup java -cp "$JAR" "$HERE/MyBridgeRelay.java" "$PORT" >"$LOG" 2>&1 </dev/null &
PID=$!
echo "$PID" >"$ROOT/target/mybridge-$PORT.pid"

for _ in $(seq 1 120); do
	if listening; then
		echo "MyBridge stand-in: listening on 127.0.0.1:$PORT (pid $PID, log $LOG)"
		exit 0
	fi
	if ! kill -0 "$PID" 2>/dev/null; then
		echo "MyBridge stand-in: exited before listening; log:" >&2
		cat "$LOG" >&2
		exit 1
	fi
	sleep 0.5
done
echo "MyBridge stand-in: not listening on 127.0.0.1:$PORT after 60 s; log $LOG" >&2
exit 1
