#!/bin/bash
# Build step (generate-sources): unpacks the AARs, has Debian's aapt write R.java and the
# resource apk for Robolectric, and writes the hosts file and the key stores that point the
# app's host names at the backend stand-in on this machine.
set -e
base="$1"; target="$2"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar/x"
res=(); pkgs=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar); dir="$target/aar/x/$name"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    out="$target/test-classes"
    if [ -f "$target/aar/main/$name.aar" ]; then
        out="$target/classes"
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$p" ] && [ -d "$dir/res" ] && pkgs+=("$p")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || true; }
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I "$fw" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.elnerel.jinxiang
PROPS

# Host names of the code, this machine's own name and localhost, all on 127.0.0.1.
hosts=$( (grep -rhoE 'https?://[a-zA-Z0-9.-]+' "$base/src" | sed -E 's|https?://||'; echo localhost; hostname) | sort -u)
echo "127.0.0.1 $(echo $hosts)" > "$target/hosts"
if [ ! -f "$target/server.jks" ]; then
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
    keytool -genkeypair -keystore "$target/server.jks" -storepass changeit -keypass changeit \
        -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "san=$san" >/dev/null 2>&1
    keytool -exportcert -keystore "$target/server.jks" -storepass changeit -alias server -file "$target/server.cer" >/dev/null 2>&1
    rm -f "$target/truststore.jks"
    keytool -importcert -noprompt -keystore "$target/truststore.jks" -storepass changeit -alias server -file "$target/server.cer" >/dev/null 2>&1
fi
