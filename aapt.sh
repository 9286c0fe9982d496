#!/bin/bash
# Unpacks each AAR, puts its classes on the class path and links the app's resources with theirs.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() packages=()
classes() { unzip -qo "$1" -d "$2" -x "META-INF/*" || [ $? = 11 ]; }
for aar in $T/test-aars/*.aar; do
  unzip -qo "$aar" classes.jar -d "${aar%.aar}" && classes "${aar%.aar}/classes.jar" $T/test-classes
done
for aar in $T/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && classes "$dir/classes.jar" $T/classes
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ru.talrolor.kino.hd
PROPS
# A key pair for the stand-in's https names (every name in stubs/hosts), trusted by the tests' JVM.
if [ -f stubs/hosts ] && [ ! -f $T/stand-in.p12 ]; then
  san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
    -ext "SAN=$san" -keystore $T/stand-in.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
