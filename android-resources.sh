#!/usr/bin/env bash
# Run by Maven in target/: unpacks each copied AAR, puts its classes in classes/, makes R with aapt
# for the app and every library package that has resources, and the stand-in portal's keystore.
set -euo pipefail
mkdir -p aar classes generated-sources/r
res=(); pkgs=()
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    -F resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
if [ ! -f portal.jks ]; then
    keytool -genkeypair -keystore portal.jks -storepass portal -keypass portal -alias portal \
        -keyalg RSA -validity 3650 -dname CN=portal.example \
        -ext SAN=dns:portal.example,dns:*.campus-portal.example,dns:school.example,dns:play.google.com
fi
