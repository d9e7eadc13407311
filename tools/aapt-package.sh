#!/usr/bin/env bash
# Makes R (app and library packages) and the resource APK Robolectric reads, with Debian's aapt.
# Usage: aapt-package.sh <build dir> <java home>
set -euo pipefail
out=$1; jar="$2/bin/jar"; root=$(cd "$(dirname "$0")/.." && pwd)
args=(-S "$root/src/main/res"); pkgs=()
for aar in "$out"/aar/main/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && "$jar" xf "$aar"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$out"/aar/test/*.aar; do
  dir=${aar%.aar}; [ -d "$dir" ] || { mkdir -p "$dir"; (cd "$dir" && "$jar" xf "$aar"); }
done
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
