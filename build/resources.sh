#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (androidx.test's
# monitor, which Robolectric brings, to target/test-classes), their resources are linked with the app's
# by aapt into R.java files and target/resources.ap_, the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case $aar in *monitor-*|*espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_ \
    -I /usr/share/android-framework-res/framework-res.apk
