#!/bin/bash
# Build helper, run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars,
# runs the support-library ones through Jetifier, puts their classes in target/classes, compiles
# src/main/res, stubs/res, the assets and every AAR's res into R classes and a resource APK
# (Debian's aapt), and writes
# the test_config.properties through which Robolectric reads that APK.
# Argument: the class path of Jetifier (from maven-dependency-plugin).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/aar $T/test-classes/com/android/tools

# Support-library AARs (the colour chooser and its progress bar) are rewritten to androidx.
SUPPORT="core-0.9.6.0 commons-0.9.6.0 library-1.4.2"
pairs=()
for name in $SUPPORT; do
    [ -f "$T/aars/jetified-$name.aar" ] || pairs+=("$T/aars/$name.aar" "$T/aars/jetified-$name.aar")
done
[ ${#pairs[@]} -eq 0 ] || java -cp "$1" build/Jetify.java "${pairs[@]}"

res_args=()
packages=()
for a in $T/aars/*.aar; do
    name=$(basename "$a" .aar)
    case " $SUPPORT " in *" $name "*) continue ;; esac
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$a" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "com.android.launcher3:${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
    -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res -A src/main/assets "${res_args[@]}" \
    --extra-packages "$extra" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.apk

# The stand-in icon pack (stubs/iconpack): an app of its own, which tests and the start install.
aapt package -f -M stubs/iconpack/AndroidManifest.xml -S stubs/iconpack/res -I $FRAMEWORK -F $T/iconpack.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=projekt.launcher
PROPS
