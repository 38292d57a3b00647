#!/bin/sh
# Run by Maven in generate-sources: puts the AARs' classes on the class paths and makes R with aapt.
# target/aars-app.txt and target/aars-test.txt are the AAR lists written by maven-dependency-plugin.
set -e
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
ROOT=$(pwd)
n=0
RES=""
PKGS=""
unpack() { # $1 list file, $2 class folder, $3 "app" when the AAR's resources go to aapt
    for aar in $(tr ':' ' ' < "$1"); do
        n=$((n + 1))
        d="$T/aar/$n"
        mkdir -p "$d"
        (cd "$d" && jar xf "$aar")
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$2" && jar xf "$ROOT/$j" && rm -rf META-INF)
        done
        [ "$3" = app ] || continue
        [ -d "$d/res" ] && RES="$RES -S $d/res"
        [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
        if [ -s "$d/R.txt" ]; then
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
            PKGS="$PKGS${PKGS:+:}$p"
        fi
    done
}
unpack "$T/aars-app.txt" "$T/classes" app
unpack "$T/aars-test.txt" "$T/test-classes" test
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res $RES -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$PKGS" -F "$T/resources.ap_"
# aapt writes a Manifest.java for the declared permission; the project has its own
rm -f "$T/generated-sources/r/com/drarerio/socialvr/Manifest.java"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$ROOT/$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.drarerio.socialvr
EOF
