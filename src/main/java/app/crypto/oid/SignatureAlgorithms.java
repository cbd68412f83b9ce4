package app.crypto.oid;

import a.c.a.c2.j;
import a.c.a.v0;
import a.c.a.x1.f;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SignatureAlgorithms {

    public static Map oidByName = new HashMap();
    public static Map nameByOid = new HashMap();

    static {
        oidByName.put("MD2WITHRSAENCRYPTION", f.b);
        oidByName.put("MD2WITHRSA", f.b);
        oidByName.put("MD5WITHRSAENCRYPTION", f.c_2);
        oidByName.put("MD5WITHRSA", f.c_2);
        oidByName.put("SHA1WITHRSAENCRYPTION", f.d_2);
        oidByName.put("SHA1WITHRSA", f.d_2);
        oidByName.put("SHA224WITHRSAENCRYPTION", f.k);
        oidByName.put("SHA224WITHRSA", f.k);
        oidByName.put("SHA256WITHRSAENCRYPTION", f.h);
        oidByName.put("SHA256WITHRSA", f.h);
        oidByName.put("SHA384WITHRSAENCRYPTION", f.i_2);
        oidByName.put("SHA384WITHRSA", f.i_2);
        oidByName.put("SHA512WITHRSAENCRYPTION", f.j_2);
        oidByName.put("SHA512WITHRSA", f.j_2);
        oidByName.put("RIPEMD160WITHRSAENCRYPTION", a.c.a.z1.b_2.d);
        oidByName.put("RIPEMD160WITHRSA", a.c.a.z1.b_2.d);
        oidByName.put("RIPEMD128WITHRSAENCRYPTION", a.c.a.z1.b_2.e);
        oidByName.put("RIPEMD128WITHRSA", a.c.a.z1.b_2.e);
        oidByName.put("RIPEMD256WITHRSAENCRYPTION", a.c.a.z1.b_2.f);
        oidByName.put("RIPEMD256WITHRSA", a.c.a.z1.b_2.f);
        oidByName.put("SHA1WITHDSA", j.m0);
        oidByName.put("DSAWITHSHA1", j.m0);
        oidByName.put("SHA224WITHDSA", a.c.a.v1.b_2.f);
        oidByName.put("SHA256WITHDSA", a.c.a.v1.b_2.g);
        oidByName.put("SHA1WITHECDSA", j.G);
        oidByName.put("ECDSAWITHSHA1", j.G);
        oidByName.put("SHA224WITHECDSA", j.J);
        oidByName.put("SHA256WITHECDSA", j.K);
        oidByName.put("SHA384WITHECDSA", j.L);
        oidByName.put("SHA512WITHECDSA", j.M);
        oidByName.put("GOST3411WITHGOST3410", a.c.a.t1.a_2.d);
        oidByName.put("GOST3411WITHGOST3410-94", a.c.a.t1.a_2.d);
        oidByName.put("SM3WITHSM2",GmOids.sm3WithSm2Oid);
        oidByName.put("SM3WITHSM2ENCRYPTION",GmOids.sm3WithSm2Oid);

        //
        // reverse mappings
        //
        nameByOid.put(f.b, "MD2WITHRSA");

        nameByOid.put(f.c_2, "MD5WITHRSA");

        nameByOid.put(f.d_2, "SHA1WITHRSA");
        nameByOid.put(f.k, "SHA224WITHRSA");
        nameByOid.put(f.h, "SHA256WITHRSA");
        nameByOid.put(f.i_2, "SHA384WITHRSA");
        nameByOid.put(f.j_2, "SHA512WITHRSA");
        nameByOid.put(a.c.a.z1.b_2.d, "RIPEMD160WITHRSA");
        nameByOid.put(a.c.a.z1.b_2.e, "RIPEMD128WITHRSA");
        nameByOid.put(a.c.a.z1.b_2.f, "RIPEMD256WITHRSA");
        nameByOid.put(j.m0, "SHA1WITHDSA");
        nameByOid.put(a.c.a.v1.b_2.f, "SHA224WITHDSA");
        nameByOid.put(a.c.a.v1.b_2.g, "SHA256WITHDSA");
        nameByOid.put(j.G, "SHA1WITHECDSA");
        nameByOid.put(j.J, "SHA224WITHECDSA");
        nameByOid.put(j.K, "SHA256WITHECDSA");
        nameByOid.put(j.L, "SHA384WITHECDSA");
        nameByOid.put(j.M, "SHA512WITHECDSA");
        nameByOid.put(a.c.a.t1.a_2.d, "GOST3411WITHGOST3410");

        nameByOid.put(GmOids.sm3WithSm2Oid, "SM3WITHSM2");
    }

    public static v0 signatureOid(v0 digestOid,v0 keyOid) {
        String digestName = DigestAlgorithms.toName(digestOid);
        String keyName = KeyAlgorithms.toName(keyOid);
        String fullName = digestName+"WITH"+keyName;
        return toOid(fullName);
    }

    public static v0 toOid(String name) {
        name = a.c.e.c.c(name);
        if (oidByName.containsKey(name))
            return (v0) oidByName.get(name);
        else
            return new v0(name);
    }

    public static String toName(v0 oid) {
        if (nameByOid.containsKey(oid))
            return (String) nameByOid.get(oid);
        else
            return oid.g();
    }

    public static String extractKeyAlgorithm(String sigAlgName){
        String algUpper = sigAlgName.toUpperCase(Locale.ENGLISH);
        String keyAlg = null;
        int withOffset = algUpper.indexOf("WITH");
        if(withOffset>0){
            withOffset += 4;
            int andOffset = algUpper.indexOf("AND", withOffset);
            if(andOffset>0){
                keyAlg = algUpper.substring(withOffset, andOffset);
            } else {
                keyAlg = algUpper.substring(withOffset);
            }
            if(keyAlg.equalsIgnoreCase("ECDSA")){
                keyAlg = "EC";
            }
        }

        return keyAlg;
    }

}
