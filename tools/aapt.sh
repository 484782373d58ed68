#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and makes R and the
# resource APK with Debian's aapt. Called by Maven in generate-sources with the target folder.
set -euo pipefail
mkdir -p "$1" && target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
main=$base/src/main
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/aar"
res_args=()
packages=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  case "$aar" in
    */test-aars/*) mkdir -p "$target/test-aars/monitor" && cp "$dir/classes.jar" "$target/test-aars/monitor/classes.jar"; continue ;;
  esac
  (cd "$target/classes" && unzip -qo "$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$main/AndroidManifest.xml" \
  -S "$main/res" "${res_args[@]}" -A "$main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$main/assets
android_custom_package=com.tallerex.lockscreen
PROPS
