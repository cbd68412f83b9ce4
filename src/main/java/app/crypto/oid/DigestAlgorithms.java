/*
 * Converts digest algorithm names to ASN.1 object identifiers and back, using two static maps
 * filled once when the class loads. The forward map accepts several spellings per digest, but the
 * reverse map gives one dash-free name. So "SHA-256" resolves to the SHA-256 OID and comes back as
 * "SHA256", the form that SignatureAlgorithms.signatureOid joins with "WITH".
 */
package app.crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class DigestAlgorithms {

    /**
     * Keys are upper-case, which is why toOid upper-cases its argument first; the map is public
     * and mutable, so entries added elsewhere also change what toOid returns.
     */
    public static Map oidByName = new HashMap();
    /**
     * Many-to-one: all three SM3 identifiers come back as "SM3".
     */
    public static Map nameByOid = new HashMap();

    static {
        oidByName.put("MD5",PKCSObjectIdentifiers.md5);
        oidByName.put("SHA",X509ObjectIdentifiers.id_SHA1);
        oidByName.put("SHA1",X509ObjectIdentifiers.id_SHA1);
        oidByName.put("SHA-1",X509ObjectIdentifiers.id_SHA1);
        oidByName.put("SHA224",NISTObjectIdentifiers.id_sha224);
        oidByName.put("SHA-224",NISTObjectIdentifiers.id_sha224);
        oidByName.put("SHA256",NISTObjectIdentifiers.id_sha256);
        oidByName.put("SHA-256",NISTObjectIdentifiers.id_sha256);
        oidByName.put("SHA384",NISTObjectIdentifiers.id_sha384);
        oidByName.put("SHA-384",NISTObjectIdentifiers.id_sha384);
        oidByName.put("SHA512",NISTObjectIdentifiers.id_sha512);
        oidByName.put("SHA-512",NISTObjectIdentifiers.id_sha512);
        oidByName.put("SM3",GmOids.sm3Oid);
        oidByName.put("SM3_1",GmOids.sm3Variant1Oid);
        oidByName.put("SM3_2",GmOids.sm3Variant2Oid);

        nameByOid.put(PKCSObjectIdentifiers.md5,"MD5");

        nameByOid.put(X509ObjectIdentifiers.id_SHA1,"SHA1");
        nameByOid.put(NISTObjectIdentifiers.id_sha224,"SHA224");
        nameByOid.put(NISTObjectIdentifiers.id_sha256,"SHA256");
        nameByOid.put(NISTObjectIdentifiers.id_sha384,"SHA384");
        nameByOid.put(NISTObjectIdentifiers.id_sha512,"SHA512");

        nameByOid.put(GmOids.sm3Oid,"SM3");
        nameByOid.put(GmOids.sm3Variant1Oid,"SM3");
        nameByOid.put(GmOids.sm3Variant2Oid,"SM3");
    }

    public static ASN1ObjectIdentifier toOid(String name) {
        name = Strings.toUpperCase(name);
        // A name absent from the map is parsed as a dotted OID string, and the
        // ASN1ObjectIdentifier constructor throws IllegalArgumentException for anything else.
        if (oidByName.containsKey(name))
            return (ASN1ObjectIdentifier) oidByName.get(name);
        else
            return new ASN1ObjectIdentifier(name);
    }

    public static String toName(ASN1ObjectIdentifier oid) {
        // Unlisted identifiers come back in dotted numeric form instead of null.
        if (nameByOid.containsKey(oid))
            return (String) nameByOid.get(oid);
        else
            return oid.getId();
    }

    /**
     * Exact, case-sensitive match: "SHA256" becomes "SHA-256" and "SHA" becomes "SHA-1", while
     * "SHA1", lower-case names and any other input pass through unchanged.
     */
    public static String normalizeDigestName(String digestName){
        String alg = digestName;
        if(alg.equals("SHA")){
            alg = "SHA-1";
        } else if(alg.equals("SHA224")){
            alg = "SHA-224";
        } else if(alg.equals("SHA256")){
            alg = "SHA-256";
        } else if(alg.equals("SHA384")){
            alg = "SHA-384";
        } else if(alg.equals("SHA512")){
            alg = "SHA-512";
        }

        return alg;
    }

}
