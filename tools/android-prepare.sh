#!/usr/bin/env bash
# Android part of the Maven build (pom.xml runs it in generate-sources, after copying the AARs to target/aar-files/):
#  1. unpacks each AAR to target/aar/<groupId.artifactId>/ and unzips its classes.jar (and libs/*.jar) into
#     target/classes, or into target/test-classes for AARs only the tests use (androidx.test:monitor, ...);
#  2. compiles src/main/res with every AAR's res/ using Debian's aapt, writing the app's R.java
#     (com.pelnonix.schoolinfocore) and target/app.ap_, the resource package (manifest package = the application id)
#     that Robolectric loads; tools/library-r.py then writes each library's R.java (its own symbols, the app's ids);
#  3. writes target/test-classes/com/android/tools/test_config.properties, which tells Robolectric where those are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] \
    || { echo "android-prepare.sh: needs Debian's aapt and android-framework-res" >&2; exit 1; }
unzip_to() { python3 -m zipfile -e "$1" "$2"; }

mkdir -p target/classes target/test-classes
for aar in target/aar-files/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar/$name
    stamp=$(cksum < "$aar")
    if [ "$(cat "$dir.stamp" 2>/dev/null)" != "$stamp" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip_to "$aar" "$dir"
        classes=target/classes
        [ -f "target/aar-files/main/$name.aar" ] || classes=target/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip_to "$jar" "$classes"
        done
        echo "$stamp" > "$dir.stamp"
    fi
done

res=(-S src/main/res)
libs=()
for lib in target/aar/*/; do
    [ -f "target/aar-files/main/$(basename "$lib").aar" ] || continue  # test-only AARs
    [ -d "$lib/res" ] && res+=(-S "$lib/res")
    [ -s "$lib/R.txt" ] && libs+=("$lib")
done

# aapt again only when the manifest, a resource or the libraries changed (keeps R.java, so incremental compiles, stable)
inputs=$( (find src/main/AndroidManifest.xml src/main/res target/aar/*.stamp -type f -printf '%p %s %T@\n'; echo "${res[*]}") | sort | cksum)
if [ ! -f target/app.ap_ ] || [ "$(cat target/app.ap_.inputs 2>/dev/null)" != "$inputs" ]; then
    rm -rf target/generated-sources/r
    mkdir -p target/generated-sources/r target/assets
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
        -J target/generated-sources/r --custom-package com.pelnonix.schoolinfocore \
        --output-text-symbols target -F target/app.ap_
    python3 tools/library-r.py target/R.txt target/generated-sources/r "${libs[@]}"
    echo "$inputs" > target/app.ap_.inputs
fi

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/app.ap_
android_merged_assets=$base/target/assets
android_custom_package=com.pelnonix.schoolinfocore
PROPS
