#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build dir>/aars (the first argument, default target): their
# classes go into <build dir>/classes (as an APK carries its libraries), their res (after four textual
# fixes aapt needs) is linked with the app's own res by Debian's aapt, which writes R for the app and
# every library package and the resource apk. Last, it tells Robolectric where these and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=${1:-$top/target}
out=$t/aar
rm -rf "$t/generated-sources/r" "$t/src-main"
mkdir -p "$out" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
pkgs=()
resargs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  # Unpacked once per build dir and AAR; a later build reuses it.
  sum=$(cksum < "$aar")
  if [ "$(cat "$dir/.done" 2>/dev/null)" != "$sum" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
        s/(<attr[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")/$1$2/g;
        s/"\@id\//"\@+id\//g;
        s/<attr name="android:lStar"\s*\/>//g;'
    fi
    echo "$sum" > "$dir/.done"
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
  -F "$t/resources.ap_" -J "$t/generated-sources/r"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
PROPS
