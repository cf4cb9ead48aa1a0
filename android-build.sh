#!/usr/bin/env bash
# Run by Maven before compiling: fetches the Android libraries of android-deps.txt, puts their classes on the
# classpaths, makes the resources apk and every R with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=target/android
mkdir -p "$T/aars" target/classes target/test-classes/com/android/tools

if [ ! -f "$T/fetched" ] || [ android-deps.txt -nt "$T/fetched" ]; then
    # Each artifact alone, with its own type and none of its dependencies: the list is the whole closure.
    grep -v '^#' android-deps.txt | while IFS=: read -r g a v type scope; do
        echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$type</type>"
        echo "<scope>$scope</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done > "$T/deps.xml"
    cat > "$T/pom.xml" <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>android-deps</artifactId>
<version>1</version><packaging>pom</packaging><dependencies>$(cat "$T/deps.xml")</dependencies></project>
EOF
    rm -rf "$T/libs" "$T"/aars/*
    mvn -q -B -f "$T/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
        -DoutputDirectory=libs -Dmdep.useSubDirectoryPerScope=true
    for lib in "$T"/libs/*/*; do
        out=target/classes
        case "$lib" in */test/*) out=target/test-classes ;; esac
        name=$(basename "$lib")
        case "$name" in
            *.jar) unzip -qo "$lib" -d "$out" ;;
            *.aar)
                dir="$T/aars/${name%.aar}"
                unzip -qo "$lib" -d "$dir"
                for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
                done
                # aapt v1 refuses <id name="x"/> and the API 31 attribute android:lStar.
                if [ -d "$dir/res" ]; then
                    find "$dir/res" -name '*.xml' -exec sed -i -E \
                        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
                fi ;;
        esac
    done
    # The libraries' module descriptors would turn the class folders into modules.
    rm -rf target/classes/module-info.class target/test-classes/module-info.class target/*classes/META-INF/versions
    touch "$T/fetched"
fi

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.xfim
EOF

# The resources and R are made again when the app's resources or the libraries change.
if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$T/fetched" -newer "$T/resources.ap_")" ]; then
    exit 0
fi
res=() packages=()
for dir in "$T"/aars/*; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/r"
mkdir -p "$T/r" "$T/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -S src/main/res "${res[@]}"
javac -nowarn -encoding UTF-8 -d target/classes $(find "$T/r" -name R.java)
