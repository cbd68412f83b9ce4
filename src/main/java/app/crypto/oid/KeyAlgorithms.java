/*
 * Maps key algorithm names to ASN.1 object identifiers and back, with the same lookup rules as
 * DigestAlgorithms. Names are upper-cased before lookup, unknown names must parse as dotted OIDs,
 * and unknown OIDs come back as dotted strings. The reverse map collapses all four SM2 identifiers
 * to "SM2", which is the key name SignatureAlgorithms.signatureOid appends after "WITH".
 */
package app.crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class KeyAlgorithms {

    public static Map oidByName = new HashMap();
    public static Map nameByOid = new HashMap();

    static {
        oidByName.put("RSA", PKCSObjectIdentifiers.rsaEncryption);
        oidByName.put("RSAENCRYPTION", PKCSObjectIdentifiers.rsaEncryption);
        oidByName.put("DSA", X9ObjectIdentifiers.id_dsa);
        oidByName.put("SM2",GmOids.sm2Oid);
        oidByName.put("SM2_1",GmOids.sm2SubOid1);
        oidByName.put("SM2_2",GmOids.sm2SubOid2);
        oidByName.put("SM2_3",GmOids.sm2SubOid3);
        oidByName.put("SM3WITHSM2SIGN",GmOids.sm3WithSm2Oid);

        nameByOid.put(PKCSObjectIdentifiers.rsaEncryption,"RSA");
        nameByOid.put(X9ObjectIdentifiers.id_dsa,"DSA");

        nameByOid.put(GmOids.sm2Oid,"SM2");
        nameByOid.put(GmOids.sm2SubOid1,"SM2");
        nameByOid.put(GmOids.sm2SubOid2,"SM2");
        nameByOid.put(GmOids.sm2SubOid3,"SM2");
        // Unlike the SM2 entries, this identifier keeps a distinct name, so it round-trips through
        // toOid back to itself.
        nameByOid.put(GmOids.sm3WithSm2Oid,"SM3WITHSM2SIGN");
    }

    public static ASN1ObjectIdentifier toOid(String name) {
        name = Strings.toUpperCase(name);
        if (oidByName.containsKey(name))
            return (ASN1ObjectIdentifier) oidByName.get(name);
        else
            return new ASN1ObjectIdentifier(name);
    }

    public static String toName(ASN1ObjectIdentifier oid) {
        if (nameByOid.containsKey(oid))
            return (String) nameByOid.get(oid);
        else
            return oid.getId();
    }

}
