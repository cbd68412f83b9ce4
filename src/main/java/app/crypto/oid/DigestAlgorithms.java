package app.crypto.oid;

import a.c.a.v0;
import a.c.a.x1.f;

import java.util.HashMap;
import java.util.Map;

public class DigestAlgorithms {

    public static Map oidByName = new HashMap();
    public static Map nameByOid = new HashMap();

    static {
        oidByName.put("MD5",f.m);
        oidByName.put("SHA",a.c.a.w1.b_2.a);
        oidByName.put("SHA1",a.c.a.w1.b_2.a);
        oidByName.put("SHA-1",a.c.a.w1.b_2.a);
        oidByName.put("SHA224",a.c.a.v1.b_2.d);
        oidByName.put("SHA-224",a.c.a.v1.b_2.d);
        oidByName.put("SHA256",a.c.a.v1.b_2.a);
        oidByName.put("SHA-256",a.c.a.v1.b_2.a);
        oidByName.put("SHA384",a.c.a.v1.b_2.b);
        oidByName.put("SHA-384",a.c.a.v1.b_2.b);
        oidByName.put("SHA512",a.c.a.v1.b_2.c);
        oidByName.put("SHA-512",a.c.a.v1.b_2.c);
        oidByName.put("SM3",GmOids.sm3Oid);
        oidByName.put("SM3_1",GmOids.sm3Variant1Oid);
        oidByName.put("SM3_2",GmOids.sm3Variant2Oid);

        nameByOid.put(f.m,"MD5");

        nameByOid.put(a.c.a.w1.b_2.a,"SHA1");
        nameByOid.put(a.c.a.v1.b_2.d,"SHA224");
        nameByOid.put(a.c.a.v1.b_2.a,"SHA256");
        nameByOid.put(a.c.a.v1.b_2.b,"SHA384");
        nameByOid.put(a.c.a.v1.b_2.c,"SHA512");

        nameByOid.put(GmOids.sm3Oid,"SM3");
        nameByOid.put(GmOids.sm3Variant1Oid,"SM3");
        nameByOid.put(GmOids.sm3Variant2Oid,"SM3");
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
