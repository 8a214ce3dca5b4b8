#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aars, makes R and the resource package with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes/com/android/tools
res=()
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m -J $t/gen -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -F $t/app.ap_
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > $t/classes/com/android/tools/test_config.properties
