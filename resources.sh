#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks the AARs that copy-dependencies put in aars/<scope>/,
# puts their classes on the class path, makes R for the app and each library with aapt, and tells
# Robolectric where the compiled resources are.
set -e
res=(-S "$1/src/main/res"); pkgs=()
for aar in aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")"); dir=aar/$(basename "$aar" .aar); out=classes
  [ "$scope" = test ] && out=test-classes
  rm -rf "$dir"; mkdir -p "$dir" "$out"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*'; fi
  done
  if [ "$scope" = compile ]; then
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.jalderen.mysitealive\n' \
  "$1/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
