#!/bin/bash
# Unpacks the AAR libraries (classes into the class path, resources for aapt) and compiles the
# app's resources with aapt into R.
set -e
T=${1:-target}
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-config
pkgs=""
resargs=""
for aar in $T/aars/*.aar; do
  name=$(basename $aar .aar)
  d=$T/aar-res/$name
  if [ ! -f $d/.done ]; then
    rm -rf $d; mkdir -p $d
    unzip -qo $aar -d $d
    if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
    # aapt 0.2 refuses a format on an android: attribute that a library redeclares
    # and knows no <id> tag
    [ -d $d/res/values ] && sed -i -E 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g; s/<id name="/<item type="id" name="/g' $d/res/values/*.xml
    touch $d/.done
  fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    pkgs="$pkgs:$pkg"; resargs="$resargs -S $d/res"
  fi
done
# aapt 0.2 resolves @id/ only after its @+id/ was seen: declare every library id up front
mkdir -p $T/lib-ids/values
{ echo "<resources>"; grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aar-res/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo "</resources>"; } > $T/lib-ids/values/ids.xml
resargs="$resargs -S $T/lib-ids"
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resargs $assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${pkgs#:}" -F $T/resources.ap_
mkdir -p $T/test-config/com/android/tools
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=albetra.core
P
