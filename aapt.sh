# Unpacks the AARs onto the classpath, makes R for the app and every library package with Debian's aapt,
# a resource APK for Robolectric (with the AARs' assets), and the native stand-in libkeys.so (see README, "Stand-ins").
set -e
t=target; res=(); pk=(); la=()
# Caldroid is built on the old support library: the jetifier (its classpath comes from pom.xml) turns
# its classes and resources into AndroidX ones before the AAR is unpacked, once per copy of the AAR.
if [ $t/aar-files/caldroid.aar -nt $t/caldroid.jetified ]; then
  cat > $t/Jetify.java <<'EOF'
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

class Jetify {
    public static void main(String[] args) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null)
                .transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
EOF
  java -cp "$JETIFIER_CLASSPATH" $t/Jetify.java $t/aar-files/caldroid.aar $t/caldroid-androidx.aar
  mv $t/caldroid-androidx.aar $t/aar-files/caldroid.aar
  touch $t/caldroid.jetified
fi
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
