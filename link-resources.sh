#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): links the app's resources with those of the
# AndroidX libraries, using Debian's aapt against Debian's framework-res.apk, and puts the
# libraries' classes on the class path.
#   in:  target/aar/*.aar (copied there by maven-dependency-plugin), src/main/res, the manifest
#   out: target/vortex-resources.apk, the libraries' R classes in target/generated-sources/aapt,
#        their classes in target/classes, and com/android/tools/test_config.properties, through
#        which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")"
out=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar-unpacked" "$out/generated-sources/aapt"
mkdir -p "$out/aar-unpacked" "$out/generated-sources/aapt" "$out/classes/com/android/tools"

resources=(-S src/main/res)
packages=()
for aar in "$out"/aar/*.aar; do
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt knows ids declared only as items, and android:lStar (API 31) is newer than
        # framework-res.apk: it becomes an attribute of the app, keeping its R field's name.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
        resources+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml "${resources[@]}" -I "$framework" \
    -J "$out/generated-sources/aapt" -F "$out/vortex-resources.apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's R class is the hand-kept src/main/java/com/quanetro/vortex/R.java.
rm "$out/generated-sources/aapt/com/quanetro/vortex/R.java"

cat > "$out/classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$PWD/$out/vortex-resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quanetro.vortex
PROPERTIES
