/*
 * Resolves signature algorithm names, written as digest "WITH" key, to ASN.1 object identifiers
 * and back, and builds a signature OID from separate digest and key OIDs. signatureOid asks
 * DigestAlgorithms and KeyAlgorithms for their canonical names, joins them with "WITH" and looks
 * the result up in this class's forward map. A pair can therefore only be resolved if that joined
 * spelling is a key here. extractKeyAlgorithm works on names alone, pulling the key part back out
 * of such a string. All lookups read static maps filled once at class load.
 */
package app.crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.Strings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignatureAlgorithms {

    /**
     * Holds both the "...WITHRSAENCRYPTION" and the short "...WITHRSA" spellings, plus reversed
     * forms such as "DSAWITHSHA1", all in upper case because toOid upper-cases its argument before
     * the lookup.
     */
    public static Map oidByName = new HashMap();
    /**
     * One name per OID, always the short form, so "MD5WITHRSAENCRYPTION" resolves to an OID whose
     * name here is "MD5WITHRSA".
     */
    public static Map nameByOid = new HashMap();

    static {
        oidByName.put("MD2WITHRSAENCRYPTION", PKCSObjectIdentifiers.md2WithRSAEncryption);
        oidByName.put("MD2WITHRSA", PKCSObjectIdentifiers.md2WithRSAEncryption);
        oidByName.put("MD5WITHRSAENCRYPTION", PKCSObjectIdentifiers.md5WithRSAEncryption);
        oidByName.put("MD5WITHRSA", PKCSObjectIdentifiers.md5WithRSAEncryption);
        oidByName.put("SHA1WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha1WithRSAEncryption);
        oidByName.put("SHA1WITHRSA", PKCSObjectIdentifiers.sha1WithRSAEncryption);
        oidByName.put("SHA224WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha224WithRSAEncryption);
        oidByName.put("SHA224WITHRSA", PKCSObjectIdentifiers.sha224WithRSAEncryption);
        oidByName.put("SHA256WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha256WithRSAEncryption);
        oidByName.put("SHA256WITHRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption);
        oidByName.put("SHA384WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha384WithRSAEncryption);
        oidByName.put("SHA384WITHRSA", PKCSObjectIdentifiers.sha384WithRSAEncryption);
        oidByName.put("SHA512WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha512WithRSAEncryption);
        oidByName.put("SHA512WITHRSA", PKCSObjectIdentifiers.sha512WithRSAEncryption);
        oidByName.put("RIPEMD160WITHRSAENCRYPTION", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160);
        oidByName.put("RIPEMD160WITHRSA", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160);
        oidByName.put("RIPEMD128WITHRSAENCRYPTION", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128);
        oidByName.put("RIPEMD128WITHRSA", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128);
        oidByName.put("RIPEMD256WITHRSAENCRYPTION", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256);
        oidByName.put("RIPEMD256WITHRSA", TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256);
        oidByName.put("SHA1WITHDSA", X9ObjectIdentifiers.id_dsa_with_sha1);
        oidByName.put("DSAWITHSHA1", X9ObjectIdentifiers.id_dsa_with_sha1);
        oidByName.put("SHA224WITHDSA", NISTObjectIdentifiers.dsa_with_sha224);
        oidByName.put("SHA256WITHDSA", NISTObjectIdentifiers.dsa_with_sha256);
        oidByName.put("SHA1WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA1);
        oidByName.put("ECDSAWITHSHA1", X9ObjectIdentifiers.ecdsa_with_SHA1);
        oidByName.put("SHA224WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA224);
        oidByName.put("SHA256WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA256);
        oidByName.put("SHA384WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA384);
        oidByName.put("SHA512WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA512);
        oidByName.put("GOST3411WITHGOST3410", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94);
        oidByName.put("GOST3411WITHGOST3410-94", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94);
        // Both spellings resolve to the same identifier, which the reverse map names "SM3WITHSM2".
        oidByName.put("SM3WITHSM2",GmOids.sm3WithSm2Oid);
        oidByName.put("SM3WITHSM2ENCRYPTION",GmOids.sm3WithSm2Oid);

        //
        // reverse mappings
        //
        nameByOid.put(PKCSObjectIdentifiers.md2WithRSAEncryption, "MD2WITHRSA");

        nameByOid.put(PKCSObjectIdentifiers.md5WithRSAEncryption, "MD5WITHRSA");

        nameByOid.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, "SHA1WITHRSA");
        nameByOid.put(PKCSObjectIdentifiers.sha224WithRSAEncryption, "SHA224WITHRSA");
        nameByOid.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, "SHA256WITHRSA");
        nameByOid.put(PKCSObjectIdentifiers.sha384WithRSAEncryption, "SHA384WITHRSA");
        nameByOid.put(PKCSObjectIdentifiers.sha512WithRSAEncryption, "SHA512WITHRSA");
        nameByOid.put(TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160, "RIPEMD160WITHRSA");
        nameByOid.put(TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128, "RIPEMD128WITHRSA");
        nameByOid.put(TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256, "RIPEMD256WITHRSA");
        nameByOid.put(X9ObjectIdentifiers.id_dsa_with_sha1, "SHA1WITHDSA");
        nameByOid.put(NISTObjectIdentifiers.dsa_with_sha224, "SHA224WITHDSA");
        nameByOid.put(NISTObjectIdentifiers.dsa_with_sha256, "SHA256WITHDSA");
        nameByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA1, "SHA1WITHECDSA");
        nameByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA224, "SHA224WITHECDSA");
        nameByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA256, "SHA256WITHECDSA");
        nameByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA384, "SHA384WITHECDSA");
        nameByOid.put(X9ObjectIdentifiers.ecdsa_with_SHA512, "SHA512WITHECDSA");
        nameByOid.put(CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94, "GOST3411WITHGOST3410");

        nameByOid.put(GmOids.sm3WithSm2Oid, "SM3WITHSM2");
    }

    public static ASN1ObjectIdentifier signatureOid(ASN1ObjectIdentifier digestOid,ASN1ObjectIdentifier keyOid) {
        // Example: the SHA-256 digest OID gives "SHA256" and rsaEncryption gives "RSA", so
        // "SHA256WITHRSA" resolves to sha256WithRSAEncryption; any SM3 variant paired with any SM2
        // OID gives "SM3WITHSM2".
        String digestName = DigestAlgorithms.toName(digestOid);
        String keyName = KeyAlgorithms.toName(keyOid);
        String fullName = digestName+"WITH"+keyName;
        // A pair with no entry, such as a SHA-384 digest with the DSA key OID, or an unmapped OID
        // that turned into a dotted string, yields a name that the ASN1ObjectIdentifier
        // constructor rejects with IllegalArgumentException.
        return toOid(fullName);
    }

    public static ASN1ObjectIdentifier toOid(String name) {
        // Upper-casing makes the lookup case-insensitive; unmapped names must be dotted OID
        // strings, or the constructor throws.
        name = Strings.toUpperCase(name);
        if (oidByName.containsKey(name))
            return (ASN1ObjectIdentifier) oidByName.get(name);
        else
            return new ASN1ObjectIdentifier(name);
    }

    public static String toName(ASN1ObjectIdentifier oid) {
        // Unlisted identifiers come back in dotted numeric form, never null for a non-null oid.
        if (nameByOid.containsKey(oid))
            return (String) nameByOid.get(oid);
        else
            return oid.getId();
    }

    public static String extractKeyAlgorithm(String sigAlgName){
        // Locale.ENGLISH fixes how letters are upper-cased, so "with" matches whatever the default
        // locale is.
        String algUpper = sigAlgName.toUpperCase(Locale.ENGLISH);
        String keyAlg = null;
        int withOffset = algUpper.indexOf("WITH");
        // Requires "WITH" after at least one character; a name without it, or one that starts with
        // it, returns null.
        if(withOffset>0){
            // Skips the four letters of "WITH". The key part ends at a following "AND" if there is
            // one, so "SHA256withRSAandMGF1" gives "RSA" and "SHA1WITHRSAENCRYPTION" gives
            // "RSAENCRYPTION".
            withOffset += 4;
            int andOffset = algUpper.indexOf("AND", withOffset);
            if(andOffset>0){
                keyAlg = algUpper.substring(withOffset, andOffset);
            } else {
                keyAlg = algUpper.substring(withOffset);
            }
            // ECDSA is reported as "EC", so "SHA256WITHECDSA" returns "EC", while "SHA1WITHDSA"
            // keeps "DSA".
            if(keyAlg.equalsIgnoreCase("ECDSA")){
                keyAlg = "EC";
            }
        }

        return keyAlg;
    }

}
