#!/usr/bin/env bash
# Android resource step of the Maven build (run by maven-antrun in generate-sources).
# Unpacks every AAR that target/aars holds: its classes go on the class path (target/classes,
# or target/test-classes for test-only AARs) and its res/ is linked beside the app's. Then
# Debian's aapt makes R for the app and every AAR package, plus the resource apk Robolectric loads.
# Usage: scripts/android-res.sh TARGET_DIR [R_OUT_DIR]  (with R_OUT_DIR: R only, no apk)
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1
rout=${2:-$target/generated-sources/r}
apk=(-F "$target/resources.ap_")
[ -z "${2:-}" ] || apk=()
framework=/usr/share/android-framework-res/framework-res.apk
resargs=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/test-classes" "$rout"
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        classes=$target/classes
        case "$aar" in */monitor-*|*/espresso-*) classes=$target/test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        # aapt 1 rejects <id name="x"/> in values: write it as <item type="id">.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    fi
    # Test-only AARs and android-maps-utils (only SphericalUtil is used) need no resources.
    case "$aar" in */monitor-*|*/espresso-*|*/android-maps-utils-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resargs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resargs[@]}" \
    -A src/main/assets -I "$framework" -J "$rout" --extra-packages "$extra" \
    "${apk[@]}"
[ -z "${2:-}" ] || exit 0
# Robolectric reads where the manifest, resources and assets are from this file.
mkdir -p "$target/test-classes/com/android/tools"
top=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.sm.drivesafe
PROPS
