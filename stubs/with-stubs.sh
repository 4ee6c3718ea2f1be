#!/usr/bin/env bash
# Runs a command with the market server stand-in listening on 127.0.0.1:9000, then stops it.
here=$(cd "$(dirname "$0")" && pwd)
python3 "$here/market_server.py" 2>"${MARKET_LOG:-/dev/null}" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/9000) 2>/dev/null && break; sleep 0.1; done
"$@"
