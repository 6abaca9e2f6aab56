#!/bin/bash
# Android build steps Maven has no plugin for (see pom.xml, which calls this):
#   resources: unpack the AARs (Jetify.java turns old support-library references into AndroidX),
#              make R and the resource APK with Debian's aapt,
#              and the test config that Robolectric reads;
#   compile:   Kotlin (with the synthetic-view plugin) and Java into target/classes.
# Environment from the pom: COMPILE_CP (the compile classpath), TOOLS_CP (the Kotlin compiler and ASM),
# EXCLUDE (source files left out of the build, one path a line).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

source_files() {  # $1: extension; every source file of the build, minus EXCLUDE
  find src/main/java stubs -name "*.$1" 2>/dev/null | sort | while read -r f; do
    grep -qxF "$f" <<<"$(tr -s ' \t' '\n\n' <<<"${EXCLUDE:-}")" || echo "$PWD/$f"
  done || true
}

case "$1" in
resources)
  rm -rf "$T/aar-x" "$T/aar-classes" "$T/test-aar-classes" "$T/generated-sources/r"
  mkdir -p "$T/aar-x" "$T/aar-classes" "$T/test-aar-classes" "$T/generated-sources/r"
  pkgs=(); res=()
  for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    case "$aar" in "$T"/aar-test/*) [ -f "$T/aar/$(basename "$aar")" ] && continue ;; esac
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    dest=$T/aar-classes
    case "$aar" in "$T"/aar-test/*) dest=$T/test-aar-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    rm -f "$dest/module-info.class" "$dest/META-INF/MANIFEST.MF"
    [ "$dest" = "$T/aar-classes" ] || continue
    if [ -d "$d/res" ]; then
      # aapt 1 does not know the <id name="x"/> form that newer tools write.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"); fi
  done
  java -cp "$TOOLS_CP" tools/Jetify.java "$T/aar-classes"
  aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
  mkdir -p "$T/test-aar-classes/com/android/tools"
  cat > "$T/test-aar-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.cytaria.accounting.easy
CONF
  ;;
compile)
  # The Kotlin 1.7 compiler cannot read the newer Kotlin stdlib inside android-all: compile
  # against a copy without it (Robolectric runs with the real jar).
  cp=""
  for j in $(tr ':' ' ' <<<"$COMPILE_CP"); do
    case "$j" in
      */android-all-*.jar)
        if [ ! -f "$T/android-all-nokotlin.jar" ]; then
          cp "$j" "$T/android-all-nokotlin.jar"
          zip -qd "$T/android-all-nokotlin.jar" 'kotlin/*' 'META-INF/*.kotlin_module' >/dev/null || true
        fi
        j=$T/android-all-nokotlin.jar ;;
      */target/classes) continue ;;
    esac
    cp="$cp:$j"
  done
  cp="$T/aar-classes$cp"
  rm -rf "$T/kotlin-classes" "$T/java-classes"
  mkdir -p "$T/kotlin-classes" "$T/java-classes"
  mapfile -t kt < <(source_files kt)
  mapfile -t java < <(source_files java; find "$T/generated-sources/r" -name '*.java')
  kae=$(tr ':' '\n' <<<"$TOOLS_CP" | grep kotlin-android-extensions-)
  java -cp "$TOOLS_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
    -jvm-target 11 -language-version 1.6 -nowarn -Xnullability-annotations=@android.annotation:warn -d "$T/kotlin-classes" -cp "$cp" -Xplugin="$kae" \
    -P plugin:org.jetbrains.kotlin.android:package=com.cytaria.accounting.easy \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    "${kt[@]}" "${java[@]}"
  javac -nowarn -encoding UTF-8 -source 11 -target 11 -d "$T/java-classes" \
    -cp "$cp:$T/kotlin-classes" "${java[@]}"
  rm -rf "$T/classes"
  mkdir -p "$T/classes"
  cp -r "$T/aar-classes/." "$T/kotlin-classes/." "$T/java-classes/." "$T/classes/"
  ;;
esac
