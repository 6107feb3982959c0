#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Input: the AAR list written by
# `dependency:list -DincludeTypes=aar -DoutputAbsoluteArtifactFilename=true`, lines like
#   "   androidx.core:core:aar:1.6.0:compile:/abs/path/core-1.6.0.aar"
#
#   android-aar.sh classes   AARLIST BUILD
#       unzip classes.jar (+ libs/*.jar) of every non-test AAR into BUILD/classes
#       (used by the android-libs module: its target/classes becomes the app's view of the AAR classes)
#
#   android-aar.sh resources AARLIST BUILD BASEDIR FRAMEWORK_RES APP_PACKAGE [ASSET_JAR ...]
#       1. unpack every AAR into BUILD/aar/<groupId>.<artifactId>/ (res/ patched for aapt v1);
#          classes of test-scope AARs (androidx.test:monitor ... brought by Robolectric) into BUILD/test-classes
#       2. aapt (v1) package: manifest + app res + every AAR's res (overlays) + assets -> BUILD/resources.ap_
#          (assets: BASEDIR/src/main/assets merged with the assets/ folder of each ASSET_JAR)
#          and the symbol file BUILD/aapt-symbols/R.txt; from it (tools/r-from-symbols.awk) R.java for the app
#          package and for every library package that has an R.txt -> BUILD/generated-sources/aapt
#       3. BUILD/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
MODE="$1"; AARLIST="$2"; BUILD="$3"
[ -f "$AARLIST" ] || { echo "missing $AARLIST (dependency:list did not run)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }

# prints "scope<TAB>groupId<TAB>artifactId<TAB>path" for each AAR in the list
aars() {
  local line coords path g a scope
  while IFS= read -r line; do
    line="${line#"${line%%[![:space:]]*}"}"
    case "$line" in *:aar:*:/*) ;; *) continue ;; esac
    coords="${line%%:/*}"; path="/${line#*:/}"; path="${path%% *}"
    IFS=: read -r g a _ _ scope _ <<<"$coords"
    printf '%s\t%s\t%s\t%s\n' "$scope" "$g" "$a" "$path"
  done < "$AARLIST"
}

unzip_classes() { # aar-dir dest
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 2>/dev/null
  done
  return 0
}

if [ "$MODE" = classes ]; then
  tmp="$BUILD/aar-tmp"; mkdir -p "$BUILD/classes"; n=0
  while IFS=$'\t' read -r scope g a path; do
    [ "$scope" = test ] && continue
    rm -rf "$tmp"; mkdir -p "$tmp"
    unzip -q -o "$path" 'classes.jar' 'libs/*' -d "$tmp" 2>/dev/null || true
    unzip_classes "$tmp" "$BUILD/classes"; n=$((n+1))
  done < <(aars)
  rm -rf "$tmp"
  echo "android-aar: classes of $n AARs unzipped into $BUILD/classes"
  exit 0
fi

[ "$MODE" = resources ] || { echo "usage: $0 classes|resources ..." >&2; exit 2; }
BASEDIR="$4"; FRAMEWORK="$5"; APP_PACKAGE="$6"; shift 6; ASSET_JARS=("$@")
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
ASSETS="$BASEDIR/src/main/assets"
AARS="$BUILD/aar"
OUT_APK="$BUILD/resources.ap_"
OUT_R="$BUILD/generated-sources/aapt"
IDS_RES="$BUILD/generated-res/aapt1-ids"
TEST_CFG_DIR="$BUILD/test-classes/com/android/tools"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$AARS" "$BUILD/test-classes" "$TEST_CFG_DIR"

lib_res=(); lib_rtxt=(); n_main=0; n_test=0
while IFS=$'\t' read -r scope g a path; do
  dest="$AARS/$g.$a"
  if [ ! -f "$dest/.source" ] || [ "$(cat "$dest/.source")" != "$path" ]; then
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -q -o "$path" -d "$dest"
    # aapt v1 fix-ups of library values written for aapt2:
    #  - <id name="x"/> is aapt2-only syntax: aapt v1 wants <item type="id" name="x"/>
    #  - <attr format="..." name="android:x"/> inside declare-styleable re-declares a framework attr:
    #    aapt v1 fails with 'Attribute "android:x" has already been defined'; drop the format
    if [ -d "$dest/res" ]; then
      find "$dest/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -E -i \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g'
    fi
    echo "$path" > "$dest/.source"
  fi
  if [ "$scope" = test ]; then
    unzip_classes "$dest" "$BUILD/test-classes"; n_test=$((n_test+1))
    continue
  fi
  n_main=$((n_main+1))
  if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then lib_res+=(-S "$dest/res"); fi
  if [ -s "$dest/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then lib_rtxt+=("$pkg"$'\t'"$dest/R.txt"); fi
  fi
done < <(aars)
echo "android-aar: $n_main main AARs unpacked for their res, classes of $n_test test AARs into $BUILD/test-classes"

# aapt v1 rejects a forward reference "@id/x" to an id declared later with "@+id/x" (aapt2 accepts it, and
# library layouts rely on that): declare every id listed in the libraries' R.txt up front
mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  cat /dev/null "$AARS"/*/R.txt | awk '$2=="id"{print $3}' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS_RES/values/ids.xml"

# aapt v1 takes one assets folder: the app's assets and those of the asset jars, merged
MERGED_ASSETS="$BUILD/merged-assets"
rm -rf "$MERGED_ASSETS"; mkdir -p "$MERGED_ASSETS"
for j in "${ASSET_JARS[@]}"; do
  unzip -q -o "$j" 'assets/*' -d "$BUILD/asset-jar-tmp" && cp -r "$BUILD/asset-jar-tmp/assets/." "$MERGED_ASSETS/"
  rm -rf "$BUILD/asset-jar-tmp"
done
[ -d "$ASSETS" ] && cp -r "$ASSETS/." "$MERGED_ASSETS/"
asset_args=(-A "$MERGED_ASSETS")

SYMBOLS="$BUILD/aapt-symbols"
rm -rf "$OUT_R" "$SYMBOLS"; mkdir -p "$OUT_R" "$SYMBOLS"
cmd=(aapt package -f --auto-add-overlay
  -M "$MANIFEST" -S "$APP_RES" -S "$IDS_RES" "${lib_res[@]}" "${asset_args[@]}"
  -I "$FRAMEWORK"
  -F "$OUT_APK" --output-text-symbols "$SYMBOLS" -J "$SYMBOLS")  # aapt writes R.txt only along with -J
printf '%q ' "${cmd[@]}" > "$BUILD/aapt-command.txt"; echo >> "$BUILD/aapt-command.txt"
"${cmd[@]}"

# R classes from aapt's symbol file (R.txt): the app's R with every symbol, and one R per library package
# with that library's own symbols (its R.txt from the AAR) and the app's final values.
# (aapt -J/-m --extra-packages also works, but writes the app's whole R, 2.2 MB with javadoc, into every
#  package: 32 such copies made kapt and javac ~20 s slower.)
TOOLS_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
[ -s "$SYMBOLS/R.txt" ] || { echo "aapt wrote no $SYMBOLS/R.txt" >&2; exit 1; }
mkdir -p "$OUT_R/${APP_PACKAGE//.//}"
awk -v pkg="$APP_PACKAGE" -f "$TOOLS_DIR/r-from-symbols.awk" "$SYMBOLS/R.txt" "$SYMBOLS/R.txt" > "$OUT_R/${APP_PACKAGE//.//}/R.java"
for pkg in $(printf '%s\n' "${lib_rtxt[@]}" | cut -f1 | sort -u); do
  files=(); for e in "${lib_rtxt[@]}"; do [ "${e%%$'\t'*}" = "$pkg" ] && files+=("${e#*$'\t'}"); done
  mkdir -p "$OUT_R/${pkg//.//}"
  awk -v pkg="$pkg" -f "$TOOLS_DIR/r-from-symbols.awk" "${files[@]}" "$SYMBOLS/R.txt" > "$OUT_R/${pkg//.//}/R.java"
done

cat > "$TEST_CFG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT_APK
android_custom_package=$APP_PACKAGE
PROPS
echo "android-aar: $(find "$OUT_R" -name R.java | wc -l) R.java files, $(stat -c %s "$OUT_APK") bytes in $OUT_APK"
