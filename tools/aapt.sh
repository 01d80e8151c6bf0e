#!/usr/bin/env bash
# Android build steps Maven can't do by itself. Run by maven-antrun-plugin in generate-sources:
#   bash tools/aapt.sh <basedir> <target dir>
# Inputs: the AAR files maven-dependency-plugin copied (fresh each build) into
#   <target>/aar-files       compile/runtime scope: the app's libraries
#   <target>/test-aar-files  test scope only, e.g. androidx.test:monitor brought by Robolectric
# 1. unpacks each AAR once into <target>/aars/<artifactId>-<version>/
# 2. unzips every AAR's classes.jar (and libs/*.jar) into target/classes (test AARs: into
#    target/test-classes), because Maven puts no AAR on a class path
# 3. compiles src/main/res together with every library AAR's res/ using Debian's aapt (v1, 10.0.0)
#    against Debian's API-29 framework-res.apk into <target>/resources.ap_ (Robolectric loads it,
#    see src/test/resources/com/android/tools/test_config.properties; src/main/assets, if any,
#    goes into it too) and writes R.java for the app and for each library package that has
#    resources (except androidx.core, whose R.java is checked in) into
#    <target>/generated-sources/r. An R.java whose content did not change is left untouched.
set -euo pipefail

BASEDIR=$1
TARGET=$2
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
AARS=$TARGET/aars
GEN=$TARGET/generated-sources/r
TMP=$TARGET/aapt-tmp
APK=$TARGET/resources.ap_
FRAMEWORK=${AAPT_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml

for tool in aapt unzip; do
  if ! command -v "$tool" >/dev/null 2>&1; then
    echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2
    exit 1
  fi
done
if [ ! -f "$FRAMEWORK" ]; then
  echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2
  exit 1
fi
mkdir -p "$CLASSES" "$TEST_CLASSES" "$AARS"

# When the set of AARs changed (a version bump, a library added or dropped), start the class
# folders afresh so no class of an old version stays behind; javac then recompiles everything.
set_now=$( (cd "$TARGET" && find aar-files test-aar-files -name '*.aar' 2>/dev/null || true) | sort | tr '\n' ' ')
if [ "$set_now" != "$(cat "$AARS/.set" 2>/dev/null)" ]; then
  rm -rf "$CLASSES" "$TEST_CLASSES"
  mkdir -p "$CLASSES" "$TEST_CLASSES"
fi

# $1 = folder of .aar files, $2 = class output folder
unpack() {
  local from=$1 classes=$2 aar dir jar
  [ -d "$from" ] || return 0
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$AARS/$(basename "$aar" .aar)
    if [ ! -f "$dir/.unpacked" ]; then
      rm -rf "$dir"
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.unpacked"
    fi
    # cheap (well under a second for all), keeps entry times, so nothing looks changed
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}
unpack "$TARGET/aar-files" "$CLASSES"
unpack "$TARGET/test-aar-files" "$TEST_CLASSES"
echo "$set_now" > "$AARS/.set"

# -S order is precedence: the app's own res first, then each library's res (by file name).
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for aar in "$TARGET/aar-files"/*.aar; do
  [ -e "$aar" ] || continue
  dir=$AARS/$(basename "$aar" .aar)
  has_res=false
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    has_res=true
    res_args+=(-S "$dir/res")
  fi
  # A library needs its own R class if it has resources or an R.txt with symbols.
  if $has_res || [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "androidx.core" ]; then
      pkgs+=("$pkg")
    fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# assets: the app's first, then any library's (aapt takes several -A)
asset_args=()
if [ -d "$BASEDIR/src/main/assets" ]; then asset_args=(-A "$BASEDIR/src/main/assets"); fi
for aar in "$TARGET/aar-files"/*.aar; do
  [ -e "$aar" ] || continue
  dir=$AARS/$(basename "$aar" .aar)
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
done

rm -rf "$TMP"
mkdir -p "$TMP/gen" "$GEN"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$TMP/gen" \
  --extra-packages "$extra" \
  -F "$TMP/resources.ap_"

(cd "$TMP/gen" && find . -name R.java) | while read -r f; do
  if ! cmp -s "$TMP/gen/$f" "$GEN/$f"; then
    mkdir -p "$(dirname "$GEN/$f")"
    cp "$TMP/gen/$f" "$GEN/$f"
  fi
done
(cd "$GEN" && find . -name R.java) | while read -r f; do
  if [ ! -f "$TMP/gen/$f" ]; then rm -f "$GEN/$f"; fi
done
cp "$TMP/resources.ap_" "$APK"
echo "aapt: $(( ${#res_args[@]} / 2 )) res folders; R.java for the app and $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages"
