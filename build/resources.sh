#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the classpath, compiles the app's and the AARs' resources with Debian's aapt
# into R classes and target/dailypedia.apk, tells Robolectric where they are, and makes the
# certificate of the content server stand-in (stubs/server) with the trust store the JVM is given.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    dest=$T/classes
    case "$(basename "$d")" in monitor|espresso-idling-resource) dest=$T/test-classes ;; esac  # from Robolectric
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        # exit code 11: a jar that holds nothing but META-INF
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d $dest || [ $? -eq 11 ]; }
    done
done

# left-most -S wins: the app first, then the libraries
res="-S src/main/res"
pkgs=""
for lib in facebook-login facebook-share facebook-common material appcompat appcompat-resources browser media \
           viewpager2 recyclerview coordinatorlayout transition cardview core; do
    [ -d $T/aar/$lib/res ] || continue
    res="$res -S $T/aar/$lib/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' $T/aar/$lib/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK -A src/main/assets \
    $res --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/dailypedia.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/dailypedia.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.daldaro.one.daily
EOF

if [ ! -f $T/truststore.p12 ]; then
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext san=dns:localhost,ip:127.0.0.1 -keystore $T/server.p12 -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias server -keystore $T/server.p12 -storepass changeit -file $T/server.crt
    keytool -importcert -noprompt -alias server -file $T/server.crt -keystore $T/truststore.p12 \
        -storetype PKCS12 -storepass changeit
fi
