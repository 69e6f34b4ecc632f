#!/usr/bin/env bash
# The start: builds, starts the backend stand-in on the loopback address, then opens the app's launcher
# activity under Robolectric as a user would (sign-in, then the main screen) and writes a PNG and the visible
# texts of each screen under target/. Usage: ./start.sh [activity class [extras "key=value,..."]]
set -euo pipefail
cd "$(dirname "$0")"
SERVER=http://127.0.0.1:${IM_PORT:-39080}
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
CP="target/test-classes:target/classes:$(cat target/cp.txt)"
java -Dim.server="$SERVER" -cp "$CP" com.soltetec.im.server.BackendServer > target/backend.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND' EXIT
for _ in $(seq 100); do grep -q listening target/backend.log && break; sleep 0.1; done
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Dim.server="$SERVER" \
    -Dstart.activity="${1:-}" -Dstart.extras="${2:-}" \
    -cp "$CP" org.junit.runner.JUnitCore com.soltetec.im.Start
