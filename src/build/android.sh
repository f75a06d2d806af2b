#!/usr/bin/env bash
# The Android half of the Maven build (pom.xml runs it in generate-sources, given target/):
# unpacks the classes of the AARs that Maven copied to target/aars into target/classes (test AARs
# into target/test-classes), then runs aapt over src/main/res and the AARs' res. aapt writes the
# resource apk that Robolectric reads and the libraries' R classes, with the app's ids pinned by
# res/values/public.xml; the app's own R.java is the one in src/main/java.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/../.." && pwd)
out=$target/android
gen=$target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out/aar" "$out/res" "$gen" "$target/classes" "$target/test-classes"

resources=(-S "$root/src/main/res")
packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target"/aars/"$scope"/*/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
      # aapt1 knows neither the <id name=".."/> shorthand nor android:lStar (API 31).
      cp -r "$dir/res" "$out/res/$name"
      find "$out/res/$name" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      resources+=(-S "$out/res/$name")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${resources[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" --output-text-symbols "$out" -F "$out/resources.ap_"
rm "$gen/com/example/dovecotetrading/R.java"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.example.dovecotetrading
PROPERTIES
