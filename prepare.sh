#!/bin/bash
# Build step (run by Maven before the tests): takes the classes out of androidx.test:monitor's
# AAR for Robolectric, packages the manifest and src/main/res with
# Debian's aapt into the resource apk that Robolectric loads, points Robolectric at it, and
# makes the host names and the TLS key that bring the code's servers to this machine.
set -e
bin="$1"
cd "$(dirname "$0")"
mkdir -p target/test-classes/com/android/tools src/main/assets
(cd target/monitor && "$bin/jar" xf monitor.aar classes.jar)
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
PROPS
echo "127.0.0.1 localhost rtc.service.example www.service.example" > target/hosts
if [ ! -f target/rtc.p12 ]; then
  "$bin/keytool" -genkeypair -keystore target/rtc.p12 -storetype PKCS12 -storepass changeit \
    -alias rtc -keyalg RSA -keysize 2048 -validity 3650 -dname CN=rtc.service.example \
    -ext SAN=dns:rtc.service.example,dns:www.service.example
fi
