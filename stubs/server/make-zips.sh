#!/bin/sh
# Stand-in data: rebuilds the sample zips of the update server stand-in from zip-src/ into files/,
# and the STMupdaters.xml copies (updaters.zip and stubs/db) with the MD5 of the firmware zip.
set -e
cd "$(dirname "$0")"
SRV=files/release-server.example/packs
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
# zipit <zip-src folder> <target zip>: fixed dates so that a rebuild gives the same bytes
zipit() {
  rm -rf "$TMP/z" && cp -r "zip-src/$1" "$TMP/z" && find "$TMP/z" -exec touch -d 2026-01-01T00:00:00Z {} +
  rm -f "$2" && (cd "$TMP/z" && TZ=UTC zip -q -X -r - .) > "$2"
}
zipit stm32cube_fw_f4_v130.zip $SRV/resource/firmware/stm32cube_fw_f4_v130.zip
zipit stm32cube_db_v60130.zip $SRV/resource/database/stm32cube_db_v60130.zip
for pack in Acme.Sensors.1.1.0 Widgets.Display.2.0.0 Beta.Board.1.0.0; do
  vendor=${pack%%.*}
  cp files/packs.example/$(echo "$vendor" | tr 'A-Z' 'a-z')/"${pack%.*.*.*}".pdsc "zip-src/$pack.pack/"
  zipit "$pack.pack" "files/packs.example/$(echo "$vendor" | tr 'A-Z' 'a-z')/$pack.pack"
  rm "zip-src/$pack.pack/${pack%.*.*.*}.pdsc"
done
md5=$(md5sum $SRV/resource/firmware/stm32cube_fw_f4_v130.zip | cut -d' ' -f1)
sed "s/@FW_MD5@/$md5/" zip-src/updaters.zip/STMupdaters.xml.in > ../db/plugins/updater/STMupdaters.xml
mkdir -p "$TMP/u" && cp ../db/plugins/updater/STMupdaters.xml "$TMP/u/" && touch -d 2026-01-01T00:00:00Z "$TMP/u/STMupdaters.xml"
rm -f $SRV/resource/utility/updaters.zip && (cd "$TMP/u" && TZ=UTC zip -q -X - STMupdaters.xml) > $SRV/resource/utility/updaters.zip
