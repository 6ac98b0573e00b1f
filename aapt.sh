# Unpacks the AARs onto the classpath, makes R for the app and every library package with Debian's aapt,
# a resource APK for Robolectric (with the AARs' assets), and the native stand-in libkeys.so (see README, "Stand-ins").
set -e
t=target; res=(); pk=(); la=()
for f in $t/aar-files/*.aar; do
  d=$t/aars/$(basename $f .aar); mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && { unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    res+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && la+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -s "$d/R.txt" ] && pk+=("$p")
done
a=(); [ -d src/main/assets ] && a=(-A src/main/assets)
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools $t/native
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${a[@]}" "${la[@]}" --extra-packages "$(IFS=:; echo "${pk[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.selrezo.zallanex\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
gcc -shared -fPIC -o $t/native/libkeys.so stubs/keys.c
