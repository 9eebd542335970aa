#!/usr/bin/env bash
# Build step run by Maven (pom.xml, exec-maven-plugin): puts the AARs' classes on the class path and
# makes R, the resource APK and Robolectric's test_config.properties with Debian's aapt.
# Arguments: build dir, app package, other packages of this project that need an R (':'-separated),
# the framework-res.apk to link against.
set -euo pipefail
B=$1 PKG=$2 EXTRA=$3 FW=$4
ROOT=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/aar" "$B/generated-sources/r"
rm -rf "$B/src-main"   # Maven copies it afresh from src/main/java, less the files the pom leaves out

unpack() { # AAR, folder its classes go to
  local d="$B/aar/$(basename "$1" .aar)"
  [ -f "$d/.done" ] && return
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi; done
  if [ -d "$d/res" ]; then python3 "$ROOT/tools/fix-aar-res.py" "$d/res"; fi
  touch "$d/.done"
}
for a in "$B"/aars/main/*.aar; do unpack "$a" "$B/classes"; done
for a in "$B"/aars/test/*.aar; do [ -f "$a" ] && unpack "$a" "$B/test-classes"; done

res=(-S "$ROOT/src/main/res")
packages=$EXTRA
for a in "$B"/aars/main/*.aar; do
  d="$B/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages="$packages:$p"
  fi
done
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$FW" \
  -J "$B/generated-sources/r" --custom-package "$PKG" --extra-packages "$packages" \
  -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$PKG
PROPS
