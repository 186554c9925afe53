#!/usr/bin/env bash
# Unpacks the support libraries' AARs (classes onto the class paths, res next to the app's) and
# compiles the resources with Debian's aapt: R classes, the .ap_ Robolectric reads.
set -euo pipefail
T="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do command -v $tool >/dev/null || { echo "missing $tool: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # $1: folder of AARs, $2: classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar-unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        # exit 11: a jar that holds only META-INF
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
      done
    fi
  done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

RES=(-S src/main/res)
PKGS=com.obtalia.reloaded
for aar in "$T"/aars/main/*.aar; do
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$p"
  fi
done
mkdir -p "$T/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$PKGS" -F "$T/resources.ap_"
# the hand-written com.selnenia.jawwal.Manifest is the only Manifest class
find "$T/generated-sources/r" -name Manifest.java -delete
