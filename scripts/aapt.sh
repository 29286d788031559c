#!/usr/bin/env bash
# Makes R.java for the app and for every library package, and the resource package (.ap_) that
# Robolectric loads, with Debian's aapt (v1). Arguments: the app's src/main folder, the folder of
# unpacked AARs, the output folder.
set -e
main=$1 aars=$2 out=$3
mkdir -p "$out/r"
res=() packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$main/res" "${res[@]}" -A "$main/assets" \
    -J "$out/r" --extra-packages "$extra" -F "$out/resources.ap_"
