#!/usr/bin/env bash
# Run by Maven (generate-sources), after maven-dependency-plugin copied the AARs to target/aar:
# unpacks them, lets Debian's aapt compile the app's and the libraries' resources into
# target/resources.ap_ and an R class per library package (target/generated-sources/r), and unpacks
# each library's classes.jar into target/classes (META-INF/*.kotlin_module kept: Kotlin finds
# top-level functions such as setContent through them). Skips all work when nothing changed.
set -euo pipefail
cd "$(dirname "$0")"
T=target X=target/aar-x GEN=target/generated-sources/r AP=target/resources.ap_ STAMP=target/classes/.aars
if [ -f $STAMP ] && [ -f $AP ] && [ -d $GEN ] &&
   [ -z "$(find pom.xml build-res.sh src/main/AndroidManifest.xml src/main/res $T/aar -newer $STAMP | head -1)" ]; then
  exit 0
fi
rm -rf $X $GEN && mkdir -p $X $GEN $T/classes
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
# aapt (v1) refuses the short form <id name="x"/>, and the API 29 framework has no android:lStar.
find $X -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx 'com.obderix.app' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $GEN --extra-packages "$extra" -F $AP
# The app's R is the committed src/main/java/com/obderix/app/R.java (res/values/public.xml pins its ids).
rm -f $GEN/com/obderix/app/R.java
touch $STAMP
