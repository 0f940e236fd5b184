#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes the R classes with Debian's aapt.
# $1: the Maven build directory (target), $2: the local Maven repository, $3: the module ("later" for the later
# program in later/; none for the program at the root).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars; out=$target/aar-unpacked; gen=$target/generated-sources/r
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); pkgs=(com.alnonix.lmiotappv4 com.alnonix.camerasdk com.alnonix.lmiotcamerasdk); package=com.alnonix.homeos.zzyzn
if [ "${3:-}" = later ]; then
  base=$base/later; pkgs=(); package=com.alnonix.lmiotappv4
  # kapt reads target/classes (the AARs' classes): the last build's Hilt roots there would stop Hilt making components
  rm -rf "$target/classes"; mkdir -p "$target/classes"
fi
# What Debian's aapt (aapt1, API 29) can't read in newer AARs' resources, rewritten in a form it reads.
aapt1_res() {
  rm -rf "$1"/*-v3[0-9] "$1"/*-v3[0-9]-* 2>/dev/null || true
  find "$1" -name '*.xml' -print0 | xargs -0 -r perl -0 -e '
    my %macro; my @files = @ARGV;
    for my $f (@files) { open my $h, "<", $f; local $/; my $x = <$h>;
      $macro{$1} = $2 while $x =~ m{<macro name="([^"]+)">([^<]*)</macro>}g; }
    for my $f (@files) { open my $h, "<", $f; local $/; $_ = <$h>; my $was = $_;
      s{<macro name="[^"]+">[^<]*</macro>}{}g;
      1 while s{\@macro/([A-Za-z0-9_.]+)}{$macro{$1}}g;
      s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
      s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
      s{<attr\s+format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
      s{<attr name="android:lStar"[^>]*/>}{}g;
      s{<item name="android:lStar">[^<]*</item>}{}g;
      s{\s(?:android|app):lStar="[^"]*"}{}g;
      s{="\@id/}{="\@+id/}g;
      s{<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      if ($_ ne $was) { open my $o, ">", $f; print $o $_; } }
  '
}
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    [ -d "$dir/res" ] && aapt1_res "$dir/res"
  fi
  # test-only AARs (androidx.test) go to the test classes
  dest=$target/classes; case $name in androidx.test*) dest=$target/test-classes;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    # Kotlin finds a library's top-level functions through its module file
    unzip -qq -o "$jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true
  done
  case $name in androidx.test*) continue;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
manifest=$base/src/main/AndroidManifest.xml
# the later program shows the program's web pages (scene editor, add-device page): one copy, the program's assets
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
[ "${3:-}" = later ] && assets=(-A "$base/../src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
# the javadoc of each R.java only slows javac down
find "$gen" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*\*.*?\*/}{}gs'
# android:lStar (API 31) was dropped from the styleables above; the AARs' classes still read its index, which
# stands for the same lightness as the library's own lStar attribute (the one left)
find "$gen" -name R.java -print0 | xargs -0 perl -0pi -e 's{(public static final int ColorStateListItem_lStar = (\d+);)}{$1 public static final int ColorStateListItem_android_lStar = $2;}g unless /ColorStateListItem_android_lStar/'
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
