#!/usr/bin/env bash
# Called by pom.xml at generate-sources: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes into target/classes, makes R with aapt and compiles it there too.
# Usage: build-res.sh <build dir> <framework-res.apk>
set -e
T=$1
mkdir -p "$T/classes" "$T/r"
for a in "$T"/aar/*.aar; do d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" -d "$d"; done
for j in "$T"/aar/*/classes.jar "$T"/aar/*/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$T/classes"; fi
done
res=()
for r in "$T"/aar/*/res; do res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$2" -J "$T/r" -F "$T/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:de.hdodenhof.circleimageview:info.hoang8f.android.segmented
# aapt writes a Manifest.java when the manifest declares a permission; the app has its own.
rm -f "$T/r/com/cn/galrorio/Manifest.java"
javac -nowarn -source 8 -target 8 -d "$T/classes" $(find "$T/r" -name '*.java') 2>&1 | grep -v '^warning' || true
