#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml.

public.xml keeps, for every resource that res/ defines, the value that R.java or its pieces
(R.2.java, R.3.java, R.4.java) give it. ids.xml declares every id that res/ or the built Java code
uses, so that each pinned id is defined. Run from the project root after changing res/.
"""
import glob, os, re

SRC = "src/main/java/com/mx/obdevel"
pinned = {}
for f in sorted(glob.glob(SRC + "/R*.java")):
    kind, alias = None, None
    for line in open(f, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'resource "(\w+)"', line)
        if m:
            alias = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)", line)
        if m and kind:
            name = alias or m.group(1)
            alias = None
            pinned[(kind, name)] = int(m.group(2), 0)

defined = set()
ids = set()
for f in glob.glob("res/*/*"):
    folder = os.path.basename(os.path.dirname(f)).split("-")[0]
    base = os.path.basename(f).split(".")[0]
    text = open(f, encoding="utf-8", errors="replace").read() if f.endswith(".xml") else ""
    ids.update(re.findall(r"@\+id/(\w+)", text))
    if folder != "values":
        defined.add((folder, base))
        continue
    if base in ("public", "ids"):
        continue
    for tag, name in re.findall(r"<(string|color|dimen|style|bool|integer|attr|string-array|integer-array|array|item)\s[^>]*?name=\"([\w.]+)\"", text):
        kind = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
        if tag == "item":
            continue
        defined.add((kind, name.replace(".", "_")))

java = " ".join(open(p, encoding="utf-8").read() for p in glob.glob("src/main/java/**/*.java", recursive=True)
                if not os.path.basename(p).startswith("R."))
ids.update(n for n in re.findall(r"R\.id\.(\w+)", java))
ids = sorted(ids)
defined.update(("id", i) for i in ids)

with open("res/values/ids.xml", "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in ids:
        out.write('    <item type="id" name="%s"/>\n' % i)
    out.write("</resources>\n")

with open("res/values/public.xml", "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), value in sorted(pinned.items(), key=lambda kv: kv[1]):
        if (kind, name) in defined:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, value))
    out.write("</resources>\n")
