#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources (see pom.xml):
#  - puts the classes of each support AAR in target/classes, of each test AAR in target/test-classes;
#  - compiles src/main/res with every AAR's res/ through Debian's aapt into target/resources.ap_,
#    generating R for the app and for each library package whose classes use their own R;
#  - tells Robolectric where the resources and the manifest are (test_config.properties);
#  - makes the self-signed localhost certificate of the buddy server replacement (stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/x

unpack_classes() { # aar dir, destination
    local x=$T/aar/x/$(basename "$1" .aar)
    rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$1" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    return 0
}

res_args=(-S src/main/res); packages=()
for aar in $T/aar/main/*.aar; do
    unpack_classes "$aar" $T/classes
    x=$T/aar/x/$(basename "$aar" .aar)
    [ -d "$x/res" ] && res_args+=(-S "$x/res")
    if [ -s "$x/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $T/aar/test/*.aar; do
    [ -f "$aar" ] && unpack_classes "$aar" $T/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ca.telvorio.droid.buddyfree
PROPS

if [ ! -f $T/buddy-server.p12 ]; then
    keytool -genkeypair -keystore $T/buddy-server.p12 -storetype PKCS12 -storepass buddyserver \
        -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=dns:localhost >/dev/null 2>&1
fi
