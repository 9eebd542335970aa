"""Rewrites the forms in an unpacked AAR's res/ that Debian's aapt v1 rejects (see NOTES in the README)."""
import os
import re
import sys

for folder, _, names in os.walk(sys.argv[1]):
    for name in names:
        if not name.endswith(".xml"):
            continue
        path = os.path.join(folder, name)
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = text
        if os.path.basename(folder).startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
        elif os.path.basename(folder).startswith("layout"):
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)
