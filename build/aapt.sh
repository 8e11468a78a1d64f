#!/usr/bin/env bash
# Unpacks the AARs that Maven copied: their classes go into the class output, their res/ beside
# the app's own to Debian's aapt, which writes R for the app and each library package and the
# binary resources that Robolectric loads.
# Usage: aapt.sh <aar dir> <gen dir> <classes dir> <target dir>
set -euo pipefail
aars=$1 gen=$2 classes=$3 target=$4
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$classes"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    (cd "$classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt rejects <id name="x"/>; the same id as an item it takes.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J "$gen" \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
