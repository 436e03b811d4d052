#!/bin/bash
# Runs in generate-sources: unpacks the classes of the .aar dependencies, compiles the .proto
# files, builds the resource package with aapt and tells Robolectric where it is.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/protobuf $T/generated-sources/r

unpack() {  # unpack <aar dir> <classes dir>
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        tmp=$(mktemp -d)
        unzip -p "$aar" classes.jar > "$tmp/classes.jar"
        (cd "$2" && jar xf "$tmp/classes.jar")
        rm -rf "$tmp"
    done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

if ls src/main/proto/*.proto >/dev/null 2>&1; then
    protoc -Isrc/main/proto --java_out=$T/generated-sources/protobuf src/main/proto/*.proto
fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=prj.iyinghun.platform.sdk
PROPS
