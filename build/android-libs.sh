#!/bin/sh
# Unpacks the AAR dependencies copied to target/aars (classes into target/classes) and links all resources with
# aapt2 against Debian's framework-res.apk. Resource ids stay those of the hand-written R.java files: the stable-ids
# file is derived from them.
set -e
T=target
mkdir -p $T/flat $T/classes $T/generated-sources/r
L=""; P=""
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n
  if [ ! -d $d ]; then
    mkdir -p $d; unzip -q -o $a -d $d
    [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
    for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && aapt2 compile --dir $d/res -o $T/flat/$n.zip
  fi
  if [ -f $T/flat/$n.zip ]; then
    L="$L $T/flat/$n.zip"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    P="$P${P:+:}$p"
  fi
done
rm -f $T/classes/META-INF/MANIFEST.MF
# own packages whose R comes from aapt2
P="$P:$(grep -v '^#' build/r-packages.txt | tr '\n' ':' | sed 's/:*$//')"
for r in com/calderex/bilt com/cyteria/checkout com/eightbitlab/blurview; do
  awk '/static final class [a-z]+/ { match($0, /class [a-z]+/); t = substr($0, RSTART + 6, RLENGTH - 6) }
       /public static int [A-Za-z0-9_]+ = [0-9]+;/ { n = $4; v = $6; sub(/;/, "", v); printf "com.calderex.bilt:%s/%s = 0x%08x\n", t, n, v }' \
    src/main/java/$r/R.java
done | sort -u -t= -k1,1 > $T/stable-ids.txt
rm -f $T/flat/app.zip; aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --extra-packages $P --auto-add-overlay $L -R $T/flat/app.zip --stable-ids $T/stable-ids.txt
rm -f $T/generated-sources/r/com/calderex/bilt/R.java $T/generated-sources/r/com/cyteria/checkout/R.java \
  $T/generated-sources/r/com/eightbitlab/blurview/R.java
