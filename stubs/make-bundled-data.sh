#!/bin/bash
# Stand-in data made on this machine (the real bundled files are not in the tree): the CA
# certificates and e-form packages that AppSetup installs into a new database at first run.
# Each certificate is a self-signed CA named after its file; each e-form package holds one
# schema and one transformation whose namespace is urn:dortara:form:<file name>.
# Run from the project's root: bash stubs/make-bundled-data.sh
set -e
res=001_com/src/main/resources/security
mkdir -p "$res/certificates" "$res/trustedlist"
sed -n 's/.*certificates.add("security\/certificates\/\(.*\)");/\1/p' 001_com/src/main/java/com/brisarex/dortara/app/utils/AppSetup.java |
while IFS= read -r name; do
    openssl req -x509 -newkey rsa:2048 -nodes -keyout /dev/null -days 9000 -outform DER -out "$res/certificates/$name" \
        -subj "/O=DortaRa stand-in CA/CN=${name%.*}" -addext basicConstraints=critical,CA:TRUE -addext keyUsage=critical,keyCertSign,cRLSign 2>/dev/null
done
python3 - "$res/trustedlist" <<'PY'
import re, sys, zipfile
src = open("001_com/src/main/java/com/brisarex/dortara/app/utils/AppSetup.java").read()
block = src[src.index("String[] fileTab"):src.index("};", src.index("String[] fileTab"))]
for name in re.findall(r'"([^"]+)"', block):
    ns = "urn:dortara:form:" + name.rsplit(".", 1)[0]
    xsd = f'<xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema" targetNamespace="{ns}" elementFormDefault="qualified">\n  <xs:element name="form" type="xs:string"/>\n</xs:schema>\n'
    xslt = f'<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:f="{ns}">\n  <xsl:output method="text"/>\n  <xsl:template match="/f:form"><xsl:value-of select="."/></xsl:template>\n</xsl:stylesheet>\n'
    with zipfile.ZipFile(f"{sys.argv[1]}/{name}", "w") as z:
        z.writestr("form/form.xsd", xsd)
        z.writestr("form/form.xslt", xslt)
PY
