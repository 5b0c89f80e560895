#!/bin/bash
# Unpack AAR deps (listed by the pom in <target>/aars-main.txt, aars-test.txt): classes -> <target>/classes (or
# test-classes), res (and that of the jetified AARs in <target>/jetified) with the app's -> aapt -> R.java +
# resources.ap_ + test_config.properties.
# Usage: android-res.sh <basedir> <target dir>
set -e
B=$1; T=$2
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
RES=(); PKGS=(); DIRS=()
for scope in main test; do
  out="$T/classes"; [ $scope = test ] && out="$T/test-classes"
  IFS=: read -ra aars < "$T/aars-$scope.txt" || true
  for aar in "${aars[@]}"; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    [ $scope = main ] && DIRS+=("$d")
  done
done
# jetified support-library AARs (jetifier/Jetify.java, run by the pom, already put their classes into classes/)
for d in "$T"/jetified/*/; do [ -d "$d" ] && DIRS+=("${d%/}"); done
for d in "${DIRS[@]}"; do
  [ -d "$d/res" ] || continue
  # aapt (v1) lacks some aapt2 syntax: <id name=x/>, format= on android: attrs in styleables, forward @id/ refs
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  # API 31 dynamic colours are missing from Android 10's framework-res
  find "$d/res" -path '*-v31/*.xml' -exec sed -i 's#@android:color/system_[a-z_0-9]*#@android:color/black#g' {} +
  RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(pkg "$d/AndroidManifest.xml")")
done
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_"
# kotlin-android-extensions is built for kotlin-compiler-embeddable; kotlin-maven-plugin runs the unshaded compiler
K="$T/kae"; [ ! -f "$K/kotlin-android-extensions.jar" ] || [ "$K/kotlin-android-extensions-unshaded.jar" -nt "$K/kotlin-android-extensions.jar" ] || java -cp "$K/asm.jar:$K/asm-commons.jar" "$B/tools/Unshade.java" \
  "$K/kotlin-android-extensions.jar" "$K/kotlin-android-extensions-unshaded.jar" 2>/dev/null
# read by Robolectric (binary resources mode) from the test class path
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$(pkg "$B/src/main/AndroidManifest.xml")
P
