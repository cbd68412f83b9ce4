package app.crypto.oid;

import a.c.a.c2.j;
import a.c.a.v0;
import a.c.a.x1.f;

import java.util.HashMap;
import java.util.Map;

public class KeyAlgorithms {

    public static Map oidByName = new HashMap();
    public static Map nameByOid = new HashMap();

    static {
        oidByName.put("RSA", f.a_4);
        oidByName.put("RSAENCRYPTION", f.a_4);
        oidByName.put("DSA", j.l0);
        oidByName.put("SM2",GmOids.sm2Oid);
        oidByName.put("SM2_1",GmOids.sm2SubOid1);
        oidByName.put("SM2_2",GmOids.sm2SubOid2);
        oidByName.put("SM2_3",GmOids.sm2SubOid3);
        oidByName.put("SM3WITHSM2SIGN",GmOids.sm3WithSm2Oid);

        nameByOid.put(f.a_4,"RSA");
        nameByOid.put(j.l0,"DSA");

        nameByOid.put(GmOids.sm2Oid,"SM2");
        nameByOid.put(GmOids.sm2SubOid1,"SM2");
        nameByOid.put(GmOids.sm2SubOid2,"SM2");
        nameByOid.put(GmOids.sm2SubOid3,"SM2");
        nameByOid.put(GmOids.sm3WithSm2Oid,"SM3WITHSM2SIGN");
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

}
