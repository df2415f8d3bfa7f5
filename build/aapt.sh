#!/bin/bash
# Unzips each AAR's classes into the build's classes folder and runs aapt over the app's and the AARs'
# resources: R for com.solrimex.www and every AAR package, and the resource apks Robolectric reads.
set -e
T=${1:-target}; mkdir -p $T/classes $T/generated-sources/r
res=(); pk=()
for a in $T/aar/*.aar; do rm -rf ${a%.aar}; unzip -qo $a -d ${a%.aar}; done
for d in $T/aar/*/; do
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] || continue; unzip -qo $j -d $T/classes -x "META-INF/*" || [ $? = 11 ]; done
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -s $d/R.txt ] && pk+=($p)
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  ${extra:+--extra-packages $extra}
# the camera app's resources for its tests; the IP camera player's own resources (its R.java is committed, with
# ids fixed by its public.xml) in a second run, for its own tests
aapt package -f --auto-add-overlay -M src/ipcam/AndroidManifest.xml -S src/ipcam/res -A src/ipcam/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/ipcam.ap_
for app in app:com.solrimex.www:resources.ap_ ipcam:com.ralbeno.ipcam:ipcam.ap_; do
  IFS=: read dir package apk <<< "$app"
  mkdir -p $T/test-config-$dir/com/android/tools
  printf 'android_resource_apk=%s\nandroid_custom_package=%s\n' "$(cd $T && pwd)/$apk" $package \
    > $T/test-config-$dir/com/android/tools/test_config.properties
done
