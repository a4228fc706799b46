#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, or target/test-classes for test-only ones),
# then runs aapt over the app's and the AARs' resources: it writes the R classes and the resource package
# (target/miaolive.ap_) with the manifest that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r
res_args=()
pkgs=()
for aar in $T/aar-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  dest=$T/classes
  [ -f "$T/aar-files/$name.aar" ] || dest=$T/test-classes
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && { unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; }; done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ "$dest" = "$T/classes" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/miaolive.ap_
