#!/usr/bin/env bash
# Called by the pom at generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (androidx.test ones in target/test-libs, for the tests only), and
# makes R and target/resources.ap_ with Debian's aapt from src/main/res, each AAR's res and the assets.
set -euo pipefail
cd target/aars
res=() pkgs=()
for a in *.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir "$d" && unzip -q -o "$a" -d "$d"
  case $d in androidx.test*) out=../test-libs ;; *) out=../classes ;; esac
  mkdir -p "$out"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out" && rm -rf "$out/META-INF"
  done
  case $d in androidx.test*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p ../generated-sources/r
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../../src/main/res "${res[@]}" \
  -A ../../src/main/assets -J ../generated-sources/r \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F ../resources.ap_
