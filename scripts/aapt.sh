#!/usr/bin/env bash
# Compile the app's res/ together with the res/ of every unpacked AAR (target/aar/*) into one resource APK,
# write R.java for the app package and for every AAR package (same ids), and tell Robolectric where they are.
#   usage: aapt.sh BASEDIR TARGET LOCAL_REPO LINK_JAR ROBOLECTRIC_ANDROID_ALL_VERSION [aapt2|aapt] [APP_R_PACKAGES]
# APP_R_PACKAGES: ':'-separated packages of the app's own code that get an R class with the app's ids.
# R.java files committed under src/main/java keep their numeric ids: they are handed to aapt2 as stable ids, and their
#   packages get no generated R (that would be a second copy of the class).
# LINK_JAR: the framework resources to link against (-I). Robolectric's android-all 14 jar carries them (resources.arsc);
#   Debian's framework-res.apk (API 29) lacks android:attr/lStar (androidx.core >= 1.7) and android-all 15's table is
#   not readable by Debian's aapt/aapt2 (Android 10 tools).
# Tool: aapt2 (default; Debian package 'aapt' ships both) honours every <public> id in res/values/public.xml;
#   aapt (v1) honours them too, except that type 0x01 must be attr ("First type is not attr!").
set -euo pipefail
base=$1 target=$2 repo=$3 link_jar=$4 android_all=$5 tool=${6:-aapt2} app_pkgs=${7:-}
manifest=$base/src/main/AndroidManifest.xml
res=$base/src/main/res
out=$target/android
gen=$target/generated-sources/aapt
command -v "$tool" >/dev/null || { echo "aapt.sh: '$tool' not found; run: apt-get install -y aapt" >&2; exit 1; }
[ -f "$link_jar" ] || { echo "aapt.sh: link jar not found: $link_jar" >&2; exit 1; }
rm -rf "$gen" "$out/R.txt" "$out/resources.ap_"
mkdir -p "$gen" "$out"

# AARs with resources (-> resource inputs) and AARs with a non-empty R.txt (-> their package gets an R class:
# their classes.jar refers to <package>.R, which an AAR never contains)
libs=() pkgs=()
for d in "$target"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then libs+=("$d"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
committed=$(cd "$base/src/main/java" && find . -name R.java | sed -e 's#^\./##' -e 's#/R\.java$##' -e 's#/#.#g' | sort -u)
extra=$( { printf '%s\n' "${pkgs[@]}"; tr ':' '\n' <<< "$app_pkgs"; } | grep -v '^$' | sort -u | grep -vxF -f <(printf '%s\n' "$committed" "$app_pkg") | paste -sd: -)
# stable ids: every 'int name = value' of each committed R.java, as app_pkg:type/name = 0x...
stable=$out/stable-ids.txt
: > "$stable"
for p in $committed; do
  awk -v pkg="$app_pkg" '/class [a-z_]+ *\{/ { for (i = 1; i <= NF; i++) if ($i == "class") t = $(i+1) }
    /static final int [A-Za-z0-9_]+ *= *[0-9]+;/ { n = $0; sub(/.*static final int /, "", n); split(n, a, /[ =;]+/); printf "%s:%s/%s = 0x%08x\n", pkg, t, a[1], a[2] }' \
    "$base/src/main/java/${p//.//}/R.java" >> "$stable"
done

if [ "$tool" = aapt2 ]; then
  overlays=()
  for d in "${libs[@]}"; do
    if [ ! -f "$d/res.flat.zip" ]; then aapt2 compile --dir "$d/res" -o "$d/res.flat.zip"; fi
    overlays+=(-R "$d/res.flat.zip")
  done
  aapt2 compile --dir "$res" -o "$out/app.flat.zip"
  # libraries first, the app last: a later -R overrides an earlier one, as in Gradle's resource merge
  rc=0
  aapt2 link -o "$out/resources.ap_" -I "$link_jar" --manifest "$manifest" --java "$gen" -A "$base/src/main/assets" \
    --extra-packages "$extra" --auto-add-overlay --output-text-symbols "$out/R.txt" --stable-ids "$stable" \
    "${overlays[@]}" -R "$out/app.flat.zip" > "$out/aapt2-link.log" 2>&1 || rc=$?
  grep -v "Unknown chunk type '200'" "$out/aapt2-link.log" >&2 || true   # that warning: android-all's table is newer than aapt2
  [ $rc -eq 0 ] || { echo "aapt.sh: aapt2 link failed ($rc)" >&2; exit 1; }
else
  # aapt v1 does not know the <id name="x"/> tag that newer AARs use
  { grep -rl '<id name=' "${libs[@]/%//res}" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
  sargs=(-S "$res")
  for d in "${libs[@]}"; do sargs+=(-S "$d/res"); done   # the first -S wins
  aapt package -f -m --auto-add-overlay -M "$manifest" -I "$link_jar" "${sargs[@]}" -J "$gen" \
    -F "$out/resources.ap_" --extra-packages "$extra" --output-text-symbols "$out"
fi

# Robolectric (binary resources mode) reads this file from the test class path, as written by Android's Gradle plugin
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
EOF
# and this one tells it where the android-all jar is (no download at test time, whatever the local repository)
aa=$repo/org/robolectric/android-all/$android_all/android-all-$android_all.jar
[ -f "$aa" ] || echo "aapt.sh: warning: $aa not found" >&2
printf 'org.robolectric\\:android-all\\:%s=%s\n' "$android_all" "$aa" > "$target/test-classes/robolectric-deps.properties"
echo "aapt.sh: $tool linked $((${#libs[@]} + 1)) res folders against $(basename "$link_jar"); R.java for $app_pkg + ${#pkgs[@]} AAR packages; $(grep -c . "$out/R.txt") symbols"
