#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes), jetifies the support-library ones,
# and runs Debian's aapt over the app's res and the libraries' res: R for the app and for each
# library package, and the resource apk that Robolectric loads.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="${1:-$base/target}"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/res-out" "$target/generated-sources/r"

# 1. Jetify the AARs built on the support library (all but androidx.* and com.google.android.*).
tojet=()
for aar in "$target"/aar-files/main/*.aar; do
    name="$(basename "$aar")"
    case "$name" in androidx.*|com.google.android.*) continue;; esac
    [ "$aar.jetified" -nt "$aar" ] || tojet+=("$aar")
done
if [ ${#tojet[@]} -gt 0 ]; then
    java -cp "$target/jetifier/*" "$base/tools/Jetify.java" "${tojet[@]}"
    for aar in "${tojet[@]}"; do touch "$aar.jetified"; done
fi

# 2. Unpack each AAR once; patch its res for aapt 1; explode its classes.
unpack() { # aar classes-dir
    local aar="$1" out="$target/aars/$(basename "$1" .aar)"
    [ -f "$out/.done" ] && [ "$out/.done" -nt "$aar" ] && return 0
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    if [ -d "$out/res" ]; then
        find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
            -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        find "$out/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"; rm -rf "$2/META-INF"
    done
    touch "$out/.done"
}
for aar in "$target"/aar-files/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar-files/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

# 3. aapt, unless nothing changed since the last run.
stamp="$target/res-out/resources.ap_"
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$target/aars" -newer "$stamp" -print -quit 2>/dev/null)" ]; then
    exit 0
fi
resdirs=(-S "$base/src/main/res")
for d in $(ls -d "$target"/aars/*/ | sort); do
    case "$d" in */androidx.test*) continue;; esac
    [ -d "$d/res" ] && resdirs+=(-S "${d}res")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${resdirs[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" --output-text-symbols "$target/res-out" -F "$stamp.tmp"
mv "$stamp.tmp" "$stamp"

# 4. R for each library package, with the app's values.
for d in "$target"/aars/*/; do
    case "$d" in */androidx.test*) continue;; esac
    [ -s "$d/R.txt" ] || continue
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] || continue
    dir="$target/generated-sources/r/${pkg//.//}"
    [ -f "$dir/R.java" ] && continue
    mkdir -p "$dir"
    awk -v pkg="$pkg" -f "$base/tools/gen-lib-r.awk" "$target/res-out/R.txt" "$d/R.txt" > "$dir/R.java"
done
