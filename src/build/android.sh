#!/usr/bin/env bash
# Unpacks the aars that Maven copied into target/aars (compile) and target/test-aars (test), puts
# their classes.jar into target/classes or target/test-classes, runs aapt on the app's resources
# with appcompat's and core's to make R and the resource apk, and tells Robolectric where they are.
# Usage (from pom.xml): bash src/build/android.sh <framework-res.apk>
set -euo pipefail
FRAMEWORK="$1"
T="$PWD/target"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"

unpack() { # aar folder, classes folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar)
    [ -d "$T/aar/$n" ] && continue
    mkdir -p "$T/aar/$n"
    (cd "$T/aar/$n" && jar xf "$a")
    if [ -f "$T/aar/$n/classes.jar" ]; then
      (cd "$2" && jar xf "$T/aar/$n/classes.jar" && rm -rf META-INF)
    fi
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$T/aar/appcompat/res" -S "$T/aar/core/res" \
  -I "$FRAMEWORK" --extra-packages androidx.appcompat \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# androidx.core.R is the first commit's own
rm -rf "$T/generated-sources/r/androidx/core"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=es.quadatra.publicaciones
PROPS
