#!/usr/bin/env bash
# Unpacks the AAR dependencies into the class folders and makes R and the resource apk with Debian's aapt.
set -euo pipefail
t=${1:-target}; a=$t/aars; res=(); pkgs=()
mkdir -p $a $t/assets $t/classes $t/test-classes $t/generated-sources/r $t/aapt $t/test-classes/com/android/tools
for f in $t/aar-files/main/*.aar $t/aar-files/test/*.aar; do
  n=$(basename "$f" .aar); kind=$(basename "$(dirname "$f")"); d=$a/$n
  [ "$kind" = test ] && [ -f $t/aar-files/main/$n.aar ] && continue
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    out=$t/classes; [ "$kind" = test ] && out=$t/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] || continue; unzip -qo "$j" -d $out -x META-INF/MANIFEST.MF module-info.class || [ $? -eq 11 ]; done
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
  fi
  [ "$kind" = main ] && [ -d "$d/res" ] && res+=(-S "$d/res")
  [ "$kind" = main ] && [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
  [ "$kind" = main ] && [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $t/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/aapt/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$(cd $t && pwd)/assets
android_resource_apk=$(cd $t && pwd)/aapt/resources.ap_
android_custom_package=mic.app.gastosdecompras
P
