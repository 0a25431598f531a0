#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class path (target/classes; androidx.test's on the test
# class path), makes R with Debian's aapt for the app, baselibrary and each AAR's package, and
# writes Robolectric's test_config.properties. Argument: the build directory (default target/).
set -eu
cd "$(dirname "$0")/.."
base=$PWD
t=${1:-$base/target}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=com.pelrotia.baselibrary
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  out=$t/classes
  case $(basename "$d") in *monitor-*|*espresso-*) out=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$pkgs" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.pelrotia.publicwelfare
PROPS
