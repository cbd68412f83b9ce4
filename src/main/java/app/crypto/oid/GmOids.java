package app.crypto.oid;

import a.c.a.v0;

public interface GmOids {
    public static final v0 sm2Oid = new v0("1.2.156.10197.1.301");
    public static final v0 sm2SubOid1 = new v0("1.2.156.10197.1.301.1");
    public static final v0 sm2SubOid2 = new v0("1.2.156.10197.1.301.2");
    public static final v0 sm2SubOid3 = new v0("1.2.156.10197.1.301.3");

    public static final v0 sm3WithSm2Oid = new v0("1.2.156.10197.1.501");

    public static final v0 sm3Oid = initSm3Oid();

    public static v0 initSm3Oid(){
        new v0("1.2.156.10197.1.502");
        new v0("1.2.156.10197.1.503");
        new v0("1.2.156.10197.1.504");
        new v0("1.2.156.10197.1.505");
        new v0("1.2.156.10197.1.506");
        new v0("1.2.156.10197.1.102");
        new v0("1.2.156.10197.1.104");
        new v0("1.2.156.10197.1.101");
        new v0("1.2.156.10197.1.105");
        new v0("1.2.156.10197.1.106");
        new v0("1.2.156.10197.1.103");
        
        v0 oid = new v0("1.2.156.10197.1.401");
        
        return oid;
    }

    public static final v0 sm3Variant1Oid = new v0("1.2.156.10197.1.401.1");
    public static final v0 sm3Variant2Oid = new v0("1.2.156.10197.1.401.2");

    public static final v0 gmPkiOid = initGmPkiOid();
    public static v0 initGmPkiOid(){
        new v0("1.2.156.10197.6.1.4.2");
        
        new v0("1.2.156.10197.6.1.4.2.1");
        
        v0 rtn = new v0("1.2.156.10197.6.1.4.2.2");
        
        return rtn;
    }

    public static final boolean initialized = initOids();

    static boolean initOids(){
        new v0("1.2.156.10197.6.1.4.2.3");
        new v0("1.2.156.10197.6.1.4.2.4");
        new v0("1.2.156.10197.6.1.4.2.5");
        new v0("1.2.156.10197.6.1.4.2.6");
        new v0("1.2.840.10045.2.1");//id-ecPublicKey
        return true;
    }

}
