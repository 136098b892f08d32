#!/usr/bin/env bash
# Stages the sources that the build compiles (src/main/java and stubs/, less the files listed in
# build-tools/excluded-sources.txt), unpacks the AARs that maven-dependency-plugin copied, and
# compiles the resources with Debian's aapt into R and target/resources.ap_.
# usage: android-prepare.sh <basedir> main|test
set -euo pipefail
base="$1"; mode="$2"
t="$base/target"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
unpack() { # <dir with *.aar> <classes output dir>
  local src="$1" classes="$2"
  mkdir -p "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d="$t/aar/$name"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      (cd "$classes" && jar xf "$j" && rm -f META-INF/MANIFEST.MF)
    done
  done
}
if [ "$mode" = test ]; then
  unpack "$t/aar-files/test" "$t/test-classes"
  exit 0
fi
staged="$t/staged/java"
rm -rf "$staged"; mkdir -p "$staged"
cp -r "$base/src/main/java/." "$staged/"
[ -d "$base/stubs" ] && cp -r "$base/stubs/." "$staged/"
grep -v '^\s*\(#\|$\)' "$base/build-tools/excluded-sources.txt" | while read -r f; do
  rm -f "$staged/${f#src/main/java/}"
done
unpack "$t/aar-files/main" "$t/classes"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
args=(-S "$base/src/main/res")
pkgs=(com.chainup.exchange.kk)
for d in "$t"/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -e "$t/aar-files/main/$(basename "$d").aar" ] || continue
  if [ -d "$d/res" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
rdir="$t/generated-sources/r"; rm -rf "$rdir"; mkdir -p "$rdir"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I "$FRAMEWORK_RES" -J "$rdir" --extra-packages "$extra" \
  -F "$t/resources.ap_"
