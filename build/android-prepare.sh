#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs that Maven copied to target/aars, puts their classes on the
# class path (target/classes, test-only ones in target/test-classes), links the app's and the
# libraries' resources with Debian's aapt into R classes and target/resources.ap_, and writes
# Robolectric's test config. Run by Maven at generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/lib-ids"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/lib-ids/values"
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    out="$T/classes"
    case "$name" in monitor-*|espresso-idling-resource-*|core-1.*-alpha*|runner-*) out="$T/test-classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x "META-INF/*" -d "$out" 2>/dev/null
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages+=("$pkg")
    fi
done
# aapt v1 reads resources made for aapt2 after three rewrites: <id name> as <item type="id">, no
# format on redeclared android: attrs, and every library @+id/ declared up front.
find "$T/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    find "$T/aar" -path '*/res/*' -name '*.xml' -print0 | xargs -0 grep -ho '@+id/[A-Za-z0-9_]*' \
        | sed 's#@+id/##' | sort -u | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$T/lib-ids/values/ids.xml"
res_args+=(-S "$T/lib-ids")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$T/resources.ap_
android_merged_manifest=src/main/AndroidManifest.xml
android_custom_package=com.android.call.history
CONF
