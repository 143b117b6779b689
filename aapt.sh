#!/bin/sh
# Before compile: unpacks the AARs (their classes into target/classes, their resources beside them)
# and makes R with aapt, for the app, the SDK and every library package.
set -e
framework=$1
t=target
aar=$t/aar
res=""
packages="io.selvedex.sdk"
mkdir -p $t/classes $t/generated-sources/aapt
for f in $aar/*.aar; do
    d=$aar/x/$(basename "$f" .aar)
    rm -rf "$d"
    mkdir -p "$d"
    unzip -o -q "$f" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    if [ -f "$d/classes.jar" ]; then
        unzip -o -q "$d/classes.jar" -d $t/classes
    fi
    if [ -d "$d/res" ]; then
        # this aapt knows ids only as <item type="id">, and no attribute newer than its framework
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' \
            -e '/android:lStar/d' {} +
        res="$res -S $d/res"
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ]; then
        packages="$packages:$p"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I "$framework" -J $t/generated-sources/aapt -F $t/resources.ap_ --extra-packages "$packages"
