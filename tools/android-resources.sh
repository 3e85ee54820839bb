#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources), from the project's root.
# Unpacks the AARs that the dependency plugin copied to target/aar/main and target/aar/test,
# puts their classes into target/classes and target/test-classes, links the app's resources
# with theirs by Debian's aapt (the R classes and target/resources.ap_), and tells Robolectric
# where the result is (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
target=$PWD/target
generated=$target/generated-sources/r
rm -rf "$target/aar/unpacked" "$generated"
mkdir -p "$generated" "$target/aar/unpacked" "$target/classes" "$target/test-classes/com/android/tools"

resources=(-S src/main/res)
packages=()
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    for aar in "$target/aar/$kind"/*.aar; do
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
        [ "$kind" = main ] && [ -d "$dir/res" ] || continue
        # Rewrite what this aapt rejects: <id name="x"/>, a format on an android: attr,
        # and @id/ references in layouts that come before the id is defined.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        resources+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # The project holds androidx.cardview.R itself, with its own numbers.
        if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" \
    --extra-packages "$extra" -J "$generated" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example.mycoop_7
EOF
