#!/usr/bin/env bash
# Builds the app and runs all its tests. Installs Debian's aapt and the Android framework
# resources first when this machine lacks them.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
mvn -B test "$@" </dev/null
