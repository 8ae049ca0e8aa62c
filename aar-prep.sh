#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# copied every AAR to target/aar/main/*.aar (compile scope) and target/aar/test/*.aar (test).
#  0. unzips each X.aar into X/ beside it
#  1. puts each AAR's classes.jar (+ libs/*.jar) into target/classes or target/test-classes
#  2. runs aapt once: R.java for the app and for every AAR package, plus a resource APK
#     that Robolectric loads (named in test_config.properties).
set -euo pipefail
T=${1:?target dir}
SRC=${2:?src/main dir}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

for a in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  [ "$a" -nt "${a%.aar}" ] && { rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; }
done

unpack_classes() { # $1 = aar dir root, $2 = destination
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      # exit 11 = nothing matched (support-v4's classes.jar holds only META-INF)
      [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }
    done
  done
  return 0
}
unpack_classes "$T/aar/main" "$T/classes"
unpack_classes "$T/aar/test" "$T/test-classes"

res_args=(); pkgs=()
for d in "$T"/aar/main/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

mkdir -p "$T/generated-sources/r" "$T/android"
aapt package -f -m --auto-add-overlay \
  -M "$SRC/AndroidManifest.xml" -S "$SRC/res" "${res_args[@]}" \
  -I "$FW" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
