#!/usr/bin/env bash
# Maven puts no AAR on a class path and AARs ship no R: for each AAR that the dependency plugin
# copied, put its classes.jar into the compiled classes (test-only AARs into the test classes),
# then run Debian's aapt once over the app's res/ and every AAR's res/ to write R for the app and
# every library package and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar/$name"
    rm -rf "$out" && mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    if [ -f "$target/aars/$name.aar" ]; then
        unzip -q -o "$out/classes.jar" -d "$target/classes"
        [ -d "$out/res" ] && res+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    else
        unzip -q -o "$out/classes.jar" -d "$target/test-classes"
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=world.media.video.compressor
PROPS
