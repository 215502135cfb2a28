#!/bin/sh
# Does for the Maven build what the Android Gradle plugin would: puts the classes of the AARs that
# Maven unpacked into target/aar on the class path (target/classes), and compiles the app's res/ with
# each AAR's res/ through Debian's aapt into target/resources.ap_, generating R for the app and for
# every AAR package, and BuildConfig.
set -e
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
OUT=target/generated-sources/android
rm -rf target/generated-sources/room
mkdir -p target/classes target/test-classes "$OUT"
for a in target/aar/*.aar target/aar/test/*.aar; do
  [ -d "${a%.aar}" ] && continue
  unzip -qo "$a" -d "${a%.aar}"
  # Newer AAR resources in forms that the older aapt rejects: bare <id/> tags, a format given
  # again to framework attributes, and ids used before they are declared.
  find "${a%.aar}" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' {} +
  find "${a%.aar}" -path '*/res/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
done
RES=""
PKGS=""
for d in target/aar/*/ target/aar/test/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  DEST=target/classes
  case "$d" in target/aar/test/*) DEST=target/test-classes ;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$DEST" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$d/res" ] && [ "$DEST" = target/classes ]; then
    RES="$RES -S ${d}res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I "$FRAMEWORK" -J "$OUT" --extra-packages "${PKGS#:}" -F target/resources.ap_
VERSION=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
CODE=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
cat > "$OUT/app/evrinor/incase/BuildConfig.java" <<JAVA
package app.evrinor.incase;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "app.evrinor.incase";
  public static final int VERSION_CODE = $CODE;
  public static final String VERSION_NAME = "$VERSION";
}
JAVA
