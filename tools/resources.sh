#!/bin/bash
# Run by Maven before compiling: puts the AARs' classes on the class path, links the app's resources
# with the libraries' through Debian's aapt (R.java and a resources apk), and tells Robolectric where
# they are. $1 is the build folder, where Maven copied the AARs into aars/.
set -e
B=$1
cd "$(dirname "$0")/.."
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
S=()
P=()
for a in "$B"/aars/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" || [ $? = 11 ]
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes" -x 'META-INF/*' || [ $? = 11 ]
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=ir.drararia.SmartMafatih
END
