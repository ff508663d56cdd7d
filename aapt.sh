#!/bin/bash
# Called by exec-maven-plugin in generate-sources (pom.xml).
#  1. puts classes.jar (+ libs/*.jar) of every unpacked AAR on the class path
#     (main AARs -> target/classes, test-scope AARs -> target/test-classes)
#  2. runs aapt over app res + all AAR res dirs -> R.java for app + library packages, resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASEDIR=$1; BUILD=$2; PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$BUILD/generated-sources/r"

explode() {  # $1 = dir with *.aar files, $2 = where to unpack them, $3 = class output dir
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$3"; fi
    done
  done
}
explode "$BUILD/aar-files/main" "$BUILD/aar" "$BUILD/classes"
explode "$BUILD/aar-files/test" "$BUILD/aar-test" "$BUILD/test-classes"

RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=()
while read -r manifest; do
  dir=$(dirname "$manifest")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
done < <(find "$BUILD/aar" -name AndroidManifest.xml | sort)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$BUILD/generated-sources/r" \
  --custom-package "$PKG" \
  -F "$BUILD/resources.ap_" \
  --extra-packages "$EXTRA"
set +x
# the sources keep their own Manifest class (the custom C2D_MESSAGE permission)
rm -f "$BUILD/generated-sources/r/${PKG//.//}/Manifest.java"

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$PKG
PROPS
