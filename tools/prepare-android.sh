#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied every AAR (transitively) to target/aar/main/<groupId>.<artifactId>.aar (compile
# scope) and target/aar/test/... (test scope).
#  0. unzips each AAR into a folder of the same name without .aar;
#  1. puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into
#     target/classes (main) or target/test-classes (test);
#  2. runs aapt (v1) over the app's res plus every AAR's res, writing R.java for the app
#     package and for every library package, and the compiled resources (resources.ap_)
#     that Robolectric loads.
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
APP_PACKAGE=${3:?app package}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

unzip_classes() { # $1 = dir with unpacked AARs, $2 = classes dir
  local aar
  mkdir -p "$2"
  for aar in "$1"/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$2"
    for lib in "$aar"/libs/*.jar; do
      [ -f "$lib" ] && unzip -qo "$lib" -d "$2"
    done
  done
  return 0
}

for f in "$TARGET"/aar/main/*.aar "$TARGET"/aar/test/*.aar; do
  [ -f "$f" ] || continue
  rm -rf "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
done

unzip_classes "$TARGET/aar/main" "$TARGET/classes"
[ -d "$TARGET/aar/test" ] && unzip_classes "$TARGET/aar/test" "$TARGET/test-classes"

# aapt: the app's res first (first -S wins on a clash), then each AAR that has resources.
args=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/src/main/assets" ] && args+=(-A "$BASEDIR/src/main/assets")
packages=(com.dorrorel.widgets) # the widgets package reads its own R
for aar in "$TARGET"/aar/main/*/; do
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    args+=(-S "${aar%/}/res")
  fi
  if [ -d "$aar/assets" ] && [ -n "$(ls -A "$aar/assets")" ]; then
    args+=(-A "${aar%/}/assets")
  fi
  # a library whose R.txt lists symbols has code that reads <its package>.R
  if [ -s "$aar/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")
  fi
done
if [ ${#packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)")
fi

mkdir -p "$TARGET/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${args[@]}" \
  -J "$TARGET/generated-sources/r" \
  -F "$TARGET/resources.ap_"
