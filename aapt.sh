#!/bin/sh
# Unpacks the AARs copied to <build>/aar-files/{main,test} into <build>/aar-{main,test}/<name>/, then links
# src/main/res + every AAR res/ with Debian's aapt -> R.java (app, its two libraries and the AAR packages)
# and resources.ap_ for Robolectric.
# usage: aapt.sh <basedir> <build dir>
set -e
B="$1"; T="$2"; FW=/usr/share/android-framework-res/framework-res.apk
for s in main test; do
  for f in "$T"/aar-files/$s/*.aar; do
    [ -f "$f" ] || continue
    d="$T/aar-$s/$(basename "$f" .aar)"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
  done
done
# aapt1 does not know AAPT2's <id name="x"/> shorthand (lifecycle/savedstate AARs use it)
# nor a format given again on a framework attr (constraintlayout), nor an id that a layout names before it is made (material)
find "$T"/aar-main -path '*/res/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' \
  -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
find "$T"/aar-main -path '*/res/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
RES=""; PKGS="ru.welsavia.channelone.tv1player ru.valvoro.ctc_android_adsdk"
for d in "$T"/aar-main/*; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
mkdir -p "$T/generated-sources/r"
ASSETS=""; [ -d "$B/src/main/assets" ] && ASSETS="-A $B/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $RES $ASSETS -I "$FW" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
