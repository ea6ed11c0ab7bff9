# Writes the R class of one library package: the symbols of the library's R.txt (second file)
# with the values that aapt gave them in the app's R.txt (first file).
# Usage: awk -v pkg=PACKAGE -f gen-lib-r.awk app/R.txt lib/R.txt > R.java
FNR == NR {
    key = $2 " " $3
    value = $4
    for (i = 5; i <= NF; i++) value = value " " $i
    app[key] = value
    next
}
{
    key = $2 " " $3
    if (!(key in app)) { missing++; next }
    if (!((key) in seen)) {
        seen[key] = 1
        if (!($2 in types)) { types[$2] = 1; order[++ntypes] = $2 }
        v = app[key]
        if ($1 == "int[]") { gsub(/[{}]/, "", v); line = "public static final int[] " $3 " = { " v " };" }
        else line = "public static final int " $3 " = " v ";"
        body[$2] = body[$2] "    " line "\n"
    }
}
END {
    print "package " pkg ";"
    print "public final class R {"
    for (t = 1; t <= ntypes; t++) {
        print "  public static final class " order[t] " {"
        printf "%s", body[order[t]]
        print "  }"
    }
    print "}"
    if (missing) printf "%s: %d symbols not in the app's R.txt skipped\n", pkg, missing > "/dev/stderr"
}
