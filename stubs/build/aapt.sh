#!/bin/bash
# Build step: unpacks the aars (classes into the classes folder), then Debian's aapt makes R.java and the resource apk that Robolectric reads.
# usage: aapt.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK
set -e
base="$1"; out="$2"; framework="$3"
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools" "$out/assets" "$out/classes"
for f in "$out"/aar-files/*.aar; do
  d="$out/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  fi
done
# aars that only the tests use (androidx.test for Robolectric)
for f in "$out"/aar-files-test/*.aar; do
  [ -e "$f" ] && [ ! -e "$out/aar-files/$(basename "$f")" ] || continue
  mkdir -p "$out/test-aars/$(basename "$f" .aar)"
  unzip -q -o -j "$f" classes.jar -d "$out/test-aars/$(basename "$f" .aar)"
  unzip -q -o "$out/test-aars/$(basename "$f" .aar)/classes.jar" -d "$out/test-aar-classes" -x 'META-INF/*'
done
res_args=(-S "$base/src/main/res")
pkgs=(com.tortavia.clingsdk)
for aar in "$out"/aars/*/; do
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  if [ -f "$aar/AndroidManifest.xml" ] && [ -d "$aar/res" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} \
  -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=${assets[1]:-$out/assets}
android_custom_package=com.quanelin.android.health
PROPS
