#!/bin/bash
# Build helper, run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars,
# runs the support-library ones through Jetifier, puts their classes in target/classes, compiles
# src/main/res, stubs/res, the assets and every AAR's res into R classes and a resource APK
# (Debian's aapt), builds the stand-in icon pack into target/iconpack.apk, and writes the
# test_config.properties through which Robolectric reads that APK.
# Argument: the class path of Jetifier (from maven-dependency-plugin).
set -euo pipefail
cd "$(dirname "$0")/.."
TARGET=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $TARGET/classes $TARGET/generated-sources/r $TARGET/aar $TARGET/test-classes/com/android/tools

# Support-library AARs (the colour chooser and its progress bar) are rewritten to androidx.
SUPPORT="core-0.9.6.0 commons-0.9.6.0 library-1.4.2"
pairs=()
for name in $SUPPORT; do
    [ -f "$TARGET/aars/jetified-$name.aar" ] || pairs+=("$TARGET/aars/$name.aar" "$TARGET/aars/jetified-$name.aar")
done
[ ${#pairs[@]} -eq 0 ] || java -cp "$1" build/Jetify.java "${pairs[@]}"

res_args=()
packages=()
for a in $TARGET/aars/*.aar; do
    name=$(basename "$a" .aar)
    case " $SUPPORT " in *" $name "*) continue ;; esac
    dir=$TARGET/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$a" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $TARGET/classes
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "com.android.launcher3:${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
    -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res -A src/main/assets "${res_args[@]}" \
    --extra-packages "$extra" -I $FRAMEWORK \
    -J $TARGET/generated-sources/r -F $TARGET/resources.apk

# The stand-in icon pack (stubs/iconpack): an app of its own, which tests and the start install.
aapt package -f -M stubs/iconpack/AndroidManifest.xml -S stubs/iconpack/res -I $FRAMEWORK -F $TARGET/iconpack.apk

cat > $TARGET/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$TARGET/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=projekt.launcher
PROPS
