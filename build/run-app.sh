#!/usr/bin/env bash
# The start: builds what it needs, then runs the app under Robolectric in one JVM that takes the driver's
# commands (stubs/host/java/com/obdelia/reader/stubs/AppDriver.java) line by line from standard input.
#   printf 'screen\nclick button_login\nscreen\nquit\n' | build/run-app.sh
#   build/run-app.sh --no-build     skip Maven (classes and class path of the last build)
# DRIVER_OPTS: extra JVM options, e.g. -Drobolectric.logging=stdout
set -euo pipefail
CWD=$PWD
cd "$(dirname "$0")/.."
CP=target/test.classpath
if [ "${1:-}" != "--no-build" ] || [ ! -f "$CP" ]; then
  # </dev/null: Maven and its child processes must not eat the commands on our standard input
  mvn -q test-compile dependency:build-classpath -Dmdep.outputFile="$CP" </dev/null >&2
fi
# test-jvm.args: Surefire's argLine (the stand-in server's hosts file and trust store), as a java @argfile
# shellcheck disable=SC2086
exec java @target/test-classes/test-jvm.args ${DRIVER_OPTS:-} -Ddriver.cwd="$CWD" \
  -cp "target/test-classes:target/classes:$(cat "$CP")" org.junit.runner.JUnitCore com.obdelia.reader.stubs.AppDriver
