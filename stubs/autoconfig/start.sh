#!/usr/bin/env bash
# The till's answer to Sync.autoConfig's broadcast, on a host of its own (the tablet binds UDP 4407 itself):
# a network namespace "ffautoconfig" joined to this machine by a veth pair on a private test subnet that exists
# only here (host side ffac0 10.77.0.1/24, namespace side ffac1 10.77.0.2/24, broadcast 10.77.0.255; the
# namespace has no other link and no route out), with stubs/autoconfig/AutoconfigStub.java listening inside it
# on UDP 4407. Needs root and iproute2; safe to re-run. Log and pid: target/autoconfig.log, .pid.
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
NS=ffautoconfig
PATH="$PATH:/usr/sbin:/sbin"

if ! ip netns list | grep -qw "$NS" || ! ip link show ffac0 >/dev/null 2>&1; then
	ip netns del "$NS" 2>/dev/null || true
	ip link del ffac0 2>/dev/null || true
	if ip -4 addr show | grep -q "inet 10\.77\.0\."; then
		echo "autoconfig stand-in: 10.77.0.0/24 is already in use on this machine" >&2
		exit 1
	fi
	ip netns add "$NS"
	ip link add ffac0 type veth peer name ffac1 netns "$NS"
	ip addr add 10.77.0.1/24 brd + dev ffac0
	ip link set ffac0 up
	ip -n "$NS" addr add 10.77.0.2/24 brd + dev ffac1
	ip -n "$NS" link set ffac1 up
	ip -n "$NS" link set lo up
fi

listening() { ip netns exec "$NS" ss -Huln 'sport = :4407' | grep -q .; }
if listening; then
	echo "autoconfig stand-in: already listening in namespace $NS"
	exit 0
fi
mkdir -p "$ROOT/target"
LOG="$ROOT/target/autoconfig.log"
nohup ip netns exec "$NS" java "$HERE/AutoconfigStub.java" >"$LOG" 2>&1 </dev/null &
PID=$!
echo "$PID" >"$ROOT/target/autoconfig.pid"
for _ in $(seq 1 60); do
	if listening; then
		echo "autoconfig stand-in: UDP 4407 on 10.77.0.2 in namespace $NS (pid $PID, log $LOG)"
		exit 0
	fi
	kill -0 "$PID" 2>/dev/null || { echo "autoconfig stand-in: exited; log:" >&2; cat "$LOG" >&2; exit 1; }
	sleep 0.5
done
echo "autoconfig stand-in: not listening after 30 s; log $LOG" >&2
exit 1
