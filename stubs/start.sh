#!/usr/bin/env bash
# Starts the stand-ins the app talks to, all on 127.0.0.1 (run from the repo root; safe to re-run):
#  - PRIGEST's database: a private MariaDB on port 7707, data in target/prigest-db, user root with
#    no password (grant tables skipped), databases PRIGEST and LLICENCIES loaded afresh on every run
#    from stubs/prigest/schema.sql and data.sql;
#  - the MQTT broker for tablet alerts: mosquitto on port 4410, anonymous;
#  - then stubs/mybridge/start.sh, when it exists.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="$PWD"
DB="$ROOT/target/prigest-db"
MQ="$ROOT/target/mosquitto"
SQL=(mysql --protocol=tcp -h127.0.0.1 -P7707 -uroot --default-character-set=utf8mb4)

listening() { timeout 1 bash -c "exec 3<>/dev/tcp/127.0.0.1/$1" 2>/dev/null; }

# Debian packages, when missing (a new machine).
PATH="$PATH:/usr/sbin"
if ! command -v mariadbd >/dev/null || ! command -v mysql >/dev/null || ! command -v mosquitto >/dev/null; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq mariadb-server mariadb-client mosquitto
fi

# MariaDB on 7707. A server of ours whose datadir was deleted under it (mvn clean) is restarted.
mkdir -p "$DB"
if [ "$("${SQL[@]}" -N -e 'SELECT @@datadir' 2>/dev/null)" = "$DB/data/" ] && [ ! -d "$DB/data/mysql" ]; then
	"${SQL[@]}" -e 'SHUTDOWN' || true
	for _ in $(seq 1 60); do "${SQL[@]}" -e 'SELECT 1' >/dev/null 2>&1 || break; sleep 0.5; done
fi
if ! "${SQL[@]}" -e 'SELECT 1' >/dev/null 2>&1; then
	if [ ! -d "$DB/data/mysql" ]; then
		rm -rf "$DB/data"
		mariadb-install-db --no-defaults --user=root --datadir="$DB/data" \
			--auth-root-authentication-method=normal --skip-test-db >"$DB/install.log" 2>&1
	fi
	if ! { [ -f "$DB/mariadbd.pid" ] && kill -0 "$(cat "$DB/mariadbd.pid")" 2>/dev/null; }; then
		setsid nohup mariadbd --no-defaults --user=root --datadir="$DB/data" \
			--socket="$DB/mariadbd.sock" --pid-file="$DB/mariadbd.pid" --log-error="$DB/mariadbd.err" \
			--port=7707 --bind-address=127.0.0.1 --skip-grant-tables --skip-name-resolve \
			--character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
			--innodb-buffer-pool-size=64M >/dev/null 2>&1 </dev/null &
	fi
	for _ in $(seq 1 60); do
		"${SQL[@]}" -e 'SELECT 1' >/dev/null 2>&1 && break
		sleep 0.5
	done
	"${SQL[@]}" -e 'SELECT 1' >/dev/null || { echo "PRIGEST stand-in: MariaDB did not start, see $DB/mariadbd.err" >&2; exit 1; }
fi
cat stubs/prigest/schema.sql stubs/prigest/data.sql | "${SQL[@]}"
echo "PRIGEST stand-in: MariaDB on 127.0.0.1:7707, PRIGEST and LLICENCIES loaded"

# Mosquitto on 4410.
if ! listening 4410; then
	mkdir -p "$MQ"
	printf 'listener 4410 127.0.0.1\nallow_anonymous true\n' >"$MQ/mosquitto.conf"
	setsid nohup mosquitto -c "$MQ/mosquitto.conf" >"$MQ/mosquitto.log" 2>&1 </dev/null &
	echo $! >"$MQ/mosquitto.pid"
	for _ in $(seq 1 20); do listening 4410 && break; sleep 0.5; done
	listening 4410 || { echo "MQTT stand-in: mosquitto did not start, see $MQ/mosquitto.log" >&2; exit 1; }
fi
echo "MQTT stand-in: mosquitto on 127.0.0.1:4410"

if [ -f stubs/mybridge/start.sh ]; then
	bash stubs/mybridge/start.sh
fi
