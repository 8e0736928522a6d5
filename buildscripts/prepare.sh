#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# jetifies the support-library AARs, unzips every AAR (classes into target/classes, res/ and assets/
# for aapt), runs Debian's aapt to make the R classes and the resource apk, and writes the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
MANIFEST=${APP_MANIFEST:-src/main/AndroidManifest.xml}
RES=${APP_RES:-src/main/res}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JETIFY='com.afollestad.material-dialogs.core com.github.amlcurran.showcaseview.library com.wdullaer.materialdatetimepicker com.github.ganfra.material-spinner com.bignerdranch.android.expandablerecyclerview me.zhanghai.android.materialprogressbar.library'
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r

# 1. jetify (once per AAR version)
mkdir -p $T/aar-jetified
args=()
for prefix in $JETIFY; do
  for f in $T/aar-files/$prefix-[0-9]*.aar; do
    out=$T/aar-jetified/$(basename "$f")
    [ -f "$out" ] || args+=("$f" "$out")
  done
done
if [ ${#args[@]} -gt 0 ]; then java -cp "$T/jetifier/*" buildscripts/Jetify.java "${args[@]}" >/dev/null; fi

# 2. unzip every AAR once; its classes into target/classes
for f in $T/aar-files/*.aar; do
  name=$(basename "$f" .aar)
  src=$f; [ -f "$T/aar-jetified/$name.aar" ] && src=$T/aar-jetified/$name.aar
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$src" -d "$dir"
    # aapt v1 takes no forward @id/ reference within a file
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
done
# androidx.test monitor, an AAR that Robolectric brings: its classes on the test class path
for f in $T/test-aar-files/*.aar; do
  d=$T/aar-test/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d $T/test-classes
done

# 3. assets of every AAR, merged for aapt -A (Robolectric reads assets from the resource apk)
rm -rf $T/assets; mkdir -p $T/assets
for d in $T/aar/*/assets; do [ -d "$d" ] && cp -r "$d"/. $T/assets/; done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

# 4. aapt: R of the app and of every library package, and the resource apk
res=(-S "$RES")
pkgs=()
for d in $T/aar/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -A $T/assets -M "$MANIFEST" -I $FRAMEWORK \
  "${res[@]}" -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/res.apk
# the tree's androidx/cardview/R.java stays out of the build (pom excludes that path): keep aapt's
# copy under another folder name so the exclusion doesn't hit it too
mkdir -p $T/generated-sources/r/aapt-cardview
mv $T/generated-sources/r/androidx/cardview/R.java $T/generated-sources/r/aapt-cardview/R.java

# 5. Robolectric's view of the app
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/res.apk
android_custom_package=com.app.jitya
PROPS
