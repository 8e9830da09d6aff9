#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the support library AARs onto the class paths, makes R
# with Debian's aapt from src/main/res and the AARs' res, and builds the speex JNI glue.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/native
res=() pkgs=()
for a in $t/aar-all/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  if [ -f "$t/aar-main/$n.aar" ]; then dest=$t/classes; else dest=$t/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  if [ -f "$t/aar-main/$n.aar" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" src/main/jni/speex.c -lspeexdsp \
  -o $t/native/libspeex.so
