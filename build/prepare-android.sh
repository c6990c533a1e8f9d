#!/usr/bin/env bash
# Build step run by Maven (see pom.xml): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path (target/classes, or target/test-classes for test-only AARs)
# and runs Debian's aapt over the app's and the libraries' resources to make R and the resource
# package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # $1 = folder of .aar files, $2 = where their classes go
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
      done
    fi
  done
}
unpack $T/aars $T/classes
unpack $T/aars-test $T/test-classes
args=(); pkgs=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.ixrilor
PROPS
