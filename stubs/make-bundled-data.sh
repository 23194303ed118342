#!/bin/bash
# Stand-in data made on this machine (the real bundled files are not in the tree): the CA
# certificates, signature policies and e-form packages that AppSetup installs into a new database
# at first run. Each certificate is a self-signed CA named after its file; each policy is an ETSI
# TR 102 272 DER signature policy with its own OID 2.999.<date>.<n>, issued on its file name's date;
# each e-form package holds one schema and one transformation whose namespace is
# urn:dortara:form:<file name>.
# Run from the project's root: bash stubs/make-bundled-data.sh
set -e
res=001_com/src/main/resources/security
mkdir -p "$res/certificates" "$res/trustedlist" "$res/policies"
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
python3 - "$res/policies" <<'PY'
import hashlib, re, sys
def der(tag, body):
    n = len(body)
    return bytes([tag]) + (bytes([n]) if n < 128 else bytes([0x80 | (n.bit_length() + 7) // 8]) + n.to_bytes((n.bit_length() + 7) // 8, "big")) + body
def seq(*items): return der(0x30, b"".join(items))
def oid(dotted):
    arcs = [int(a) for a in dotted.split(".")]
    body = b""
    for v in [arcs[0] * 40 + arcs[1]] + arcs[2:]:
        enc = [v & 0x7f]
        while v > 0x7f:
            v >>= 7
            enc.insert(0, 0x80 | v & 0x7f)
        body += bytes(enc)
    return der(0x06, body)
utf8 = lambda s: der(0x0c, s.encode())
src = open("001_com/src/main/java/com/brisarex/dortara/app/utils/AppSetup.java").read()
seen = {}
for name in re.findall(r'policies.add\("security/policies/([^"]+)"\)', src):
    date, issued = name[:8], der(0x18, name[:14].encode() + b"Z")
    seen[date] = seen.get(date, 0) + 1
    hash_alg = seq(oid("2.16.840.1.101.3.4.2.1"))
    info = seq(oid(f"2.999.{date}.{seen[date]}"), issued,
               seq(der(0xa4, seq(der(0x31, seq(oid("2.5.4.10"), utf8("DortaRa stand-in policy issuer")))))),
               utf8(f"Stand-in signature policy {name}, issued {date[:4]}-{date[4:6]}-{date[6:]}"),
               seq(seq(issued), seq(der(0xa0, seq(seq(seq(), seq()), seq(seq())))), seq()))
    open(f"{sys.argv[1]}/{name}", "wb").write(seq(hash_alg, info, der(0x04, hashlib.sha256(hash_alg + info).digest())))
PY
