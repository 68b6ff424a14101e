#!/usr/bin/env bash
# Generates R (com.renlatro.controlcenter.iphonex) and the resource package with
# Debian's aapt, writes the test_config.properties through which Robolectric finds them, and takes
# the androidx.test monitor classes out of their .aar (copied by maven-dependency-plugin).
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r target/classes/com/android/tools
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
(cd target/monitor && jar xf monitor.aar classes.jar)
