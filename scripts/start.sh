#!/usr/bin/env bash
# Builds the app and starts it under Robolectric (its host here), against the API stand-in server
# on this machine. Commands come from stdin, or from the property given as
#   bash scripts/start.sh -Dcommands='dump;click 확인;shot /tmp/screen.png;quit'
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.obdafen.start.AppRunner
