#!/bin/sh
# The R class of each AAR (its package's resource ids, from the AAR's R.txt), as an app build generates them:
# the AARs' classes read them. Usage: r-classes.sh <folder of .aar files> <output source folder>
set -e
for aar in "$1"/*.aar; do
  unzip -l "$aar" R.txt >/dev/null 2>&1 || continue
  pkg=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
  dir="$2/$(echo "$pkg" | tr . /)"
  mkdir -p "$dir"
  unzip -p "$aar" R.txt | sort -s -k2,2 | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    $2 != type { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
    { name = $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); print "    public static " ($0 ~ /^\{/ ? "int[] " : "int ") name " = " $0 ";" }
    END { if (type != "") print "  }"; print "}" }' > "$dir/R.java"
done
