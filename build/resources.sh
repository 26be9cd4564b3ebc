#!/usr/bin/env bash
# Takes the AARs apart (classes.jar into the class path, res/ to aapt) and runs Debian's aapt:
# R for the app's packages and the libraries', the resource APK, and Robolectric's test_config.properties.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resdirs=()
for aar in "$target"/aar/*.aar; do
	dir="${aar%.aar}"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
	fi
	[ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" "${resdirs[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages com.obvania.skypegrandma:android.support.v7.appcompat:com.google.android.gms.base:com.google.android.gms.common \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
find "$target/generated-sources/r" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.obvania.stayintouch4
PROPS
