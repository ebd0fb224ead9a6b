#!/usr/bin/env bash
# Build step run by Maven: unpacks each AAR beside itself, puts each unpacked AAR's classes on the class path and runs Debian's aapt
# once over the app's and every AAR's resources, making R for each package and the resource apk.
# Usage: resources.sh AARS_DIR R_DIR RESOURCE_APK CLASSES_DIR
set -euo pipefail
aars=$1 rdir=$2 apk=$3 classes=$4
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$rdir" "$classes" "$root/src/main/assets"
res_args=() packages=()
while IFS= read -r aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
done < <(find "$aars" -name '*.aar')
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$classes" >/dev/null 2>&1 || [ $? -eq 11 ]; }  # 11: nothing but META-INF
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done < <(find "$aars" -name AndroidManifest.xml | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I "$framework" --extra-packages "$extra" \
  -J "$rdir" -F "$apk"
