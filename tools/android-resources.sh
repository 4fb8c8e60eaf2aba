#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml). Plain Maven cannot use AARs, so:
#  1. unpack each AAR that Maven resolved (list written by dependency:build-classpath) into
#     target/aar/NNN-name/ (NNN keeps Maven's order, which is aapt's overlay priority order);
#  2. copy each AAR's classes.jar and libs/*.jar classes into target/classes (compile + test
#     class path), and the test-scoped AARs' classes into target/test-classes;
#  3. link the app's res/ with every AAR's res/ using aapt (Android 10, Debian package `aapt`)
#     against framework-res.apk (API 29): R.java for the app package and, via --extra-packages,
#     for every library package (all with the merged ids), plus the resource apk;
#  4. write com/android/tools/test_config.properties so Robolectric finds manifest + resource apk.
set -euo pipefail

usage="usage: $0 BUILD_DIR APP_PACKAGE MANIFEST RES_DIR ASSETS_DIR FRAMEWORK_APK AARS_TXT TEST_AARS_TXT"
[ $# -eq 8 ] || { echo "$usage" >&2; exit 2; }
build=$1 pkg=$2 manifest=$3 res=$4 assets=$5 framework=$6 aars_txt=$7 test_aars_txt=$8
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "ERROR: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "ERROR: $framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

JAR=jar
if [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/jar" ]; then JAR="$JAVA_HOME/bin/jar"; fi
classes=$build/classes test_classes=$build/test-classes gen=$build/generated-sources/r
mkdir -p "$build/aar" "$classes" "$test_classes" "$gen"

# unzip ZIP into DIR: unzip is much faster; jar (in every JDK) is the fallback on a bare machine
if command -v unzip >/dev/null; then
  unpack() { mkdir -p "$2"; unzip -qo "$1" -d "$2"; }
else
  unpack() { mkdir -p "$2"; (cd "$2" && "$JAR" xf "$1"); }
fi

# unpack_list LIST_FILE PREFIX CLASS_DIR OUT_FILE -> writes the unpacked dirs, in order, to OUT_FILE
unpack_list() {
  local list=$1 prefix=$2 dest=$3 out=$4 i=0 aar name dir j
  : > "$out"
  [ -s "$list" ] || return 0
  for aar in $(tr ':' '\n' < "$list"); do
    i=$((i + 1))
    name=$(basename "$aar" .aar)
    dir=$build/aar/$prefix$(printf %03d $i)-$name
    if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
      rm -rf "$dir"; unpack "$aar" "$dir"; touch "$dir/.stamp"
    fi
    # classes go into target/classes (or test-classes) once; "mvn clean" removes both
    if [ ! -f "$dest/.aar-stamps/$name" ] || [ "$dir/.stamp" -nt "$dest/.aar-stamps/$name" ]; then
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$j" ]; then unpack "$j" "$dest"; fi
      done
      mkdir -p "$dest/.aar-stamps"; touch "$dest/.aar-stamps/$name"
    fi
    echo "$dir" >> "$out"
  done
}

unpack_list "$aars_txt" "" "$classes" "$build/aar/dirs.txt"
unpack_list "$test_aars_txt" "test-" "$test_classes" "$build/aar/test-dirs.txt"
mapfile -t libs < "$build/aar/dirs.txt"

# -S dirs (app first = highest priority) and library packages for --extra-packages
args=(-S "$res")
pkgs=()
merged_assets=$build/merged-assets
rm -rf "$merged_assets"; mkdir -p "$merged_assets"
for dir in "${libs[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$merged_assets/"; fi
  p=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  if [ -n "$p" ] && [ "$p" != "$pkg" ]; then pkgs+=("$p"); fi
done
if [ -d "$assets" ]; then cp -r "$assets/." "$merged_assets/"; fi
extra=$(printf '%s\n' "${pkgs[@]}" | awk '!seen[$0]++' | paste -sd: -)

rm -rf "$gen"; mkdir -p "$gen"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" "${args[@]}" -A "$merged_assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$gen" -F "$build/resources.ap_"

mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$build/resources.ap_
android_merged_assets=$merged_assets
android_custom_package=$pkg
EOF
echo "android-resources: linked ${#libs[@]} AARs, $(find "$gen" -name R.java | wc -l) R.java files"
