#!/usr/bin/env bash
# Build step run by the pom (antrun, generate-sources): unpacks the AARs Maven resolved, puts their
# classes on the class path, and compiles the manifest and res/ with aapt into the R classes of the
# app and of each library package, and into the resource file Robolectric reads.
# Usage: aar.sh <project dir> <framework-res.apk>
set -euo pipefail
shopt -s inherit_errexit
base=$1
framework=$2
out=$base/target
aars=$out/aars
gen=$out/generated-sources/r
mkdir -p "$aars" "$out/classes" "$out/test-classes" "$gen"

# unpack <list file> <classes dir>: prints each unpacked AAR dir
unpack() {
    { cat "$1"; echo; } | tr ':' '\n' | while read -r aar; do
        [ -n "$aar" ] || continue
        dir=$aars/${aar#*/repository/}
        dir=${dir%.aar}
        if [ ! -f "$dir/.done" ]; then
            rm -rf "$dir"; mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -f "$jar" ]; then
                    # 11: the jar has no META-INF to leave out
                    unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
                fi
            done
            touch "$dir/.done"
        fi
        echo "$dir"
    done
}

unpack "$out/aars-compile.txt" "$out/classes" > "$out/aar-dirs.txt"
mapfile -t compile_aars < "$out/aar-dirs.txt"
unpack "$out/aars-test.txt" "$out/test-classes" > /dev/null

manifest=$base/src/main/AndroidManifest.xml
res=$base/src/main/res
assets=$base/src/main/assets
stamp=$out/aapt.stamp
if [ -f "$stamp" ] && [ -z "$(find "$manifest" "$res" "$assets" "$out/aars-compile.txt" -newer "$stamp" 2>/dev/null)" ]; then
    exit 0
fi

args=(package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$framework"
      -J "$out/r-new" -F "$out/resources.ap_" --output-text-symbols "$out")
[ -d "$res" ] && args+=(-S "$res")
[ -d "$assets" ] && args+=(-A "$assets")
packages=()
for dir in "${compile_aars[@]}"; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
[ ${#packages[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
rm -rf "$out/r-new"; mkdir -p "$out/r-new"
aapt "${args[@]}"

# copy only the R classes that changed, so that a warm build compiles nothing
(cd "$out/r-new" && find . -name R.java) | while read -r f; do
    if ! cmp -s "$out/r-new/$f" "$gen/$f"; then
        mkdir -p "$(dirname "$gen/$f")"
        cp "$out/r-new/$f" "$gen/$f"
    fi
done
touch "$stamp"
