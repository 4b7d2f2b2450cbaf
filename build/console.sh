#!/bin/sh
# Starts the app's console under Robolectric (see README); with an example name, runs that library example.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2 </dev/null
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  com.calderex.bilt.console.Console "$@"
