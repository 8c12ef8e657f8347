#!/usr/bin/env bash
# Android build step that Maven can't do itself: puts the classes of each AAR on the class path
# (the app's into target/classes, test-only ones into target/test-classes) and runs Debian's aapt
# to make R.java and the resource APK (target/resources.ap_) that Robolectric loads.
# Usage: prepare-android.sh TARGET_DIR RUNTIME_AAR_LIST ALL_AAR_LIST ANDROID_PACKAGE
set -euo pipefail
target=$1 runtime_list=$2 all_list=$3 package=$4
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "aapt and $framework are needed: apt-get install -y aapt android-framework-res" >&2; exit 1; }

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
runtime=$(read_list "$runtime_list")
res_args=() extra_packages=()
mkdir -p "$target/classes" "$target/test-classes" "$target/aars" "$target/generated-sources/aapt"

for aar in $(read_list "$all_list"); do
  name=$(awk -F/ '{print $(NF-3) "." $(NF-2) "-" $(NF-1)}' <<< "$aar")
  dir="$target/aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  dest="$target/test-classes"
  if grep -qxF "$aar" <<< "$runtime"; then
    dest="$target/classes"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && extra_packages+=("$pkg")
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  rm -f "$dest"/META-INF/MANIFEST.MF "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA "$dest"/META-INF/*.DSA
done

args=(package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
args+=(-I "$framework" -J "$target/generated-sources/aapt" -F "$target/resources.ap_")
if [ ${#extra_packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${extra_packages[*]}")")
fi
aapt "${args[@]}"
