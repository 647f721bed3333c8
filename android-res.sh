#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/ into something a plain
# JVM build can use (run by maven-antrun-plugin in generate-sources):
#   1. every AAR's classes.jar (+ libs/*.jar) is unzipped into target/classes, which is on the
#      kotlinc compile class path and on the surefire test class path;
#   2. Debian's aapt (aapt1) compiles app + library resources against the API-29
#      framework-res.apk into target/resources.ap_ and generates the library R classes,
#      which javac compiles into target/classes (the app's own R stays hand-written);
#   3. target/test-classes/com/android/tools/test_config.properties tells Robolectric where
#      the manifest and the resource package are.
# Needs: bash, unzip, aapt, javac, /usr/share/android-framework-res/framework-res.apk
# (apt-get install aapt android-framework-res unzip).
set -euo pipefail

T=$(cd "$1" && pwd)                 # ${project.build.directory}
B=$(dirname "$T")                   # ${basedir}
APP_PKG=com.welnolor.aikeypro
MANIFEST=$B/src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

X=$T/aar-x; GEN=$T/generated-sources/aapt; CLS=$T/classes
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$CLS" "$T/test-classes/com/android/tools"

res_args=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" -d "$d" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$CLS"
  done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f)" ]; then res_args+=(-S "$d/res"); fi
  # only libraries that have resources (non-empty R.txt) reference an R class of their own
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
  fi
done

# aapt1 does not know aapt2's <id name=".."/> shorthand, and API 29's framework-res has no
# android:lStar (API 31). Declaring a local attr "android_lStar" keeps the generated field
# name R.styleable.ColorStateListItem_android_lStar that androidx.core's code refers to.
find "$X" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id ([^>]*[^/ ]) */>#<item type="id" \1/>#g' \
  -e 's#<attr name="android:lStar" */>#<attr format="float" name="android_lStar"/>#g' {} +

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$MANIFEST" -S "$B/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_"

# The app keeps its hand-written R (ids pinned by res/values/public.xml); drop aapt's copy.
rm -f "$GEN/${APP_PKG//.//}/R.java"
javac -nowarn -d "$CLS" $(find "$GEN" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
