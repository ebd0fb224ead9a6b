#!/usr/bin/env bash
# The README's start command: builds Dowr, starts the stand-in servers on loopback and launches an
# activity under Robolectric (MainActivity, or the class named as the first argument), then writes
# target/screen.png and prints the texts the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
activity=${1:-ir.ixvavan.www.dowr.MainActivity}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -Ddowr.server=127.0.0.1:18082 -Ddowr.activity="$activity" -Ddowr.screenshot=target/screen.png \
  -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" ir.ixvavan.www.dowr.Start
echo "Screenshot: target/screen.png"
